package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Holds a static table of connection pools keyed by section name, where "" is the default pool.
 * Config keys are the section name plus "_" plus the key, or the bare key for the default.
 */
public class DBConnection extends VersionAdapter {
	private static String DRIVER = "com.mysql.jdbc.Driver";
	private static String IP = "127.0.0.1";
	private static String PORT = "3306";
	private static String DATABASE = "develop";
	private static String URL = "jdbc:mysql://" + IP + ":" + PORT + "/" + DATABASE;
	private static String USER = "root";
	private static String PASSWORD = "";
	/**
	 * Maps section name to ConnectionPool. It is filled by create() on class load and replaced per
	 * section by reset().
	 */
	private static Hashtable dbpool = new Hashtable();
	/**
	 * Connection of timeout
	 */
	public static int TIMEOUT = 3000;
	/**
	 * Connection maximum round
	 */
	public static int MAXROUND = 10;
	/**
	 * Maximum connection
	 */
	public static int MAXCONNECTION = 0;
	/**
	 * Timeout specially for DB (8 hours)
	 */
	public static int DB_TIMEOUT = 8 * 60 * 60 * 1000;
	public static int MAX_EXECUTION = 200;
	private static int maxrequest = 0;
	private static int debug = 0;

	static {
		// Pools are built when the class loads. Failures are logged by create() and not thrown, so
		// the class still loads with fewer or no pools.
		create();
	}

	/**
	 * Constructor
	 */
	private DBConnection() {
	}

	/**
	 * Clear all connection pools
	 */
	public static void clear() {
		// clear all connection pool
		if (dbpool != null) {
			Iterator it = dbpool.values().iterator();
			while (it.hasNext())
			{
				ConnectionPool pool = (ConnectionPool)it.next();
				if (pool != null)
					pool.clear();
			}
		}
	}

