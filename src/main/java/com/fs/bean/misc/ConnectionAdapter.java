package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * <code>ConnectionAdapter</code> class implements Connection interface and
 * provides AlterKeyInterface wrapper.
 * 
 */
public class ConnectionAdapter extends VersionAdapter implements Connection {
	/**
	 * Wrapped driver connection. It becomes null once release() closes it; after that the guarded
	 * delegates return their fallback values.
	 */
	private Connection connection = null;
	private boolean logging = true;
	private long createtime = System.currentTimeMillis();
	/**
	 * When true, release() hands this adapter to DBConnection.release. When false, release()
	 * closes the wrapped connection.
	 */
	private boolean release = true;
	private String section = null;

	private Properties properties = new Properties();
	private int queryCounter = 0;
	private int updateCounter = 0;
	/**
	 * DBContent entries that commit() runs before the real commit. Created on the first
	 * addContent.
	 */
	private Vector conlist = null;

	/**
	 * Prepared statements cached per SQL text, keyed by the text itself. Closed and emptied by
	 * release().
	 */
	private Map premap = null;

	private AlterKeyInterface alterInterface = null;
	private boolean returning = false;

	/**
	 * Only reported back by getNetworkTimeout; the setters never pass it to the wrapped
	 * connection.
	 */
	private int timeout = 9999;

	public ConnectionAdapter(Connection connection) {
		this(connection, null);
	}

	public ConnectionAdapter(Connection connection, AlterKeyInterface alterInterface) {
		this.connection = connection;
		this.alterInterface = alterInterface;

		// Registration in ConnectionSilo is skipped only when CONNECTION_SILO reads "false" in any
		// case. If it is unset or holds any other value, the adapter is registered. This
		// constructor leaves section null and properties empty.
		Object object = GlobalVariable.getVariable("CONNECTION_SILO");
		if (object != null && "false".equalsIgnoreCase(object.toString()))
			return;
		ConnectionSilo.add(this);
	}

	public ConnectionAdapter(Connection connection, String section, Properties properties) {
		this.connection = connection;
		this.section = section;
		this.properties = properties;

		// Same silo rule as above. This constructor leaves the key interface null, so statements
		// created here get none unless setAlterKeyInterface is called.
		Object object = GlobalVariable.getVariable("CONNECTION_SILO");
		if (object != null && "false".equalsIgnoreCase(object.toString()))
			return;
		ConnectionSilo.add(this);
	}

	/**
	 * Decides whether commit() runs a content for the given owner. A null owner, or an unset or
	 * blank ADMINISTRATORS value, accepts everything. Otherwise the owner is accepted when it
	 * appears anywhere within that text, e.g. owner "u1" passes for "root,u1".
	 */
	protected boolean allowContent(String user) {
		if (user != null) {
			String admins = (String) GlobalVariable.getVariable("ADMINISTRATORS");
			if (admins == null || admins.trim().equals("")) {
				// do nothing
			} else {
				if (admins.indexOf(user) >= 0)
					return true;
				return false;
			}
		}
		return true;
	}

	/**
	 * An adapter dropped without close() still goes through release(), so it leaves the silo and
	 * is pooled or closed.
	 */
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public void abort(Executor executor) throws SQLException {

	}

	public void addContent(DBContent content) {
		if (content == null)
			return;
		if (conlist == null)
			conlist = new Vector();
		conlist.addElement(content);
	}

	public void clearWarnings() throws SQLException {
		if (connection != null)
			connection.clearWarnings();
	}

	/**
	 * Does not close the driver connection directly; release() chooses between pooling and closing
	 * by the release flag.
	 */
	public void close() throws SQLException {
		release();
	}

	/**
	 * Commit changes
	 */
	public void commit() throws SQLException {
		// Every queued content runs on the wrapped connection before it commits, so content writes
		// land in the same transaction. All contents of one commit share the timestamp taken at
		// the first one that runs, and get seqno 1, 2, 3 and so on in list order; skipped contents
		// get neither. With logging off nothing runs, but the commit still happens. The list is
		// emptied, so each content is written by one commit only.
		if (conlist != null) {
			long time = 0;
			int seqno = 0;
			int isz = conlist.size();
			for (int i = 0; i < isz; i++) {
				Object obj = conlist.elementAt(i);
				if (obj instanceof DBContent) {
					DBContent dbcon = (DBContent) obj;
					if (isLogging() && allowContent(dbcon.getOwner())) {
						if (time == 0)
							time = System.currentTimeMillis();
						dbcon.setTime(time);
						seqno++;
						dbcon.setSeqno(seqno);
						dbcon.setLogging(false);
						dbcon.execute(connection);
					}
				}
			}
			conlist.removeAllElements();
		}
		if (connection != null)
			connection.commit();
	}

