/*
 * Builds a SQL statement from text plus named and positional parameters and runs it over JDBC.
 * Named parameters appear in the text as ?name. getExactlySQL rewrites them into plain ? markers,
 * expands array values into one marker per element, and records in servlist the order in which
 * assignParameter later binds the values. executeQuery and executeUpdate append any filter text
 * for the run. They use a plain Statement when no parameter is set and a PreparedStatement
 * otherwise, which may be cached between runs while compile is on, and they restore the text
 * afterwards. The converter setting, taken from system properties, global variables or the
 * connection's section, decides how string values are re-encoded before binding.
 */
package com.fs.bean.misc;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.ScriptParser;
import com.fs.bean.xml.XMLBeanInterface;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.XMLInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class KnSQL extends VersionAdapter implements ExecuteStatement, XMLBeanInterface, Cloneable, Serializable {

	public static int TO_UNKNOWN = -1;
	public static int TO_NATIVE  =  0;
	public static int TO_UNICODE =  1;
	/**
	 * The statement text; the execute methods append filter text to it for one run and put the
	 * original text back in their finally block.
	 */
	private StringBuffer SQL = null;
	/**
	 * Lower-cased parameter names, paired by index with the values in paralist;
	 * setParameter(String, Object) grows both lists together, so their sizes must stay equal.
	 */
	private Vector namelist = new Vector();
	private Vector paralist = new Vector();
	/**
	 * Names in the order of the ? markers found by the last getExactlySQL, so binding position i+1
	 * takes servlist entry i; it is rebuilt on each getExactlySQL call and is not emptied by
	 * clearParameters.
	 */
	private Vector servlist = new Vector();
	/**
	 * JDBC indexes set through setParameter(int, ...), paired by position with the values in
	 * ordprmlist; they are bound after the named values, each at its own index.
	 */
	private Vector orderlist= new Vector();
	private Vector ordprmlist = new Vector();
	private Vector arraylist=   null;
	private boolean logging = true;
	/**
	 * When true, a prepared statement is kept in statement and reused by later runs; clear turns
	 * it off again.
	 */
	private boolean compile = false;
	/**
	 * When true, executeUpdate closes its prepared statement after each run even while compile is
	 * on; executeQuery does not read this flag.
	 */
	private boolean autoclose = false;
	private FilterStatement filter=  null;
	private String dialect = null;
	/**
	 * The cached prepared statement of a compiled run; an uncompiled run leaves it null.
	 */
	private PreparedStatement statement = null;
	/**
	 * TO_UNICODE passes string values through BeanUtility.nativeToUnicode and TO_NATIVE through
	 * unicodeToNative; any other value, TO_UNKNOWN included, binds strings as they are.
	 */
	private int converter = TO_UNKNOWN;
	/**
	 * Defaults to true, so printSQL logs every statement until it is turned off.
	 */
	private boolean debugging = true;
	
	public KnSQL() {
		super();
		// "true" chooses TO_UNICODE and "false" TO_NATIVE, ignoring case; other text is read as an
		// int, so "1" also gives TO_UNICODE and "7" gives a value that matches neither conversion,
		// while text that is not a number leaves TO_UNKNOWN. Every constructor repeats this step.
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		SQL = new StringBuffer();
	}
	
	public KnSQL(int length) {
		super();
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		SQL = new StringBuffer(length);
	}
	
	public KnSQL(RelatableInterface parent) {
		super();
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		SQL = new StringBuffer();
		setRelatable(parent);
	}
	
	public KnSQL(RelatableInterface parent, String SQL) {
		super();
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		this.SQL = new StringBuffer(SQL);
		setRelatable(parent);
	}
	
	/**
	 * Any parent that is not a RelatableInterface, null included, is ignored.
	 */
	public KnSQL(Object parent) {
		super();
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		SQL = new StringBuffer();
		if (parent instanceof RelatableInterface)
			setRelatable((RelatableInterface)parent);
	}
	
	public KnSQL(Object parent, String SQL) {
		super();
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		this.SQL = new StringBuffer(SQL);
		if (parent instanceof RelatableInterface)
			setRelatable((RelatableInterface)parent);
	}
	
	public KnSQL(String SQL) {
		super();
		String forcer = System.getProperty("force.converter");
		if ((forcer != null) && !(forcer.equals(""))) {
			if (forcer.equalsIgnoreCase("true")) converter = TO_UNICODE;
			else if (forcer.equalsIgnoreCase("false")) converter = TO_NATIVE;
			else
				try { converter = Integer.parseInt(forcer); } catch (Exception e) {}
		}
		// A null text becomes an empty statement here.
		this.SQL =  new StringBuffer( ((SQL == null) ? "" : SQL ));
	}
	
	public void addFilter(FilterStatement filter) {
		// Only one filter is held, so a second call replaces the first; its createFilters is
		// called with this object at each run.
		this.filter = filter;
	}
	
	/**
	 * Text is added as is, with no separator, so callers supply the spaces: append("select *")
	 * then append("from t") gives "select *from t".
	 */
	public void append(String statement) {
		SQL.append(statement);
	}
	
	public void assignParameter(PreparedStatement ps) throws SQLException {
		assignParameter(ps, false);
	}
	
	/**
	 * Named values are looked up by the names the last getExactlySQL left in servlist, so a
	 * recorded name with no value makes getParamByName throw SQLException here. With fornull true,
	 * empty strings are bound as SQL NULL.
	 */
	public void assignParameter(PreparedStatement ps, boolean fornull) throws SQLException {
		if (ps == null) return;
		// Clearing first drops bindings left on a reused statement by an earlier run.
		ps.clearParameters();
		if (ps instanceof XMLInterface)
			((XMLInterface)ps).setXml(toXML());
		int sz = servlist.size();
		for(int i=0; i < sz; i++) {
			String paramname = (String)servlist.elementAt(i);
			Object parameter = getParamByName(paramname);
			// A null value is bound as NULL of type VARCHAR. BigInteger values further down are
			// bound through longValue, which keeps only the low 64 bits of a number outside the
			// long range.
			if (parameter == null)
				ps.setNull(i + 1, Types.VARCHAR);
			else if (parameter instanceof String)
				if (fornull && ((String)parameter).equals(""))
					ps.setNull(i + 1, Types.VARCHAR);	
				else if (getConverter() == TO_NATIVE)
					ps.setString(i + 1, BeanUtility.unicodeToNative((String)parameter));
				else if (getConverter() == TO_UNICODE)
					ps.setString(i + 1, BeanUtility.nativeToUnicode((String)parameter));
				else
					ps.setString(i + 1, (String)parameter);
			else if (parameter instanceof Integer)
				ps.setInt(i + 1, ((Integer)parameter).intValue());
			else if (parameter instanceof Double)
				ps.setDouble(i + 1, ((Double)parameter).doubleValue());
			else if (parameter instanceof Float)
				ps.setFloat(i + 1, ((Float)parameter).floatValue());
			else if (parameter instanceof Long)
				ps.setLong(i + 1, ((Long)parameter).longValue());
			else if (parameter instanceof Short)
				ps.setShort(i + 1, ((Short)parameter).shortValue());
			else if (parameter instanceof BigDecimal)
				ps.setBigDecimal(i + 1, (BigDecimal)parameter);
			else if (parameter instanceof BigInteger)
				ps.setLong(i + 1, ((BigInteger)parameter).longValue());
			else if (parameter instanceof java.sql.Date)
				ps.setDate(i + 1, (java.sql.Date)parameter);
			else if (parameter instanceof Time)
				ps.setTime(i + 1, (Time)parameter);
			else if (parameter instanceof Timestamp)
				ps.setTimestamp(i + 1, (Timestamp)parameter);
			else if (parameter instanceof Boolean)
				ps.setBoolean(i + 1, ((Boolean)parameter).booleanValue());
			else if (parameter instanceof Byte)
				ps.setByte(i + 1, ((Byte)parameter).byteValue());
			else if (parameter instanceof Blob)
				ps.setBlob(i + 1, (Blob)parameter);
			else if (parameter instanceof Clob)
				ps.setClob(i + 1, (Clob)parameter);
			else if (parameter instanceof byte[])
				ps.setBytes(i + 1, (byte[])parameter);
			else if (parameter instanceof Reader) {
				// The reader is read fully to text first. length is the character count before
				// conversion, and when a converter is set the reader is replaced by a StringReader
				// over the converted text.
				String str = null;
				int    length = 0;
				try {
					str = getStream((Reader)parameter);
					if (str != null) {
						length = str.length();
						if (getConverter() == TO_NATIVE) parameter = new StringReader(BeanUtility.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE) parameter = new StringReader(BeanUtility.nativeToUnicode(str));
					}}
				catch (Exception ex) { throw new SQLException(ex.getMessage()); }
				
				try {
					// Any Throwable here falls back first to bytes in the platform default
					// charset, then to setString with the converter applied.
					ps.setCharacterStream(i + 1, (Reader)parameter, length);
				} catch (Throwable ex) {
					// dumb driver doesn't have this method
					try {
						if  (str != null) { ps.setBytes(i + 1, str.getBytes()); }
						else ps.setNull(i + 1, Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE) ps.setString(i+1, BeanUtility.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE) ps.setString(i+1, BeanUtility.nativeToUnicode(str));
						else ps.setString(i + 1, str);
					}
				}
			}
			else if (parameter instanceof InputStream) {
				// The stream is read to text for the fallbacks below and must rewind with mark and
				// reset. Its bytes are bound to the end, as their count is not the text's length.
				String str  = null;
				try {
					str = getStream((InputStream)parameter);
				}
				catch (Exception ex) { throw new SQLException(ex.getMessage()); }
				
				try { ps.setBinaryStream(i + 1, (InputStream)parameter); }
				catch (Throwable ex) {
					// dumb driver doesn't have this method
					try { 
						// These bytes come from the decoded text encoded again in the platform
						// default charset, so they may differ from the stream's own bytes.
						if (str != null) { ps.setBytes(i + 1, str.getBytes()); }
						else ps.setNull(i + 1, Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE) ps.setString(i+1, BeanUtility.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE) ps.setString(i+1, BeanUtility.nativeToUnicode(str));
						else ps.setString(i+1, str);
					}
				}
			}
			else {
				// pass the object... but some driver might refuse to understand...
				ps.setObject(i + 1, parameter);
			}
		}
		
		// Positional values are bound after the named ones, at the index given to setParameter, so
		// an index equal to a named position replaces that binding.
		int sz1 = orderlist.size();
		for (int i=0; i<sz1; i++) {
			Integer seqno = (Integer)orderlist.elementAt(i);
			Object parameter = ordprmlist.elementAt(i);
			// Each positional binding is written to standard output as i.(index)=value, whatever
			// the debugging setting.
			System.out.println(i+"." + "(" + seqno + ")=" + parameter);
			// Unlike named strings, positional strings are bound without the converter; positional
			// readers and streams still go through it.
			if (parameter == null)
				ps.setNull(seqno.intValue(), Types.VARCHAR);
			else if (parameter instanceof String)
				if (fornull && ((String)parameter).equals(""))
					ps.setNull(seqno.intValue(), Types.VARCHAR);	
				else
					ps.setString(seqno, (String)parameter);
			else if (parameter instanceof Integer)
				ps.setInt(seqno, ((Integer)parameter).intValue());
			else if (parameter instanceof Double)
				ps.setDouble(seqno, ((Double)parameter).doubleValue());
			else if (parameter instanceof Float)
				ps.setFloat(seqno, ((Float)parameter).floatValue());
			else if (parameter instanceof Long)
				ps.setLong(seqno, ((Long)parameter).longValue());
			else if (parameter instanceof Short)
				ps.setShort(seqno, ((Short)parameter).shortValue());
			else if (parameter instanceof BigDecimal)
				ps.setBigDecimal(seqno, (BigDecimal)parameter);
			else if (parameter instanceof BigInteger)
				ps.setLong(seqno, ((BigInteger)parameter).longValue());
			else if (parameter instanceof java.sql.Date)
				ps.setDate(seqno.intValue(), (java.sql.Date)parameter);
			else if (parameter instanceof Time)
				ps.setTime(seqno.intValue(), (Time)parameter);
			else if (parameter instanceof Timestamp)
				ps.setTimestamp(seqno.intValue(), (Timestamp)parameter);
			else if (parameter instanceof Boolean)
				ps.setBoolean(seqno, ((Boolean)parameter).booleanValue());
			else if (parameter instanceof Byte)
				ps.setByte(seqno, ((Byte)parameter).byteValue());
			else if (parameter instanceof Blob)
				ps.setBlob(seqno.intValue(), (Blob)parameter);
			else if (parameter instanceof Clob)
				ps.setClob(seqno.intValue(), (Clob)parameter);
			else if (parameter instanceof byte[])
				ps.setBytes(seqno, (byte[])parameter);
			else if (parameter instanceof Reader) {
				// Same reading and fallback steps as for named readers, bound at the positional
				// index.
				String str = null;
				int    length = 0;
				try {
					str = getStream((Reader)parameter);
					if (str != null) {
						length = str.length();
						if (getConverter() == TO_NATIVE) parameter = new StringReader(BeanUtility.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE) parameter = new StringReader(BeanUtility.nativeToUnicode(str));
					}}
				catch (Exception ex) { throw new SQLException(ex.getMessage()); }
				
				try {
					ps.setCharacterStream(seqno.intValue(), (Reader)parameter, length);
				} catch (Throwable ex) {
					// dumb driver doesn't have this method
					try {
						if  (str != null) { ps.setBytes(seqno, str.getBytes()); }
						else ps.setNull(seqno.intValue(), Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE) ps.setString(seqno, BeanUtility.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE) ps.setString(seqno, BeanUtility.nativeToUnicode(str));
						else ps.setString(seqno, str);
					}
				}
			}
			else if (parameter instanceof InputStream) {
				String str  = null;
				try {
					str = getStream((InputStream)parameter);
				}
				catch (Exception ex) { throw new SQLException(ex.getMessage()); }
				
				try { ps.setBinaryStream(seqno.intValue(), (InputStream)parameter); }
				catch (Throwable ex) {
					// dumb driver doesn't have this method
					try { 
						if (str != null) { ps.setBytes(seqno, str.getBytes()); }
						else ps.setNull(seqno.intValue(), Types.VARCHAR);
					} catch (Exception exc) {
						if (getConverter() == TO_NATIVE) ps.setString(seqno, BeanUtility.unicodeToNative(str));
						else if (getConverter() == TO_UNICODE) ps.setString(seqno, BeanUtility.nativeToUnicode(str));
						else ps.setString(seqno, str);
					}
				}
			}
			else {
				// pass the object... but some driver might refuse to understand...
				ps.setObject(seqno.intValue(), parameter);
			}
		}
	}
	
	/**
	 * Resets text, parameters and the compile flag. A cached statement stays in place, but the
	 * next run, now uncompiled, closes it.
	 */
	public void clear() {
		SQL = new StringBuffer();
		clearParameters();
		setCompile( false );
	}
	
	public void clearParameters() {
		// servlist is left as is; the next getExactlySQL rebuilds it.
		paralist.removeAllElements();
		namelist.removeAllElements();
		orderlist.removeAllElements();
		ordprmlist.removeAllElements();
	}
	
	/**
	 * Lists are copied into new Vectors, but their elements are shared. The filter, copied by
	 * super.clone, is shared with the original; the cached statement is not, so the clone
	 * prepares its own, which a ConnectionAdapter hands back from its cache by text.
	 */
	public Object clone() {
		try {
			KnSQL copy = (KnSQL)super.clone();
			copy.filter = filter;
			copy.SQL = new StringBuffer(SQL.toString());
			copy.namelist = (Vector)namelist.clone();
			copy.paralist = (Vector)paralist.clone();
			copy.servlist = (Vector)servlist.clone();
			copy.orderlist= (Vector)orderlist.clone();
			copy.ordprmlist = (Vector)ordprmlist.clone();
			copy.statement = null;
			return copy; }
		catch (CloneNotSupportedException ex) { Trace.error(this,ex); }
		return null;
	}
	
	/**
	 * Failures from close are ignored, and the field still refers to the statement afterwards.
	 */
	public void close() {
		try {
			if (statement != null) 
				statement.close(); }
		catch (Exception ex) { }
	}
	
	public void createStatement(Map transientVar) throws Exception {
		
	}
	
	/**
	 * Returns null for a null connection and throws SQLException when the text is blank.
	 */
	public ResultSet executeQuery(Connection connection) throws SQLException {
		if (connection == null) return null;
		String sql = SQL.toString();
		if (sql.trim().equals("")) throw new SQLException("SQL statement is undefined");
    // The filter builds its text from this object before anything is appended. Example: SQL
    // "select * from t where a = ?a" with filter text " and b = 1" is prepared as "select * from t
    // where a = ? and b = 1", and SQL reverts to its first form in finally.
    String filterstr = ((filter == null) ? null : filter.createFilters(this));
    SQL.append(((filterstr == null) ? "" : filterstr));
    try {
    	printSQL();
    	printParameter();
    	// With no parameters at all, a plain Statement is used. Lines are joined with a space, so
    	// "select *\nfrom t" runs as "select * from t". The Statement stays open for the returned
    	// ResultSet.
    	if ((namelist.size() <= 0) && (orderlist.size() <= 0)) {
    		StringBuffer buf = new StringBuffer();
  		  StringTokenizer token = new StringTokenizer((sql+((filterstr == null) ? "" : filterstr)),"\n");
  		  while (token.hasMoreTokens())
  			  buf.append(token.nextToken()).append(' ');
    		Statement stmt = createStatement(connection);
    		return stmt.executeQuery(buf.toString());
    	}

      // The converter is read again from the connection when the global VERIFY_CONVERTER is
      // "true", or when the system property verify.converter holds any non-empty text, so "false"
      // triggers it too.
      String verify = (String)GlobalVariable.getVariable("VERIFY_CONVERTER");
      if ((verify != null) && verify.equalsIgnoreCase("true"))
    	  verifyConverter(connection);
      else {
      	verify = System.getProperty("verify.converter");
      	if ((verify != null) && !(verify.equals("")))
      	  verifyConverter(connection);
      }
    	
      boolean compiled = isCompile();
      // Any value of sql.uncompiled, "false" included, forces an uncompiled run.
      if (System.getProperty("sql.uncompiled") != null) compiled = false;
      
    	PreparedStatement pSQL = getPreparedStatement();
    	// An uncompiled run closes any cached statement and prepares afresh. A compiled run
    	// prepares once and then reuses the cached statement. Later changes to the SQL or to an
    	// array parameter's length are not prepared again while it is cached, and binding uses
    	// whatever servlist the last getExactlySQL left.
    	if (!compiled) {
    		releaseStatement(getPreparedStatement());
    		pSQL = createPreparedStatement( connection );
    		setPreparedStatement(null);
    	}
    	else {
    		if (pSQL == null)
    			pSQL = createPreparedStatement( connection );
    		setPreparedStatement(pSQL);
    	}
    	// This overload binds with fornull false, so empty strings are sent as empty strings, not
    	// NULL.
    	assignParameter(pSQL);
    	// In an uncompiled run the statement behind this ResultSet is not kept in the statement
    	// field, so close() on this object does not reach it.
    	return pSQL.executeQuery();
    } finally {
    	if (filterstr != null) {
    		SQL.setLength(0);
    		SQL.append(sql);
    	}
    }
	}
	
	public int executeUpdate(Connection connection) throws SQLException {
		// The default update binds empty strings as NULL.
		return executeUpdate(connection, true);
	}

	/**
	 * getExactlySQL also rebuilds servlist and registers array elements, so preparing must come
	 * before assignParameter.
	 */
	protected PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
		return connection.prepareStatement(getExactlySQL());
	}

  protected Statement createStatement(Connection connection) throws SQLException {
  	return connection.createStatement();
  }

	/**
	 * Returns 0 for a null connection without running anything.
	 */
	public int executeUpdate(Connection connection, boolean forNull)  throws SQLException {
		if (connection == null) return 0;
		String sql = SQL.toString();
		if (sql.trim().equals("")) throw new SQLException("SQL statement is undefined");
    String filterstr = ((filter == null) ? null : filter.createFilters(this));
    SQL.append(((filterstr == null) ? "" : filterstr));
    int result = 0;
    try {
    	printSQL();
    	printParameter();
    	if ((namelist.size() <= 0) && (orderlist.size() <= 0)) {
    		StringBuffer buf = new StringBuffer();
  		  StringTokenizer token = new StringTokenizer(sql+((filterstr == null) ? "" : filterstr),"\n");
  		  while (token.hasMoreTokens())
  			  buf.append(token.nextToken()).append(' ');
    		// This Statement is closed straight after the update, since no ResultSet depends on
    		// it.
    		Statement stmt = createStatement(connection);
    		result = stmt.executeUpdate(buf.toString());
    		stmt.close();
    		stmt = null;
    		return result;
    	}

      String verify = (String)GlobalVariable.getVariable("VERIFY_CONVERTER");
      if ((verify != null) && verify.equalsIgnoreCase("true"))
    	  verifyConverter(connection);
      else {
      	verify = System.getProperty("verify.converter");
      	if ((verify != null) && !(verify.equals("")))
      	  verifyConverter(connection);
      }
    	
      boolean compiled = isCompile();
      if (System.getProperty("sql.uncompiled") != null) compiled = false;
      
    	PreparedStatement pSQL = getPreparedStatement();
    	if (!compiled) {
    		releaseStatement(getPreparedStatement());
    		pSQL = createPreparedStatement( connection );
    		setPreparedStatement(null);
    	}
    	else {
    		if (pSQL == null)
    			pSQL = createPreparedStatement( connection );
    		setPreparedStatement(pSQL);
    	}
    	assignParameter(pSQL, forNull);
    	result = pSQL.executeUpdate();
    	// With autoclose on, or when it is not kept compiled, the prepared statement is closed after
    	// the update and no longer cached.
    	if (isAutoClosed() || !compiled) {
    		pSQL.close();
    		setPreparedStatement(null);
    	}
    	pSQL = null;
    } finally {
    	if (filterstr != null) {
    		SQL.setLength(0);
    		SQL.append(sql);
    	}
    }
    return result;
	}
	
	public String fetchVersion() {
		// Adds this class's revision line to the text from VersionAdapter.
		return super.fetchVersion() +
		       KnSQL.class+"=$Revision: 1.10 $" + '\n';
	}
	
	protected void finalize() throws Throwable {
		clear();
		// A ConnectionAdapter caches its statements by text and hands the same one to every KnSQL
		// with that text, so it is left for the adapter to close at release.
		if (!(statement instanceof PreparedStatementAdapter)) close();
		statement = null;
		SQL = null;
		filter = null;
		namelist = null;
		paralist = null;
		servlist = null;
		orderlist= null;
		ordprmlist = null;
		super.finalize();
	}
	
	protected Connection getConnection() { return null; }
	
	public int getConverter() { return converter; }
	
	public String getDialect() { return dialect; }
	
	/**
	 * Expands the text with parseScript, then splits it on ?, ), space, comma and newline, keeping
	 * the delimiters. A ? followed by a name keeps the ? and drops the name, which is recorded
	 * lower-cased in servlist. A ? followed by a delimiter, or at the end, stays with no name
	 * recorded. A name whose value is an Object[] becomes one marker per element, named name_0,
	 * name_1 and so on, each also registered through setParameter. Example: "id in (?ids)" with
	 * ids = {"a","b"} gives "id in (?,?)" and servlist ids_0, ids_1.
	 */
	public String getExactlySQL() {
		String sqlstr = parseScript(SQL.toString());
		StringBuffer buf = new StringBuffer();
		servlist.removeAllElements();
		// "(" is not a delimiter, yet "(?ids" still splits into "(", "?" and "ids" because ? is.
		StringTokenizer token = new StringTokenizer(sqlstr,"?) ,\n", true);
		while (token.hasMoreTokens()) {
			String element = token.nextToken();
			if (element.equals("?")) {
				buf.append(element);
				if (token.hasMoreTokens()) {
					String item = token.nextToken();
					if (item.equals(" ") || item.equals(")") || item.equals(",") || item.equals("\n"))
						buf.append(item);
					else {
						boolean found = false;
						String paramname = item.toLowerCase();
						try {
						  Object param = getParamByName(paramname);
						  if ((param != null) && (param instanceof Object[])) {
							  found = true;
							  Object[] params = (Object[])param;
							  for (int i=0; i<params.length; i++) {
								  servlist.addElement(paramname+"_"+i);
								  setParameter(paramname+"_"+i,params[i]);
								  if (i > 0)
									buf.append(",?");
							  }
						  }
						} catch (Exception ex) {}
						// A name with no registered value is still recorded; assignParameter then
						// fails on it with "Parameter '...' not found".
						if (!found) {
						  servlist.addElement(paramname);
						}
					}
				}
			} else
				buf.append(element);
		}
		return buf.toString();
	}
	
	/**
	 * Packs the text, the named values and the positional values into a Vector for setObject;
	 * names and indexes are not included.
	 */
	public Object getObject() {
		Vector vector = new Vector();
		vector.addElement(SQL.toString());
		vector.addElement(paralist);
		vector.addElement(ordprmlist);
		return vector;
	}
	
	/**
	 * Names match ignoring case and the first match wins; a registered name whose value is null
	 * returns null instead of throwing.
	 */
	public Object getParamByName(String paramname) throws SQLException {
		if (paramname == null) throw new SQLException("Parameter is null");
		// optimistic case, when specified name is exactly the same...
		for (int i=0; i<namelist.size(); i++) {
			String itemname = (String)namelist.elementAt(i);
			if ((itemname != null) && itemname.equalsIgnoreCase(paramname)) return paralist.elementAt(i);
		}
		throw new SQLException("Parameter '"+paramname+"' not found");
	}
	
	/**
	 * Calls getExactlySQL for its side effect. For the query built in main the result is progtype,
	 * progid_0, progid_1, progid_2, systems.
	 */
	public String[] getParameterNames() {
		getExactlySQL();
		String[] result = new String[servlist.size()];
		int isz = servlist.size();
		for (int i=0; i<isz; i++)
			result[i] = (String)servlist.elementAt(i);
		return result;
	}

	/**
	 * Byte arrays are shown as text in the platform default charset, and reader or stream values
	 * are read out; a failed read leaves the object to print as is.
	 */
	public String getParameters() {
		StringBuffer buf = new StringBuffer();
		int sz = paralist.size();
		for (int i=0; i<sz; i++) {
			Object object = paralist.elementAt(i);
			if (object instanceof byte[]) object = new String((byte[])object);
			try {
				if (object instanceof Reader) object = getStream((Reader)object);
				if (object instanceof InputStream) object = getStream((InputStream)object); }
			catch (Exception ex) {}
			buf.append(namelist.elementAt(i) + "=" + object + "\n");
		}
		int sz1 = orderlist.size();
		for (int i=0; i<sz1; i++) {
			Object object = ordprmlist.elementAt(i);
			if (object instanceof byte[]) object = new String((byte[])object);
			try {
				if (object instanceof Reader) object = getStream((Reader)object);
				if (object instanceof InputStream) object = getStream((InputStream)object); }
			catch (Exception ex) {}
			buf.append(orderlist.elementAt(i) + "=" + object + "\n");
		}
		return buf.toString();
	}
	
	public PreparedStatement getPreparedStatement() { return statement; }
	
	public String getSQL() {
		return SQL.toString();
	}
	
	/**
	 * The text is read as it is, line breaks included, and bytes are decoded in the platform
	 * default charset. The reset rewinds the stream so it can still be bound; the mark holds
	 * however much is read.
	 */
	protected String getStream(InputStream stream) throws Exception {
		if (stream == null) return null;
  	StringBuffer buf = new StringBuffer();
  	stream.mark(Integer.MAX_VALUE); // mark the start position
  	char[] chars = new char[4096];
  	BufferedReader br = new BufferedReader(new InputStreamReader(stream));
  	for (int n = br.read(chars); n >= 0; n = br.read(chars))
  		buf.append(chars, 0, n);
  	stream.reset(); // back to start position
  	return buf.toString();
	}
	
	/**
	 * Reads the reader to its end and resets it to the mark, so the same reader can still be
	 * bound, with line breaks kept. A reader that cannot reset makes this throw, and
	 * assignParameter turns that into SQLException.
	 */
	protected String getStream(Reader reader) throws Exception {
		if (reader == null) return null;
  	StringBuffer buf = new StringBuffer();
  	reader.mark(0); // mark the start position
  	char[] chars = new char[4096];
  	BufferedReader br = new BufferedReader(reader);
  	for (int n = br.read(chars); n >= 0; n = br.read(chars))
  		buf.append(chars, 0, n);
  	reader.reset(); // back to start position
  	return buf.toString();
	}
	
	public boolean isAutoClosed() { return autoclose; }
	
	public boolean isCompile() { return compile; }

	public boolean isDebugging() { return debugging; }

	public boolean isLogging() { return logging; }

	/**
	 * Builds a query with one array parameter and two single values, so it is prepared with one
	 * marker per progid element, five markers in all, then prints every column of each row or "not
	 * found".
	 */
	public static void main(String[] args) {
		try {
			boolean found = false;
			KnSQL sql = new KnSQL();
			sql.append("select * from tprg where progtype = ?progtype and progid in (?progid) and systems = ?systems ");
			sql.setParameter("progid", new String[] { "tfse001","tfse002","tfse003" });
			sql.setParameter("progtype", "E" );
			sql.setParameter("systems", "F" );
			
			Connection conn = DBConnection.getConnection();
			ResultSet rs = sql.executeQuery(conn);
			ResultSetMetaData met = rs.getMetaData();
			while (rs.next()) {
				found = true;
				int isz = met.getColumnCount();
				for (int i=1; i<=isz; i++) {
					String colname = met.getColumnName(i);
					System.out.println(colname + "=" + rs.getString(colname));
				}
			}
			if (!found)
				System.out.println("not found");
		} catch (Exception ex) {
			ex.printStackTrace();
			if (ex instanceof SQLException)
				System.out.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
		}
	}
	
	/**
	 * Entries are appended as they are, so a name already held stays first and getParamByName
	 * keeps returning the earlier value.
	 */
	public void obtainParameters(KnSQL knsql) {
		if (knsql == null) return;
		namelist.addAll(knsql.namelist);
		paralist.addAll(knsql.paralist);
		orderlist.addAll(knsql.orderlist);
		ordprmlist.addAll(knsql.ordprmlist);
	}
	
	/**
	 * Builds a map of every named value, with nulls as empty strings, for
	 * ScriptParser.translateVariables; on an exception or a null result the text is returned
	 * unchanged.
	 */
	protected String parseScript(String text) {
		if (text == null) return text;
		Map mapVars = new HashMap();
		for (int i=0; i<namelist.size(); i++) {
			Object key = namelist.elementAt(i);
			Object value = paralist.elementAt(i);
			mapVars.put(key, ((value == null) ? "" : value));
		}
		Object result = null;
		try { result = ScriptParser.translateVariables(text, mapVars); } catch (Exception e) { return text; }
		if (result == null) return text;
		return result.toString();
	}
	
	public void printParameter() {
		printParameter("Parameters");
	}
	
	/**
	 * Reader and stream entries reach continue after being read, so they are not printed to out;
	 * byte arrays print as text.
	 */
	public void printParameter(PrintStream out) {
		int sz = paralist.size();
		for (int i=0; i<sz; i++) {
			Object object = paralist.elementAt(i);
			if (object instanceof byte[]) object = new String((byte[])object);
			try {
				if (object instanceof Reader) { object = getStream((Reader)object); continue; }
				if (object instanceof InputStream) { object = getStream((InputStream)object); continue; } }
			catch (Exception ex) {}
			out.println(namelist.elementAt(i) + "=" + object);
		}
		
		int sz1 = orderlist.size();
		for (int i=0; i<sz1; i++) {
			Object object = ordprmlist.elementAt(i);
			if (object instanceof byte[]) object = new String((byte[])object);
			try {
				if (object instanceof Reader) { object = getStream((Reader)object); continue; }
				if (object instanceof InputStream) { object = getStream((InputStream)object); continue; } }
			catch (Exception ex) {}
			out.println(orderlist.elementAt(i) + "=" + object);
		}
	}
	
	/**
	 * Logs through Trace. An Object[] value prints its own toString followed by its elements, so
	 * {"a","b"} adds "(a,b)".
	 */
	public void printParameter(String description) {
		Trace.info(this,description);
		int sz = paralist.size();
		for (int i=0; i<sz; i++) {
			Object object = paralist.elementAt(i);
			if (object instanceof byte[]) object = new String((byte[])object);
			try {
				if (object instanceof Reader) object = getStream((Reader)object);
				if (object instanceof InputStream) object = getStream((InputStream)object); }
			catch (Exception ex) {}
			StringBuilder buf = new StringBuilder();
			if (object instanceof Object[]) {
				buf.append("(");
				Object[] paras = (Object[])object;
				for (int j=0; j < paras.length; j++) {
					if (j > 0) buf.append(",");
					buf.append(paras[j]);
				}
				buf.append(")");			
			}
			Trace.info(this,namelist.elementAt(i) + "=" + object + buf);
		}
		
		int sz1 = orderlist.size();
		for (int i=0; i<sz1; i++) {
			Object object = ordprmlist.elementAt(i);
			if (object instanceof byte[]) object = new String((byte[])object);
			try {
				if (object instanceof Reader) object = getStream((Reader)object);
				if (object instanceof InputStream) object = getStream((InputStream)object); }
			catch (Exception ex) {}
			StringBuilder buf = new StringBuilder();
			if (object instanceof Object[]) {
				buf.append("(");
				Object[] paras = (Object[])object;
				for (int j=0; j < paras.length; j++) {
					if (j > 0) buf.append(",");
					buf.append(paras[j]);
				}
				buf.append(")");			
			}
			Trace.info(this,orderlist.elementAt(i) + "=" + object + buf);
		}
	}
	
	public void printSQL() {
		printSQL("SQL");
	}
	
	public void printSQL(PrintStream out) {
		out.println(SQL);
	}

	/**
	 * Logs when debugging is on, as it is by default, or otherwise when the global TRACE_SQL is
	 * "true", ignoring case.
	 */
	public void printSQL(String description) {
    	if (isDebugging()) {
    		Trace.info(this,description);
    		Trace.info(this,SQL); }
	    else {
	       	Object tracing = GlobalVariable.getVariable("TRACE_SQL");
	    	if ((tracing != null) && "true".equalsIgnoreCase(tracing.toString())) {
	    		Trace.info(this,description);
	    		Trace.info(this,SQL); }
	    }
	}
	
	public void printSQL(String description, String sqlstr) {
    	if (isDebugging()) {
    		Trace.info(this,description);
    		Trace.info(this,sqlstr); }
	    else {
	       	Object tracing = GlobalVariable.getVariable("TRACE_SQL");
	    	if ((tracing != null) && "true".equalsIgnoreCase(tracing.toString())) {
	    		Trace.info(this,description);
	    		Trace.info(this,sqlstr); }
	    }
	}

	
	/**
	 * Close failures are ignored, so a statement that fails to close does not stop a new one from
	 * being prepared.
	 */
	protected void releaseStatement(Statement statement) {
		try {
			if (statement != null) statement.close();
		} catch (Exception ex) {}
	}
	
	public void setAutoClosed(boolean closed) { autoclose = closed; }
	
	/**
	 * Takes effect at the next run: off closes and drops the cached statement, on keeps the next
	 * prepared statement for reuse.
	 */
	public void setCompile(boolean compile) { this.compile = compile; }
	
	public void setConverter(int converter) { this.converter = converter; }

	public void setDebugging(boolean debugging) { this.debugging = debugging; }
	
	public void setDialect(String dialect) { this.dialect = dialect; }
	
	public void setLogging(boolean log) { logging = log; }
	
	/**
	 * Restores from the Vector that getObject builds. Names and indexes stay as already held, so
	 * the restored values pair by position with them, and a shorter vector leaves later fields
	 * unchanged.
	 */
	public void setObject(Object object) {
		if (object instanceof Vector) {
			Vector vector = (Vector)object;
			int sz = vector.size();
			if (sz > 0)
				SQL = new StringBuffer((String)vector.elementAt(0));
			if (sz > 1)
				paralist = (Vector)vector.elementAt(1);
			if (sz > 2)
				ordprmlist = (Vector)vector.elementAt(2);
		}
	}
	
	public void setParameter(int index, double parameter) { setParameter(index, new Double(parameter)); }
	
	public void setParameter(int index, float parameter) { setParameter(index, new Float(parameter)); }
	
	public void setParameter(int index, int parameter) { setParameter(index, new Integer(parameter)); }
	
	public void setParameter(int index, long parameter) { setParameter(index, new Long(parameter)); }
	
	/**
	 * Negative indexes are ignored. The index is the JDBC position used as is; if it is already
	 * set its value is replaced, otherwise the index and value are appended.
	 */
	public void setParameter(int index, Object parameter) {
		if (index < 0) return;
		boolean found = false;
		int sz = orderlist.size();
		for (int i=0; i<sz; i++) {
			Integer item = (Integer)orderlist.elementAt(i);
			if (item.intValue() == index) {
				found = true;
				ordprmlist.setElementAt(parameter,i);
				break; }
    }
		if (!found) {
			orderlist.addElement(new Integer(index));
			ordprmlist.addElement(parameter);
		}
	}
		
	public void setParameter(int index, short parameter) { setParameter(index, new Short(parameter)); }
	
	public void setParameter(int index, boolean parameter) { setParameter(index, new Boolean(parameter)); }
	
	public void setParameter(String paramname, double parameter) { setParameter(paramname, new Double(parameter)); }
	
	public void setParameter(String paramname, float parameter) { setParameter(paramname, new Float(parameter)); }
	
	public void setParameter(String paramname, int parameter) { setParameter(paramname, new Integer(parameter)); }
	
	public void setParameter(String paramname, long parameter) { setParameter(paramname, new Long(parameter)); }
	
	/**
	 * Names are stored lower-cased. For a name already present in any case, every matching value
	 * is replaced: setParameter("ProgId", x) then setParameter("progid", y) leaves one entry
	 * "progid" holding y. A null name throws NullPointerException.
	 */
	public void setParameter(String paramname, Object parameter) {
		if (namelist.contains(paramname.toLowerCase())) {
			int sz = namelist.size();
			for (int i=0; i<sz; i++) {
				String name = (String)namelist.elementAt(i);
				if ((name != null) && name.equalsIgnoreCase(paramname))
					paralist.setElementAt(parameter, i);
			}
			return;
		}
		namelist.addElement(paramname.toLowerCase());
		paralist.addElement(parameter);
	}
	
	public void setParameter(String paramname, short parameter) { setParameter(paramname, new Short(parameter)); }
	
	public void setParameter(String paramname, boolean parameter) { setParameter(paramname, new Boolean(parameter)); }
	
	protected void setPreparedStatement(PreparedStatement statement) { this.statement = statement; }
	
	/**
	 * Only the text changes; parameters and any cached statement stay as they are.
	 */
	public void setSQL(String sql) {
		SQL = new StringBuffer((sql == null) ? "" : sql);
	}
	
	/**
	 * getExactlySQL rebuilds servlist and registers array elements, so printing this object
	 * changes that state.
	 */
	public String toString() {
		return super.toString()+"["+getExactlySQL()+"]";
	}
	
	/**
	 * Output is <sql><stm>text</stm> followed by one param element per value, and positional
	 * values use their index as the name. The text and every value pass through
	 * BeanUtility.preserveXML.
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<sql>");
		buf.append("<stm>"+BeanUtility.preserveXML(SQL.toString())+"</stm>");
		for (int i=0, isz=namelist.size(); i< isz; i++) {
			Object name = namelist.elementAt(i);
			Object para = paralist.elementAt(i);
			// Entries with a null name are left out.
			if (name != null) {
				if (para instanceof byte[])
					para = new String((byte[])para);
				try {
					if (para instanceof Reader)
						para = getStream((Reader)para);
					if (para instanceof InputStream)
						para = getStream((InputStream)para); }
				catch (Exception ex) {}
				buf.append("<param name=\""+name+"\" value=\""+BeanUtility.preserveXML(""+para)+"\"/>"); }
		}
		for (int i=0, isz=orderlist.size(); i< isz; i++) {
			Object name = orderlist.elementAt(i);
			Object para = ordprmlist.elementAt(i);
			if (name != null) {
				if (para instanceof byte[])
					para = new String((byte[])para);
				try {
					if (para instanceof Reader)
						para = getStream((Reader)para);
					if (para instanceof InputStream)
						para = getStream((InputStream)para); }
				catch (Exception ex) {}
				buf.append("<param name=\""+name+"\" value=\""+BeanUtility.preserveXML(""+para)+"\"/>"); }
		}
		buf.append("</sql>");
		return buf.toString();
	}
	
	/**
	 * Only a ConnectionAdapter is consulted. Its section plus "_UNICODE", or "CONVERT_UNICODE"
	 * when the section is blank, names a global variable. Example: section "MAIN" reads
	 * MAIN_UNICODE, where "true" gives TO_UNICODE, any other text TO_NATIVE, and an unset variable
	 * leaves the converter unchanged.
	 */
	public void verifyConverter(Connection connection) {
		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter ca = (ConnectionAdapter)connection;
			String section = ca.getSection();
			if ((section == null) || (section.trim().equals("")))
		  	section = "CONVERT_UNICODE";
			else
				section += "_UNICODE";
			String unicode = (String)GlobalVariable.getVariable(section);
			if (unicode != null) {
				if (unicode.equalsIgnoreCase("true"))
					setConverter(TO_UNICODE);
				else
					setConverter(TO_NATIVE);
			}
		}
	}
	
}