	/**
	 * Insert new connection pool if not exist
	 */
	protected static void create() {
		try {
			Trace.debug(null, "create data base pool @ " + new java.util.Date());
				
			String adebug = (String)GlobalVariable.getVariable("DEBUG");
			if (adebug != null) {
				try {
					debug = Integer.parseInt(adebug);
				}
				catch (Exception ex) { }
			}
			
			Integer amax = null;
			try {
				Object object = GlobalVariable.getVariable("MAXCONNECTION");
				if (object != null)
					amax = new Integer(object.toString());
			}
			catch (Exception ex) { }

			if (amax == null) amax = new Integer(MAXCONNECTION);
			
			// default locale
			String db_locale = (String)GlobalVariable.getVariable("DB_LOCALE");
			// The locale is matched by country code. The first available locale with that country
			// becomes the JVM-wide default, and no match leaves the default unchanged.
			if (db_locale != null && !db_locale.trim().equals("")) {
				java.util.Locale[] locales = java.util.Locale.getAvailableLocales();
				for (int i = 0; i < locales.length; i++) {
					if (db_locale.equals(locales[i].getCountry())) {
						java.util.Locale.setDefault(locales[i]);
						break;
					}
				}
			}
			
			// With the default MAXCONNECTION of 0 and no config, no default pool is made and
			// getConnection() opens a new connection on each call.
			if (amax.intValue() > 0) {
				ConnectionPool pool = makeConnectionPool("", amax);
				dbpool.put("", pool);
			}
			Enumeration en = GlobalVariable.variables();
			while (en.hasMoreElements()) {
				String variable = en.nextElement().toString();
				// The "> 0" skips the bare MAXCONNECTION key, which the default pool above
				// handles. A key such as "X_MAXCONNECTION" gives section "X", the text before the
				// first underscore.
				if (variable.indexOf("MAXCONNECTION") > 0) {
					int index = variable.indexOf("_");	

					if (index > 0) {
						String maxstr = (String)GlobalVariable.getVariable(variable);
						if (maxstr != null && !maxstr.equals("")) {
							// A non-numeric value throws here, which ends the whole scan through
							// the outer catch, so later sections get no pool.
							amax = new Integer(maxstr);
						}

						if (amax.intValue() > 0) {
							String section = variable.substring(0, index);

							ConnectionPool pool = makeConnectionPool(section, amax);
							dbpool.put(section, pool);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Trace.error(null, ex);
		}
	}

	/**
	 * Check connection pool is empty
	 * 
	 * @return true if it is empty
	 */
	public static boolean empty() {
		return dbpool.isEmpty();
	}

	/**
	 * Expire connection pool container
	 */
	public synchronized static void expire() {
		expire(null);
	}

	/**
	 * Expire connection pool container in "section" connection pool container
	 * @param section label name of connection pool
	 */
	public synchronized static void expire(String section) {
		String keepSection = section;
		if (section == null)
			section = "";

		// A named section with no DRIVER or URL configured is silently ignored, as in
		// getMaxRequest() and reset().
		if (!section.equals("")) {
			section += "_";
			if (GlobalVariable.getVariable(section + "DRIVER") == null)
				return;

			if (GlobalVariable.getVariable(section + "URL") == null)
				return;
		}

		ConnectionPool pool = getPool(keepSection);
		if (pool != null)
			pool.expire();
	}

	public String fetchVersion() {
		return super.fetchVersion() +
			DBConnection.class + "=$Revision: 1.10 $\n";
	}

	/**
	 * Get default connection from connection pool container
	 * 
	 *@return             Connection object
	 *@exception Exception
	 */
	public static Connection getConnection() throws Exception {
		return getConnection(null);
	}

	/**
	 * Get connection connection pool by "section"
	 * @param section key of connection
	 * @return Connection object generated by "section"
	 * @exception Exception if the pool is freezing or the section is undefined or unrecognized
	 */
	public static Connection getConnection(String section) throws Exception {
		
		// check connection silo size
		Trace.info("connection silo size : " + ConnectionSilo.size());
		
		// check if database pool is freezing
		boolean freezing = Boolean.valueOf("" + GlobalVariable.getVariable((section == null || section.equals("") ? "" : section + "_") + "FREEZING")).booleanValue();
		// The SQL state "DBPOOL" and the vendor code let callers tell a frozen pool from a driver
		// error.
		if (freezing) {
			throw new SQLException("Database pool is freezing", "DBPOOL", -20071117);
		}

		String keepSection = section;
		if (section == null)
			section = "";

		if (!section.equals("")) {
			section += "_";			
			if (GlobalVariable.getVariable(section + "DRIVER") == null)
				throw new SQLException("Undefined driver for \"" + keepSection + "\"");
			if (GlobalVariable.getVariable(section + "URL") == null)
				throw new SQLException("Undefined URL for \"" + keepSection + "\"");
		}
		Integer amax = null;
		try {
			Object object = GlobalVariable.getVariable(section + "MAXCONNECTION");
			if (object != null)
				amax = new Integer(object.toString());
		}
		catch (Exception ex) { }

		if (amax == null) amax = new Integer(MAXCONNECTION);
		Trace.info("get connection(" + keepSection + ") : " + amax);
		// A section with no positive MAXCONNECTION is served unpooled, with a fresh connection
		// each call.
		if (amax.intValue() <= 0)
			return getNewConnection(keepSection);

		ConnectionPool pool = getPool(keepSection);
		if (pool != null)
			return pool.getConnection();
			
		// The section is configured with a positive MAXCONNECTION but has no pool in the table.
		throw new SQLException("Database pool name '" + keepSection + "' is unrecognized");
	}
	
	/*
	* Get domain resolution name if having any
	* If domain is not resolvable or unsupported, null will be returned
	* @param section Section name(used for getting resolution IP)
	* @return domain Domain if having any, null for section name is not supported
	*/
	public static String getDomain(String section) {
		return ((String)GlobalVariable.getVariable(section + "_ONLINE"));
	}
	
	/**
	 * Get maximum request of the default connection pool
	 */
	public static int getMaxRequest() {
		return getMaxRequest(null);
	}
	
	/**
	 * Get maximum request
 	 */
	public static int getMaxRequest(String section) {
		String keepSection = section;
		if (section == null)
			section = "";

		if (!section.equals("")) {
			section += "_";			
			if (GlobalVariable.getVariable(section + "DRIVER") == null)
				return 0;
			
			if (GlobalVariable.getVariable(section + "URL") == null)
				return 0;
		}
		
		ConnectionPool pool = getPool(keepSection);
		if (pool != null)
			return pool.getMaxRequest();
		
		return 0;
	}
	
	/**
	 * Set default locale from the locale country configured for "section"
	 * 
	 * @param section Connection label name
	 */
	public static void setDefaultLocale(String section) {
		// default locale
		String db_locale = (String)GlobalVariable.getVariable(section != null && section.length() > 0 ? section + "_LOCALE" : "DB_LOCALE");
		if (db_locale != null && !db_locale.trim().equals("")) {
			java.util.Locale[] locales = java.util.Locale.getAvailableLocales();
			for (int i = 0; i < locales.length; i++) {
				if (db_locale.equals(locales[i].getCountry())) {
					java.util.Locale.setDefault(locales[i]);
					break;
				}
			}
		}
		
		Trace.debug("db locale = " + java.util.Locale.getDefault());
	}

	/**
	 * Generate new connection
	 */
	private synchronized static Connection getNewConnection() throws Exception {
		return getNewConnection(null);
	}
	
	/**
	 * Generate new connection objec
	 * @param section Connection label
	 * @return new connection if "section" is unrecognized then returned connection is default connection 
	 * @exception Exception
	 */
	private synchronized static Connection getNewConnection(String section) throws Exception {
		String keepSection = section;
		if (section == null)
			section = "";

		if (!section.equals(""))
			section += "_";

		String adriver = (String)GlobalVariable.getVariable(section + "DRIVER");
		if (adriver == null) adriver = DRIVER;
		String aurl = (String)GlobalVariable.getVariable(section + "URL");
		if (aurl == null) aurl = URL;
		String auser = (String)GlobalVariable.getVariable(section + "USER");
		if (auser == null) auser = USER;
		String apassword = (String)GlobalVariable.getVariable(section + "PASSWORD");
		if (apassword == null)
			apassword = PASSWORD;

		Properties p = new Properties();
		p.put("driver", adriver);
		p.put("user", auser);
		// The password is kept out of the properties handed to ConnectionAdapter.
		p.put("url", aurl);
		
		// default locale
		setDefaultLocale(keepSection);
			
		Class.forName(adriver);
		Connection connection = DriverManager.getConnection(aurl, auser, apassword);
		// Connections are always READ_COMMITTED and auto-commit, whatever the driver's default.
		connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		connection.setAutoCommit(true);
		Trace.debug("create new connection in getNewConnection : " + connection);
		
		return new ConnectionAdapter(connection, keepSection, p);			
	}

	/**
	 * Retrieve connection pool having "section"
	 * @param section Connection label name
	 * @return connection pool according to "section", null if none
	 */
	public static ConnectionPool getPool(String section) {
		if (section == null)
			section = "";

		// A null section means the default pool "". The result is null when no pool exists.
		return (ConnectionPool)dbpool.get(section);
	}

	public static Hashtable getPools() {
		return dbpool;
	}

	/**
	 * Iterate whole connection pool resoure is depended by connection pool label "section"
	 * @param section
	 * @return iterator object, null if "section" is unrecognized
	 */
	public static Iterator iterator(String section) {			
		if (section == null)
			section = "";

		ConnectionPool pool = (ConnectionPool)dbpool.get(section);
		if (pool != null)
			return pool.iterator();
		else
			return null;
	}

	/**
	 * Create new connection pool
	 * @param section Connection pool label name
	 * @param maxConnection Maximum connections in the pool
	 * @return connection pool
	 * @exception Exception
	 */
	private static ConnectionPool makeConnectionPool(String section, int maxConnection) throws Exception {
		String keepSection = section;
		if (section == null)
			section = "";

		if (!section.equals(""))
			section += "_";

		String adriver = (String)GlobalVariable.getVariable(section + "DRIVER");
		if (adriver == null) adriver = DRIVER;
		String aurl = (String)GlobalVariable.getVariable(section + "URL");
		if (aurl == null) aurl = URL;
		String auser = (String)GlobalVariable.getVariable(section + "USER");
		if (auser == null) auser = USER;
		String apassword = (String)GlobalVariable.getVariable(section + "PASSWORD");
		if (apassword == null) apassword = PASSWORD;

		Long dbtimeout = null;
		try {
			Object object = GlobalVariable.getVariable(section + "DB_TIMEOUT");
			if (object instanceof Long) {
				dbtimeout = (Long)object;
			}
			else if (object != null) {
				try {
					dbtimeout = new Long(object.toString());
				}
				catch (Exception ex) { }
			}
		}
		catch (Exception ex) { }
		
		Integer atimeout = null;
		try {
			Object object = GlobalVariable.getVariable(section + "TIMEOUT");
			if (object instanceof Integer) {
				atimeout = (Integer)object;
			}
			else if (object != null) {
				try {
					atimeout = new Integer(object.toString());
				}
				catch (Exception ex) { }
			}
		}
		catch (Exception ex) { }

		if (dbtimeout == null) dbtimeout = new Long(DB_TIMEOUT);
		if (atimeout == null) atimeout = new Integer(TIMEOUT);
			
		ConnectionManager manager = new ConnectionManager(aurl, auser, apassword, adriver, keepSection);
		ConnectionPool pool = new ConnectionPool(null, maxConnection, atimeout.longValue(), maxConnection);
		pool.setSection(keepSection);
		// The factory instance is not kept here.
		new ConnectionFactory(manager, pool, true, Connection.TRANSACTION_READ_COMMITTED);

		long c1 = System.currentTimeMillis();
		
		// Only one connection is added up front unless MAXIMIZE_POOL is "true" (any case), in
		// which case maxConnection are added before fillup().
		int maxconn = 1;
		Object object = GlobalVariable.getVariable(section + "MAXIMIZE_POOL");
		if (object != null && "true".equalsIgnoreCase(object.toString())) {
			maxconn = maxConnection;
		}
			
		for (int i = 0; i < maxconn; i++)
			pool.addObject();

		pool.fillup();
		
		long c2 = System.currentTimeMillis();
		
		Trace.debug(null, "create time (" + keepSection + ") : " + (c2 - c1) + " (" + maxconn + ":" + maxConnection + ")");
		return pool;
	}
	
	/**
	 * Time to release connection
	 * @param connection that wants to be released by external thread
	 */
	public static void release(Connection connection) {
		// A ConnectionAdapter is closed on the calling thread. Other connections are released on a
		// separate DBRelease thread for the default section.
		if (connection instanceof ConnectionAdapter) {
			try { connection.close(); } catch (Exception ex) { }
			return;
		}

		release(connection, null);
	}
	
	/**
	 * Time to release connection from "section" connection pool
	 * @param connection Connection that wants to released
	 * @param section Connection pool label name
	 */
	public static void release(Connection connection, String section) {
		DBRelease db = new DBRelease(connection, section);
		db.start();
	}

	/**
	 * Reset all connection pool
	 */
	public synchronized static void reset() {
		reset(null);
	}

	/**
	 * Reset connection pool
	 * @param section label name of connection pool
	 */
	public synchronized static void reset(String section) {
		String keepSection = section;
		if (section == null)
			section = "";
			
		if (!section.equals("")) {
			section += "_";			
			if (GlobalVariable.getVariable(section + "DRIVER") == null)
				return;
				
			if (GlobalVariable.getVariable(section + "URL") == null)
				return;
		}

		ConnectionPool pool = getPool(keepSection);
		if (pool != null) {
		
			// clear out
			pool.clear();			

			int amax = 0;
			
			Object object = GlobalVariable.getVariable(section + "MAXCONNECTION");
			if (object instanceof Integer)
				amax = ((Integer)object).intValue();
			else {
				try {
					amax = Integer.parseInt(object.toString());
				}
				catch (Exception ex) { }
			}
			
			if (amax > 0) {
				try {
					if (keepSection == null) keepSection = "";
					pool = makeConnectionPool(keepSection, amax);

					// put it in
					dbpool.put(keepSection, pool);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Return "connection" to connection pool. connection have to labelled as section name
	 * @param connection Input connection
	 * @param section Label of connection
	 * @exception Exception
	 */
	public synchronized static void returning(Connection connection, String section) throws Exception {
		Trace.debug(null, "returning connection (" + section + ") : " + connection);
		
		// With no pool for the section, the connection is closed instead of being returned.
		ConnectionPool pool = getPool(section);
		if (pool != null)
			pool.returnObject(connection);
		else {
			try { 
				if (connection instanceof ConnectionAdapter)
					((ConnectionAdapter)connection).setRelease(false);
					
				connection.close(); 
			} 
			catch (Exception ex) {
			}
		}
	}
}