	public Array createArrayOf(String name, Object[] objects) throws SQLException {

		return null;
	}

	public Blob createBlob() throws SQLException {

		return null;
	}

	public Clob createClob() throws SQLException {

		return null;
	}

	/**
	 * Create Statement
	 */
	public Statement createStatement() throws SQLException {
		// Unlike the getters, the statement factories do not guard against a null connection. They
		// need an adapter that release() has not closed.
		return new StatementAdapter(this, connection.createStatement(), getProperties(), getAlterKeyInterface());
	}

	/**
	 * Create Statement
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return new StatementAdapter(this, connection.createStatement(resultSetType, resultSetConcurrency), getProperties(), getAlterKeyInterface());
	}

	/**
	 * Create Statement
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new StatementAdapter(this, connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), getProperties(), getAlterKeyInterface());
	}

	public NClob createNClob() throws SQLException {
		return connection == null ? null : connection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return connection == null ? null : connection.createSQLXML();
	}

	public Struct createStruct(String name, Object[] objects) throws SQLException {

		return null;
	}

	public String fetchVersion() {
		return super.fetchVersion() + ConnectionAdapter.class + "=$Revision: 1.6 $\n";
	}

	public AlterKeyInterface getAlterKeyInterface() {
		return alterInterface;
	}

	/**
	 * Get auto commit
	 */
	public boolean getAutoCommit() throws SQLException {
		return connection == null ? false : connection.getAutoCommit();
	}

	/**
	 * Get catalog
	 */
	public String getCatalog() throws SQLException {
		return connection == null ? null : connection.getCatalog();
	}

	public Properties getClientInfo() throws SQLException {

		return properties;
	}

	public String getClientInfo(String key) throws SQLException {
		if (properties != null)
			return properties.getProperty(key);
		return null;
	}

	public long getCreateTime() {
		return createtime;
	}

	/**
	 * Get executed query count
	 * 
	 * @return int Query count.
	 */
	public int getExecuteCounter() {
		// Sum of both counters. ConnectionFactory retires the adapter once this reaches its
		// MAX_EXECUTION limit.
		return queryCounter + updateCounter;
	}

	/**
	 * Get holdability
	 */
	public int getHoldability() throws SQLException {
		return connection == null ? 0 : connection.getHoldability();
	}

	/**
	 * Get database meta data
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection == null ? null : connection.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException {

		return timeout;
	}

	/**
	 * Get properties
	 * 
	 * @return Properties Properties used for getting connection object.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Get executed query count
	 * 
	 * @return int Query count.
	 */
	public int getQueryCounter() {
		return queryCounter;
	}

	public String getSchema() throws SQLException {

		return null;
	}

	/**
	 * Get section name
	 */
	public String getSection() {
		return section;
	}

	/**
	 * Get transaction isolation
	 */
	public int getTransactionIsolation() throws SQLException {
		return connection == null ? Connection.TRANSACTION_NONE : connection.getTransactionIsolation();
	}

	/**
	 * Get type map
	 */
	public Map getTypeMap() throws SQLException {
		return connection == null ? null : connection.getTypeMap();
	}

	/**
	 * Get executed query count
	 * 
	 * @return int Query count.
	 */
	public int getUpdateCounter() {
		return updateCounter;
	}

	/**
	 * Get warnings
	 */
	public SQLWarning getWarnings() throws SQLException {
		return connection == null ? null : connection.getWarnings();
	}

	/**
	 * Increase query counter
	 */
	public void increaseQueryCounter() {
		queryCounter++;
	}

	/**
	 * Increase update counter
	 */
	public void increaseUpdateCounter() {
		updateCounter++;
	}

	/**
	 * Is closed
	 */
	public boolean isClosed() throws SQLException {
		return connection == null ? true : connection.isClosed();
	}

	/**
	 * get logging flag
	 * 
	 * @return boolean Logging flag.
	 */
	public boolean isLogging() {
		return logging;
	}

	/**
	 * Is read only
	 */
	public boolean isReadOnly() throws SQLException {
		return connection == null ? true : connection.isReadOnly();
	}

	/**
	 * Get release flag
	 * 
	 * @return boolean If the returning connection to a pool.
	 */
	public boolean isRelease() {
		return release;
	}

	/**
	 * is returning
	 * 
	 * @return boolean
	 */
	public boolean isReturnng() {
		return returning;
	}

