/*
 * Keeps a table of connection pools keyed by section name and hands out JDBC connections from
 * them. When the class loads, create() reads MAXCONNECTION and the prefixed SECTION_MAXCONNECTION
 * settings from GlobalVariable. It builds a pool for each positive count through
 * makeConnectionPool, which wires a DBConnectionManager, a DBConnectionPool and a
 * DBConnectionFactory together. getConnection borrows from the section's pool, or opens a new
 * unpooled connection when the section's count is zero or less; release and returning hand
 * connections back. expire, reset and clear act only on pools already in the table, which the
 * static block fills before any call.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.ConnectionSilo;
import com.fs.bean.misc.DBRelease;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class DBConnection extends VersionAdapter {
	private DBConnection(){
	}
	/**
	 * Fallback settings used by getNewConnection and makeConnectionPool whenever the section's own
	 * DRIVER, URL, USER or PASSWORD variable is absent.
	 */
	private static String DRIVER = "com.mysql.jdbc.Driver";
	private static String IP = "127.0.0.1";
	private static String PORT = "3306";
	private static String DATABASE = "develop";
	private static String URL = "jdbc:mysql://" + IP + ":" + PORT + "/" + DATABASE;
	private static String USER = "root";
	private static String PASSWORD = "";
	/**
	 * Maps a section name to its DBConnectionPool; the default pool sits under the empty string,
	 * and the lookups map a null section to it.
	 */
	private static Hashtable dbpool = new Hashtable();
	/**
	 * Fallback for a section's TIMEOUT, handed to the pool as its maximum wait when no TIMEOUT
	 * variable parses.
	 */
	public static int TIMEOUT=-1;
	public static int MAXROUND=10;
	/**
	 * Fallback count when no MAXCONNECTION variable parses; at 0 no default pool is built and
	 * getConnection opens unpooled connections.
	 */
	public static int MAXCONNECTION = 0;
	/**
	 * Fallback amount by which DBConnectionPool.expire moves create times back when the section
	 * has no DB_TIMEOUT.
	 */
	public static int DB_TIMEOUT=28800000;
	public static int MAX_EXECUTION = 200;
	private static int debug=0;
	private static int maxrequest = 0;
	
	/**
	 * Runs create() once at class load, so the pool table is filled before any static method reads
	 * it.
	 */
	static
	{
		create();
	}

	/**
	 * clear all data boase connection pool<br>
	 * 清空所有數據庫連接
	 */
	public static void clear()
	{
		if(dbpool!=null)
		{
			Iterator it = dbpool.values().iterator();
			for(;it.hasNext();)
			{
				DBConnectionPool pool = (DBConnectionPool)it.next();
				if(pool!=null)
					pool.clear();
			}
		}
	}

	/**
	 * Builds every configured pool into dbpool; each failure is logged, not thrown, so class
	 * loading completes, possibly with fewer pools.
	 */
	protected static void create()
	{
		try
		{
			Trace.debug(null,"create data base pool @ "+(new Date()));
			{
				// A DEBUG value that is not an integer is ignored and debug keeps its previous
				// value.
				String adebug = (String)GlobalVariable.getVariable("DEBUG");
				if(adebug != null) {
					try
					{
						debug = Integer.parseInt(adebug);
					}catch(Exception _ex)
					{
						
					}
				}
			}

			// A MAXCONNECTION that is absent or not a number falls back to the MAXCONNECTION
			// field.
			Integer amax = null;
			try
			{
				Object object = GlobalVariable.getVariable("MAXCONNECTION");
				if(object != null)
					amax = new Integer(object.toString());
			}catch(Exception ex)
			{
			}
			if(amax == null)
				amax = new Integer(MAXCONNECTION);
			
			//To setting locale
			{
				// DB_LOCALE holds a country code; the first available locale whose country
				// matches, e.g. "US", becomes the JVM-wide default for all code in the process,
				// and an unmatched code changes nothing.
				String db_locale = (String)GlobalVariable.getVariable("DB_LOCALE");
				if(db_locale!=null && !db_locale.trim().equals(""))
				{
					Locale locales[] = Locale.getAvailableLocales();
					for(int i=0;i<locales.length;i++)
					{
						if(db_locale.equals(locales[i].getCountry()))
						{
							Locale.setDefault(locales[i]);
							break;
						}
					}
				}
			}
			
			if(amax.intValue()>0) {
				try
				{
					DBConnectionPool pool = makeConnectionPool("", amax);
					dbpool.put("", pool);
				}catch(Exception ex)
				{
					// a pool that cannot be built is logged and the sections still get theirs
					Trace.error(null,ex);
				}
			}

			// Scans all variable names for per-section counts. indexOf must be above 0, so the
			// bare MAXCONNECTION key is skipped, and the section is the text before the first
			// underscore: SALES_MAXCONNECTION builds a pool under "SALES".
			Enumeration en = GlobalVariable.variables();
			for(;en.hasMoreElements();) {
				String variable = en.nextElement().toString();
				if(variable.indexOf("MAXCONNECTION")>0) {
					int index = variable.indexOf("_");
					if(index>0) {
						try
						{
							String maxstr = (String)GlobalVariable.getVariable(variable);
							// An empty value leaves amax as it was, from the default count or an
							// earlier section in this loop.
							if(maxstr != null && !maxstr.equals(""))
								amax = new Integer(maxstr);
							if(amax.intValue()>0) {
								String section = variable.substring(0,index);
								DBConnectionPool pool = makeConnectionPool(section, amax);
								dbpool.put(section, pool);
							}
						}catch(Exception ex)
						{
							// an unreachable database or a non-numeric count skips this section only
							Trace.error(null,ex);
						}
					}
				}
			}
		}catch(Exception ex)
		{
			Trace.error(null,ex);
		}
	}

	/**
	 * True when no pool is registered, e.g. every count was zero or every build failed.
	 */
	public static boolean empty()
	{
		return dbpool.isEmpty();
	}

	/**
	 * expire all connection of default pool<br>
	 * 將所有預設DB Pool的時間作廢
	 */
	public static synchronized void expire()
	{
		expire(null);
	}

	/**
	 * expire all connection of db pool<br>
	 * 將所有DB Pool的時間作廢
	 */
	public static synchronized void expire(String section)
	{
		// A named section must define both DRIVER and URL or the call does nothing; the unmodified
		// name, possibly null, is kept for the pool lookup.
		String keepSection = section;
		if(section==null)
			section = "";
		if(!section.equals("")) {
			section = section+"_";
			if(GlobalVariable.getVariable(section+"DRIVER") == null)
				return;
			if(GlobalVariable.getVariable(section+"URL") == null)
				return;
		}
		DBConnectionPool pool = getPool(keepSection);
		if(pool!=null)
		{
			pool.expire();
		}
	}

	public String fetchVersion()
	{
		return super.fetchVersion()+DBConnection.class+"=$Revision: 1.10 $\n";
	}

	/**
	 * connection is got from default pool<br>
	 * thread will be blocked until one connection is useful and release<br>
	 * 從預設DB Pool取得一個連接
	 * 執行緒將會被阻礙直到獲得可用連接
	 *
	 * @return Database Connection
	 */
	public static Connection getConnection()
		throws Exception
	{
		return getConnection(null);
	}

	/**
	 * connection is got from pool of the section<br>
	 * thread will be blocked until one connection is useful and release<br>
	 * 從指定DB Pool取得一個連接
	 * 執行緒將會被阻礙直到獲得可用連接
	 *
	 * @return Database Connection
	 */
	public static Connection getConnection(String section)
		throws Exception
	{
		Trace.info("connection silo size : "+ConnectionSilo.size());
		// Reads SECTION_FREEZING, or FREEZING for the default pool. Only text equal to "true" in
		// any case freezes; an unset value becomes the string "null", which reads as false.
		boolean freezing = (Boolean.valueOf(GlobalVariable.getVariable((section==null || section.equals("") ? "" : section+"_")+"FREEZING")+"")).booleanValue();
		if(freezing)
			throw new SQLException("Database pool is freezing","DBPOOL",-20071117);
		String keepSection = section;
		if(section==null)
			section = "";
		// A named section needs its own DRIVER and URL, while the default one falls back to the
		// class fields.
		if(!section.equals("")) {
			section = section + "_";
			if(GlobalVariable.getVariable(section+"DRIVER") == null)
				throw new SQLException("Undefined driver for \""+keepSection+"\"");
			if(GlobalVariable.getVariable(section+"URL") == null)
				throw new SQLException("Undefined URL for \""+keepSection+"\"");
		}

		Integer amax = null;
		try
		{
			Object object = GlobalVariable.getVariable(section+"MAXCONNECTION");
			if(object != null)
				amax = new Integer(object.toString());
		}catch(Exception ex)
		{
		}
		if(amax == null)
			amax = new Integer(MAXCONNECTION);
		Trace.info("get connection("+keepSection+") : "+amax);
		// A count of zero or less means the section is unpooled and each call opens a new
		// connection. A positive count with no registered pool, e.g. after a failed build, ends in
		// the unrecognized-pool error.
		if(amax.intValue() <= 0)
		{
			return getNewConnection(keepSection);
		}
		DBConnectionPool pool = getPool(keepSection);
		if(pool != null)
		{
			// Blocks while the pool is exhausted, up to the section's TIMEOUT; a negative value
			// waits without limit. No class lock is held here, so returning() can still get in.
			return pool.getConnection();
		}else
			throw new SQLException("Database pool name '"+keepSection+"' is unrecognized");
	}

	public static String getDomain(String section)
	{
		return (String)GlobalVariable.getVariable(section+"_ONLINE");
	}

	public static int getMaxRequest()
	{
		return getMaxRequest(null);
	}

	/**
	 * Returns 0 for a named section lacking DRIVER or URL, or for one with no pool; otherwise the
	 * pool's counter, which starts at 0.
	 */
	public static int getMaxRequest(String section)
	{
		String keepSection = section;
		if(section==null)
			section = "";
		if(!section.equals("")) {
			section = section + "_";
			if(GlobalVariable.getVariable(section+"DRIVER") == null)
				return 0;
			if(GlobalVariable.getVariable(section+"URL") == null)
				return 0;
		}
		DBConnectionPool pool = getPool(keepSection);
		if(pool!=null)
		{
			return pool.getMaxRequest();
		}else
			return 0;
	}

	private static synchronized Connection getNewConnection()
		throws Exception
	{
		return getNewConnection(null);
	}

	/**
	 * Opens a direct JDBC connection, each setting falling back to the class default. It is
	 * synchronized on the class, so it runs one at a time with expire, reset and returning.
	 */
	private static synchronized Connection getNewConnection(String section)
		throws Exception
	{
		String keepSection = section;
		if(section == null)
			section = "";
		if(!section.equals(""))
			section = section+"_";
		String adriver = (String)GlobalVariable.getVariable(section+"DRIVER");
		if(adriver == null)
			adriver = DRIVER;
		String aurl = (String)GlobalVariable.getVariable(section+"URL");
		if(aurl == null)
			aurl = URL;
		String auser = (String)GlobalVariable.getVariable(section+"USER");
		if(auser == null)
			auser = USER;
		String apassword = (String)GlobalVariable.getVariable(section+"PASSWORD");
		if(apassword == null)
			apassword = PASSWORD;

		// The adapter's properties carry driver, user and URL only, matching
		// DBConnectionManager.getProperties.
		Properties p = new Properties();
		p.put("driver", adriver);
		p.put("user", auser);
		p.put("url", aurl);

		// Loads the driver class so DriverManager can find it; an unknown class name throws
		// ClassNotFoundException to the caller.
		Class.forName(adriver);
		Connection connection = DriverManager.getConnection(aurl, auser, apassword);
		connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		connection.setAutoCommit(true);
		Trace.debug("create new connection in getNewConnection : "+connection);
		// Tagged with the unmodified section, which may be null; being a ConnectionAdapter, it is
		// closed directly by release(Connection).
		return new ConnectionAdapter(connection, keepSection, p);
	}

	public static DBConnectionPool getPool(String section)
	{
		if(section == null)
			section = "";
		return (DBConnectionPool)dbpool.get(section);
	}

	public static Hashtable getPools()
	{
		return dbpool;
	}

	/**
	 * Walks the connections the pool tracks; returns null, not an empty iterator, when the section
	 * has no pool.
	 */
	public static Iterator iterator(String section)
	{
		if(section == null)
			section = "";
		DBConnectionPool pool = (DBConnectionPool)dbpool.get(section);
		if(pool!=null)
			return pool.iterator();
		return null;
	}

	/**
	 * maxConnection sets both the active and the idle limit of the pool.
	 */
	private static DBConnectionPool makeConnectionPool(String section, int maxConnection)
		throws Exception
	{
		String keepSection = section;
		if(section == null)
			section = "";
		if(!section.equals(""))
			section = section+"_";
		String adriver = (String)GlobalVariable.getVariable(section+"DRIVER");
		if(adriver == null)
			adriver = DRIVER;
		String aurl = (String)GlobalVariable.getVariable(section+"URL");
		if(aurl == null)
			aurl = URL;
		String auser = (String)GlobalVariable.getVariable(section+"USER");
		if(auser == null)
			auser = USER;
		String apassword = (String)GlobalVariable.getVariable(section+"PASSWORD");
		if(apassword == null)
			apassword = PASSWORD;

		Long dbtimeout = null;
		try
		{
			Object object = GlobalVariable.getVariable(section+"DB_TIMEOUT");
			if(object instanceof Long) {
				dbtimeout = (Long)object;
			}else if(object != null){
				try
				{
					dbtimeout = new Long(object.toString());
				}catch(Exception _ex)
				{
					
				}
			}
		}catch(Exception ex)
		{
		}

		// TIMEOUT may be stored as an Integer or as text; unparseable text falls back to the
		// TIMEOUT field, and the result becomes the pool's maximum wait.
		Integer atimeout = null;
		try
		{
			Object object = GlobalVariable.getVariable(section+"TIMEOUT");
			if(object instanceof Integer)
				atimeout = (Integer)object;
			else if(object != null) {
				try
				{
					atimeout = new Integer(object.toString());
				}catch(Exception _ex)
				{
					
				}
			}
		}catch(Exception ex)
		{
		}

		if(dbtimeout == null)
			dbtimeout = new Long(DB_TIMEOUT);
		if(atimeout == null)
			atimeout = new Integer(TIMEOUT);

		// The manager opens raw connections, the pool limits how many are out, and the factory
		// links the two, wrapping each new connection for the pool.
		DBConnectionManager factory = new DBConnectionManager(aurl, auser, apassword, adriver, keepSection);
		DBConnectionPool pool =  new DBConnectionPool(null, keepSection, maxConnection, atimeout.longValue(), maxConnection);

		// the factory registers itself with the pool
		new DBConnectionFactory(factory, pool, true, Connection.TRANSACTION_READ_COMMITTED);
		long c1 = System.currentTimeMillis();
		// Pre-fills one connection, or maxConnection when SECTION_MAXIMIZE_POOL is "true". Each
		// addObject opens a real connection, so an unreachable database throws here and the caller
		// skips this pool.
		int maxconn = 1;
		Object object = GlobalVariable.getVariable(section+"MAXIMIZE_POOL");
		if(object != null && "true".equalsIgnoreCase(object.toString())) {
			maxconn = maxConnection;
		}
		for(int i=0;i<maxconn;i++)
			pool.addObject();
		long c2 = System.currentTimeMillis();
		Trace.debug(null,"create time ("+keepSection+") : "+(c2-c1)+" ("+maxconn+":"+maxConnection+")");
		return pool;
	}

	/**
	 * ConnectionAdapter instances are closed directly and any close error is dropped; other
	 * connections go to a DBRelease thread started for each call, so release returns at once.
	 */
	public static void release(Connection connection)
	{
		if(connection instanceof ConnectionAdapter) {
			try
			{
				connection.close();
			}catch(Exception _ex)
			{
			}
			return;
		}
		release(connection,null);
	}

	public static void release(Connection connection, String section)
	{
		DBRelease db = new DBRelease(connection, section);
		db.start();
	}

	public static synchronized void reset()
	{
		reset(null);
	}

	/**
	 * Closes and unregisters the section's pool, then builds a new one from the current settings;
	 * a named section without DRIVER or URL is left untouched.
	 */
	public static synchronized void reset(String section)
	{
		String keepSection = section;
		if(section==null)
			section = "";
		if(!section.equals("")) {
			section = section+"_";
			if(GlobalVariable.getVariable(section+"DRIVER") == null)
				return;
			if(GlobalVariable.getVariable(section+"URL") == null)
				return;
		}
		DBConnectionPool pool = getPool(keepSection);
		if(pool!=null)
		{
			try
			{
				pool.close();
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Unregistered too: a section left without a new pool below must not keep a closed one.
			dbpool.remove(keepSection==null ? "" : keepSection);
		}
		// A missing or non-numeric MAXCONNECTION leaves amax at 0, so no pool is built and the
		// section goes unpooled. A positive one builds the pool, also where an earlier build
		// failed and left the section without one.
		int amax = 0;
		Object object = GlobalVariable.getVariable(section+"MAXCONNECTION");
		if(object instanceof Integer)
			amax = ((Integer)object).intValue();
		else {
			try
			{
				amax = Integer.parseInt(object.toString());
			}catch(Exception _ex)
			{
			}
		}
		if(amax > 0) {
			try
			{
				if(keepSection==null)
					keepSection = "";
				pool = makeConnectionPool(keepSection, amax);
				dbpool.put(keepSection, pool);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns a connection to the section's pool. With no pool, an adapter first gets
	 * setRelease(false), then the connection is closed, and close errors are dropped.
	 */
	public static synchronized void returning(Connection connection, String section)
		throws Exception
	{
		Trace.debug(null,"returning connection ("+section+") : "+connection);
		DBConnectionPool pool = getPool(section);
		if(pool!=null)
			pool.returnObject(connection);
		else
		{
			try
			{
				if(connection instanceof ConnectionAdapter)
				{
					((ConnectionAdapter)connection).setRelease(false);
				}
				connection.close();
			}catch(Exception _ex) {
			}
		}
	}
}