	public boolean isValid(int timeout) throws SQLException {

		return true;
	}

	public boolean isWrapperFor(Class iface) throws SQLException {

		return false;
	}

	/**
	 * Native SQL form
	 */
	public String nativeSQL(String sql) throws SQLException {
		return connection == null ? null : connection.nativeSQL(sql);
	}

	/**
	 * Create prepare call statement
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		return new CallableStatementAdapter(this, connection.prepareCall(sql), sql, getProperties(), getAlterKeyInterface());
	}

	/**
	 * Create prepare call statement
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return new CallableStatementAdapter(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency), sql, getProperties(), getAlterKeyInterface());
	}

	/**
	 * Create prepare call statement
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new CallableStatementAdapter(this, connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql, getProperties(),
		        getAlterKeyInterface());
	}

	/**
	 * Prepare statement
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// A cached statement is handed back while it is still open, so callers share one instance
		// per SQL text; a closed one is replaced. The key ignores the other arguments of every
		// overload. Whichever overload prepares a SQL text first supplies the statement the others
		// return while it stays open.
		if (sql == null)
			throw new SQLException("Query statement is undefined");

		if (premap == null)
			premap = new HashMap();
		PreparedStatementAdapter result = (PreparedStatementAdapter) premap.get(sql);
		if (result == null || result.isClosed()) {
			premap.remove(sql);
			result = new PreparedStatementAdapter(this, connection.prepareStatement(sql), sql, getProperties(), getAlterKeyInterface());
			premap.put(sql, result);
		}
		return result;
	}

	/**
	 * Prepare statement
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Same cache and same key as prepareStatement(String).
		if (sql == null)
			throw new SQLException("Query statement is undefined");

		if (premap == null)
			premap = new HashMap();
		PreparedStatementAdapter result = (PreparedStatementAdapter) premap.get(sql);
		if (result == null || result.isClosed()) {
			premap.remove(sql);
			result = new PreparedStatementAdapter(this, connection.prepareStatement(sql, autoGeneratedKeys), sql, getProperties(), getAlterKeyInterface());
			premap.put(sql, result);
		}
		return result;
	}

	/**
	 * Prepare statement
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (sql == null)
			throw new SQLException("Query statement is undefined");

		if (premap == null)
			premap = new HashMap();
		PreparedStatementAdapter result = (PreparedStatementAdapter) premap.get(sql);
		if (result == null || result.isClosed()) {
			premap.remove(sql);
			result = new PreparedStatementAdapter(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency), sql, getProperties(), getAlterKeyInterface());
			premap.put(sql, result);
		}
		return result;
	}

	/**
	 * Prepare statement
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if (sql == null)
			throw new SQLException("Query statement is undefined");

		if (premap == null)
			premap = new HashMap();
		PreparedStatementAdapter result = (PreparedStatementAdapter) premap.get(sql);
		if (result == null || result.isClosed()) {
			premap.remove(sql);
			result = new PreparedStatementAdapter(this, connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql, getProperties(),
			        getAlterKeyInterface());
			premap.put(sql, result);
		}
		return result;
	}

	/**
	 * Prepare statement
	 */
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		if (sql == null)
			throw new SQLException("Query statement is undefined");

		if (premap == null)
			premap = new HashMap();
		PreparedStatementAdapter result = (PreparedStatementAdapter) premap.get(sql);
		if (result == null || result.isClosed()) {
			premap.remove(sql);
			result = new PreparedStatementAdapter(this, connection.prepareStatement(sql, columnIndexes), sql, getProperties(), getAlterKeyInterface());
			premap.put(sql, result);
		}
		return result;
	}

	/**
	 * Prepare statement
	 */
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		if (sql == null)
			throw new SQLException("Query statement is undefined");

		if (premap == null)
			premap = new HashMap();
		PreparedStatementAdapter result = (PreparedStatementAdapter) premap.get(sql);
		if (result == null || result.isClosed()) {
			premap.remove(sql);
			result = new PreparedStatementAdapter(this, connection.prepareStatement(sql, columnNames), sql, getProperties(), getAlterKeyInterface());
			premap.put(sql, result);
		}
		return result;
	}

	/**
	 * Release connection to the pool
	 * 
	 * @throws SQLException
	 */
	public void release() throws SQLException {
		// Closing and clearing the cache first makes later prepareStatement calls build fresh
		// statements, and a pooled connection keeps none open. The adapter leaves ConnectionSilo in
		// both branches.
		if (premap != null) {
			for (Object cached : premap.values()) {
				try {
					((Statement) cached).close();
				} catch (Exception ignored) {
				}
			}
			premap.clear();
		}
		ConnectionSilo.remove(this);
		if (isRelease()) {
			// Pooled path: the wrapped connection, the counters and the queued contents are kept.
			DBConnection.release(this, getSection());
		} else {
			Trace.info(this, "release finally close connection " + this);
			// Close errors are swallowed and the fields are nulled. Afterwards isClosed() and
			// isReadOnly() report true, and the other guarded delegates return their fallbacks.
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ignored) {
			}
			connection = null;
			premap = null;
			alterInterface = null;
		}
	}

	/**
	 * Release savepoint
	 */
	public void releaseSavepoint(Savepoint save) throws SQLException {
		if (connection != null)
			connection.releaseSavepoint(save);
	}

	public void removeAllContents() {
		if (conlist == null)
			return;
		conlist.removeAllElements();
	}

	public void removeContent(DBContent key) {
		if (key == null)
			return;
		if (conlist == null)
			return;
		conlist.remove(key);
	}

	/**
	 * Negative or out-of-range indexes are ignored instead of throwing.
	 */
	public void removeContentAt(int index) {
		if (conlist == null)
			return;
		if (index < 0)
			return;
		if (index >= conlist.size())
			return;
		conlist.removeElementAt(index);
	}

	/**
	 * Rollback changes
	 */
	public void rollback() throws SQLException {
		// The queued contents belong to the work rolled back, so none is written later.
		if (conlist != null)
			conlist.removeAllElements();
		if (connection != null)
			connection.rollback();
	}

	/**
	 * Rollback changes
	 */
	public void rollback(Savepoint save) throws SQLException {
		if (connection != null)
			connection.rollback(save);
	}

	public void setAlterKeyInterface(AlterKeyInterface alterInterface) {
		this.alterInterface = alterInterface;
	}

	/**
	 * Set auto commit
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (connection != null)
			connection.setAutoCommit(autoCommit);
	}

	/**
	 * Set catalog
	 */
	public void setCatalog(String catalog) throws SQLException {
		if (connection != null)
			connection.setCatalog(catalog);
	}

	/**
	 * Client info is kept in the properties that getClientInfo reads.
	 */
	public void setClientInfo(Properties info) throws SQLClientInfoException {
		if (properties == null)
			properties = new Properties();
		properties.putAll(info);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (properties == null)
			properties = new Properties();
		properties.setProperty(name, value);
	}

	public void setCreateTime(long time) {
		createtime = time;
	}

	/**
	 * Set holdability
	 */
	public void setHoldability(int holdability) throws SQLException {
		if (connection != null)
			connection.setHoldability(holdability);
	}

	/**
	 * set logging flag
	 * 
	 * @param log
	 *            Logging flag.
	 */
	public void setLogging(boolean log) {
		logging = log;
	}

	public void setNetworkTimeout(int timeout) throws SQLException {
		this.timeout = timeout;
	}

	public void setNetworkTimeout(Executor executor, int timeout) throws SQLException {
		this.timeout = timeout;
	}

	/**
	 * Set read only
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		if (connection != null)
			connection.setReadOnly(readOnly);
	}

	/**
	 * Set release flag
	 * 
	 * @param release
	 *            If the returning connection to a pool.
	 */
	public void setRelease(boolean release) {
		this.release = release;
	}

	/**
	 * Set returning flag
	 */
	public void setReturning(boolean returning) {
		this.returning = returning;
	}

	/**
	 * Set savepoint
	 */
	public Savepoint setSavepoint() throws SQLException {
		return connection == null ? null : connection.setSavepoint();
	}

	/**
	 * Set savepoint
	 */
	public Savepoint setSavepoint(String name) throws SQLException {
		return connection == null ? null : connection.setSavepoint(name);
	}

	public void setSchema(String schema) throws SQLException {

	}

	/**
	 * Set section
	 * 
	 * @param section
	 *            Section name for loggins
	 */
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Set transaction isolation
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		if (connection != null)
			connection.setTransactionIsolation(level);
	}

	/**
	 * Set type map
	 */
	public void setTypeMap(Map map) throws SQLException {
		if (connection != null)
			connection.setTypeMap(map);
	}

	/**
	 * Convert string
	 * 
	 * @return String String format of object.
	 */
	public String toString() {
		return super.toString() + "[connection=" + connection + ",section=" + section + ","
		        + properties + "]";
	}

	public Object unwrap(Class iface) throws SQLException {

		return null;
	}
}
