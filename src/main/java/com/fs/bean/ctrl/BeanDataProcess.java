package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.misc.AlterEvent;
import com.fs.bean.misc.AlterKeyInterface;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.QueryConfig;
import com.fs.bean.misc.QueryFactory;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Base for beans that build insert, update, delete and retrieve SQL from the bean schema and its
 * key fields. Every hook here returns 0 or true until a subclass overrides it, and each
 * four-connection overload passes only privateConn on to the single-connection form.
 */
public class BeanDataProcess extends BeanDataControl implements AlterKeyInterface {

	/**
	 * Bean filter listener.
	 */
	private BeanFilterListener listener = null;

	/**
	 * Bean keys.
	 */
	private Map<String, String> keys = new Hashtable<String, String>();

	/**
	 * Transient variables.
	 */
	private transient Map<String, Object> transientVar = null;

	/**
	 * Reuse SQL.
	 */
	private transient Map<String, ExecuteStatement> sqlmap = new Hashtable<String, ExecuteStatement>();

	/**
	 * Query configuration.
	 */
	private transient QueryConfig qryconfig = null;

	private AlterKeyInterface alterInterface = null;

	// CONSTRUCTORS.
	/**
	 * default constructor.
	 */
	public BeanDataProcess() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param relatable
	 */
	public BeanDataProcess(RelatableInterface relatable) {
		super(relatable);
	}

	/**
	 * Get new connection instance with non connection pool approach!
	 * 
	 * @return Connection.
	 */
	public static Connection getNewConnection(String section) throws Exception {
		return getNewConnection(section, false);
	}

	/**
	 * Get new connection instance.
	 * 
	 * @param String
	 *            section
	 * @return Connection.
	 */
	public static Connection getNewConnection(String section, boolean pool) throws Exception {
		// With pool set, the connection comes from DBConnection. Otherwise a new DriverManager
		// connection is opened from global variables.
		if (pool) {
			return DBConnection.getConnection(section);
		}

		String user = null;
		String pswd = null;
		String conn = null;
		String driverClass = null;

		// Variable names are prefixed with the section, e.g. "section_USER".
		user = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "USER");
		pswd = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "PASSWORD");
		conn = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "URL");
		driverClass = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "DRIVER");

		// Checks run in the order driver, user, password, URL. The first missing one raises an
		// SQLException that names the section, which may be printed as "null".
		if (driverClass == null) {
			throw new SQLException("Driver name is not specified (" + section + ")");
		} else if (user == null) {
			throw new SQLException("User is not specified (" + section + ")");
		} else if (pswd == null) {
			throw new SQLException("Password is not defined (" + section + ")");
		} else if (conn == null) {
			throw new SQLException("URL is not specified (" + section + ")");
		}

		// Register driver.
		Class.forName(driverClass);

		// Debug information.
		Properties p = new Properties();
		p.put("driver", driverClass);
		p.put("user", user);
		p.put("url", conn);
		Trace.info(p);

		ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(conn, user, pswd), section, p);

		adapter.setRelease(false);

		return adapter;
	}

	/**
	 * Fetch query by key.
	 * 
	 * @param String
	 *            key.
	 * @return ExecuteStatement instance.
	 */
	ExecuteStatement fetchQuery(String key) {
		if (key == null) {
			return null;
		}

		// The cast holds for entries added through prepareQuery, which stores only KnSQL.
		KnSQL result = (KnSQL) sqlmap.get(key);

		if (result != null) {
			// Callers get the result of clone(), not the entry kept in sqlmap.
			return (KnSQL) result.clone();
		}

		return result;
	}

	/**
	 * Fetch query.
	 * 
	 * @return ExecuteStatement instance.
	 */
	ExecuteStatement fetchQuery(String rootKey, Connection connection, ExecuteStatement sql) {

		String alterKey = GlobalConfig.getDataSource(connection);

		// The lookup key is the root key plus the data source. For root "delete" and data source
		// "oracle" it is "delete.oracle"; with no data source it is plain "delete". The built sql
		// is passed along with it.
		ExecuteStatement result = this.getQueryConfig().getStatement(this.getClass().getName(), alterKey == null ? rootKey : rootKey + "." + alterKey, rootKey, sql);

		// Only a KnSQL carries a dialect, so other statement types are returned unchanged.
		if (result instanceof KnSQL) {
			((KnSQL) result).setDialect(alterKey);
		}

		return result;
	}

	/**
	 * Fetch query from sql pool.
	 * 
	 * @param String
	 *            clazz.
	 * @param String
	 *            datasource.
	 * @param String
	 *            action.
	 * @return ExecuteStatement instance.
	 */
	ExecuteStatement fetchQuery(String clazz, String datasource, String action) {
		// Same key format as prepareQuery, so entries registered there are found here. For
		// example, "a.B", "ORACLE" and "Insert" give "a.B.oracle.insert"; a null data source gives
		// "a.B..insert".
		String key = clazz + "." + (datasource == null ? "" : datasource.toLowerCase()) + "." + (action == null ? "" : action.toLowerCase());

		ExecuteStatement result = fetchQuery(key);

		// When nothing is registered for a specific data source, or for none, the GENERAL entry is
		// tried. There is no retry when the data source is already GENERAL.
		if (result == null && !GlobalConfig.GENERAL.equals(datasource)) {
			result = fetchQuery(clazz + "." + GlobalConfig.GENERAL + "." + (action == null ? "" : action.toLowerCase()));
		}

		return result;
	}

	/**
	 * get a new ExecuteStatementInterface instance.
	 */
	ExecuteStatement getExecuteStatementInterface(Class clazz, String section, Connection connection) throws Exception {

		String rootKey = clazz.getName() + "." + section;
		String alterKey = GlobalConfig.getDataSource(connection);

		// A statement registered through prepareQuery takes precedence over anything the
		// QueryFactory would produce.
		ExecuteStatement result = fetchQuery(clazz.getName(), alterKey, section);

		if (result != null) {
			return result;
		}

		QueryFactory factory = new QueryFactory(this);

		result = factory.getExecuteStatementInterface(alterKey == null ? rootKey : rootKey + "." + alterKey, rootKey);

		if (result instanceof KnSQL) {
			((KnSQL) result).setDialect(alterKey);
		}

		return result;
	}

	/**
	 * Add a new field into the bean schema.
	 * 
	 * @param BeanField
	 *            field.
	 */
	protected void addSchema(BeanField field) {
		meta.addField(field);
	}

	protected void addSchema(String field, int type) {
		meta.addField(field, type);
	}

	protected void addSchema(String field, int type, boolean calField) {
		meta.addField(field, type, calField);
	}

	protected void addSchema(String field, int type, String label) {
		meta.addField(field, type, label);
	}

	protected void addSchema(String field, int type, String label, boolean calField) {
		meta.addField(field, type, label, calField);
	}

	/**
	 * Add a new field into the bean schema, registering it as a key field when requested.
	 */
	protected void addSchema(String field, int type, String label, boolean calField, boolean keyField) {
		// The name is registered as a key before the field is added to the schema.
		if (keyField) {
			setKeyField(field);
		}
		meta.addField(field, type, label, calField, keyField);
	}

	/**
	 * Override this method to customize your collect process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int collect(Connection conn) throws Exception {
		return 0;
	}

	/**
	 * Create prepared statement for a KnSQL.
	 * 
	 * @param ExecuteStatement
	 *            sql, String action.
	 * @return ExecuteStatement.
	 */
	protected ExecuteStatement createStatement(ExecuteStatement sql, String action) throws Exception {
		if (sql == null) {
			return sql;
		}

		// The shared transient map is overwritten on every call. A null action is stored as the
		// string "null".
		getTransient().put("beandata", this);
		getTransient().put("action", "" + action);

		sql.createStatement(getTransient());

		return sql;
	}

	/**
	 * Override this method to customize your delete process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int delete(Connection conn) throws Exception {
		return 0;
	}

	/**
	 * Release while instance destroyed.
	 */
	@Override
	protected void finalize() throws Throwable {
		listener = null;
		meta = null;
		keys = null;
		transientVar = null;
		sqlmap = null;
		qryconfig = null;
		super.finalize();
	}

	/**
	 * Fire filter listener.
	 * 
	 * @param Object
	 *            source, String ids.
	 * @return String.
	 */
	protected String fireFilter(Object source, String ids) {
		if (source == null) {
			return "";
		}

		// The default adapter is fetched lazily, only once a non-null source needs filtering.
		if (listener == null) {
			listener = BeanFilterAdapter.getInstance();
		}

		return listener.filterBean(new BeanEvent(source, ids));
	}

	/**
	 * Get query configuration.
	 */
	protected QueryConfig getDefaultQueryConfig() {
		// The configuration file name is the class name followed by ".xml".
		return new QueryConfig(this.getClassName() + ".xml");
	}

	/**
	 * Override this method to customize your insert process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int insert(Connection conn) throws Exception {
		return 0;
	}

	/**
	 * Test is a cal field or not?
	 * 
	 * @return boolean.
	 * @param String
	 *            fieldName
	 */
	protected boolean isCalField(String fieldName) {
		// Any lookup failure counts as "not calculated", so such a field still takes part in
		// generated SQL.
		try {
			return meta.isCalField(fieldName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Override this method to customize your process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int process(Connection conn, String action) throws Exception {
		return 0;
	}

	/**
	 * Override this method to customize your retrieve process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int retrieve(Connection conn) throws Exception {
		return 0;
	}

	/**
	 * Override this method to customize your update process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int update(Connection conn) throws Exception {
		return 0;
	}

	/**
	 * Override this method to customize your delete validation process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return boolean.
	 */
	protected boolean validateDelete(Connection conn) throws Exception {
		return true;
	}

	/**
	 * Override this method to customize your insert validation process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return boolean.
	 */
	protected boolean validateInsert(Connection conn) throws Exception {
		return true;
	}

	/**
	 * Override this method to customize your update validation process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return boolean.
	 */
	protected boolean validateUpdate(Connection conn) throws Exception {
		return true;
	}

	/**
	 * Override this method to customize your verify process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return int.
	 */
	protected int verify(Connection conn) throws Exception {
		return 0;
	}

	/**
	 * A delegate set through setAlterKeyInterface decides first. Without one the key is returned
	 * unchanged.
	 */
	public String alterKey(AlterEvent event) {
		if (event == null) {
			return null;
		}

		if (this.getAlterKeyInterface() != null) {
			return this.getAlterKeyInterface().alterKey(event);
		}

		return alterKey(event.getKey(), event.getDialect());
	}

	public String alterKey(String key, String dialect) {
		// When no delegate is set, the field name is used as the column name as it stands.
		if (this.getAlterKeyInterface() != null) {
			return this.getAlterKeyInterface().alterKey(new AlterEvent(key, dialect));
		}

		return key;
	}

	/**
	 * Clear resources.
	 */
	@Override
	public void clear() {
		// After this, keys is empty, so generated where clauses stay empty until key fields are
		// set again.
		super.clear();
		meta.clear();
		keys.clear();
		sqlmap.clear();
		listener = null;
		transientVar = null;
		qryconfig = null;
	}

	/**
	 * Close result set with statement.
	 */
	public void close(ResultSet rs) {
		// The statement is closed first. If getStatement or its close throws, the result set is
		// closed directly and the method returns. Every close failure is ignored.
		if (rs != null) {
			try {
				Statement stm = rs.getStatement();
				if (stm != null) {
					stm.close();
				}
			} catch (Throwable ignore) {
				try {
					rs.close();
				} catch (Throwable in) {
				}

				return;
			}

			try {
				rs.close();
			} catch (Throwable in) {
			}
		}
	}

	/**
	 * Override this method to customize your collect process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int collect(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.collect(privateConn);
	}

	public ExecuteStatement createQuery(Connection connection) throws Exception {

		String dialect = GlobalConfig.getDataSource(connection);

		StringBuffer buf = new StringBuffer();
		// With no key fields the where text stays empty and the query has no filter.
		String c = " where ";

		// Key order comes from the Hashtable and is not fixed. With keys id (null) and code (set),
		// the result is " where id is null and code=?code".
		for (Iterator<String> it = keys().keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key != null && !key.trim().equals("")) {
				buf.append(c);

				Object param = this.getMember(key);

				String alterkey = alterKey(key, dialect);

				// A null key value becomes "is null" rather than a placeholder, because "=" never
				// matches a null.
				if (param == null) {
					buf.append(alterkey + " is null");
				} else {
					// "?name" is a named placeholder, matched by name to a setParameter call.
					buf.append(alterkey + "=?" + key);
				}

				c = " and ";
			}
		}

		return this.createQuery(connection, "*", buf.toString());
	}

	public ExecuteStatement createQuery(Connection connection, String cols) throws Exception {
		return createQuery(connection, cols, null);
	}

	public ExecuteStatement createQuery(Connection connection, String cols, String where) throws Exception {
		return createQuery("query", connection, cols, where);
	}

	public ExecuteStatement createQuery(String section, Connection connection) throws Exception {
		return createQuery(section, connection, "*");
	}

	public ExecuteStatement createQuery(String section, Connection connection, String cols) throws Exception {
		return createQuery(section, connection, cols, null);
	}

	public ExecuteStatement createQuery(String section, Connection connection, String cols, String where) throws Exception {

		ResultSetMetaData met = this.getMetaData();

		// When a prepared or factory statement exists, cols and where are ignored. Only parameters
		// for the non-calculated columns are bound.
		ExecuteStatement sql = getExecuteStatementInterface(this.getClass(), section, connection);

		if (sql != null) {

			for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {

				String colname = met.getColumnName(i + 1);
				String label = met.getColumnLabel(i + 1);

				// A non-blank column label that differs from the name is used instead of the name.
				// Every column loop in this class applies the same rule.
				if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
					colname = label;
				}

				if (!isCalField(colname)) {
					sql.setParameter(colname, this.getMember(colname));
				}
			}

			return createStatement(sql, section);
		}

		String dialect = GlobalConfig.getDataSource(connection);

		String c = "";
		sql = new KnSQL(this);
		sql.append("select ");

		// Caller-supplied columns are appended verbatim, but every non-calculated column is still
		// bound as a parameter.
		if (cols != null && cols.trim().length() > 0) {
			sql.append(cols);

			for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {

				String colname = met.getColumnName(i + 1);
				String label = met.getColumnLabel(i + 1);

				if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
					colname = label;
				}

				if (!isCalField(colname)) {
					sql.setParameter(colname, this.getMember(colname));
				}
			}
		} else {
			// With no explicit columns, non-calculated columns are listed by their altered names.
			// An empty schema falls back to "*".
			if (met != null && met.getColumnCount() > 0) {
				for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {

					String colname = met.getColumnName(i + 1);
					String label = met.getColumnLabel(i + 1);

					if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
						colname = label;
					}

					if (!isCalField(colname)) {
						String alterkey = alterKey(colname, dialect);
						sql.append(c);
						sql.append(alterkey);

						c = ",";
						sql.setParameter(colname, this.getMember(colname));
					}
				}
			} else {
				sql.append("*");
			}
		}

		sql.append(" from ");
		sql.append(this.getTable());
		sql.append(where == null ? "" : where);

		// The query configuration may replace the built SQL under the section key before the
		// statement is created.
		return createStatement(fetchQuery(section, connection, sql), section);
	}

	public ExecuteStatement createQueryForCollect(Connection connection) throws Exception {
		return createQuery("collect", connection);
	}

	public ExecuteStatement createQueryForDelete(Connection connection) throws Exception {
		return createQueryForDelete("delete", connection);
	}

	/**
	 * Create the query of deleting record for the current bean.
	 * 
	 * @param Connection
	 *            connection.
	 * @return ExecuteStatement.
	 */
	public ExecuteStatement createQueryForDelete(String section, Connection connection) throws Exception {
		ExecuteStatement sql = getExecuteStatementInterface(this.getClass(), section, connection);

		if (sql != null) {

			ResultSetMetaData met = this.getMetaData();

			for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {

				String colname = met.getColumnName(i + 1);
				String label = met.getColumnLabel(i + 1);

				if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
					colname = label;
				}

				if (!isCalField(colname)) {
					sql.setParameter(colname, this.getMember(colname));
				}
			}

			return createStatement(sql, section);
		}

		String dialect = GlobalConfig.getDataSource(connection);

		// With no key fields no where clause is appended, and the statement covers every row of
		// the table.
		String c = " where ";

		sql = new KnSQL(this);
		sql.append("delete from ");
		sql.append(this.getTable());

		for (Iterator<String> it = keys().keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key != null && !key.trim().equals("")) {
				sql.append(c);

				Object param = this.getMember(key);

				String alterkey = alterKey(key, dialect);

				if (param == null) {
					sql.append(alterkey + " is null");
				} else {
					sql.append(alterkey + "=?" + key);
					sql.setParameter(key, param);
				}

				c = " and ";
			}
		}

		return createStatement(fetchQuery(section, connection, sql), section);
	}

	public ExecuteStatement createQueryForInsert(Connection connection) throws Exception {
		return createQueryForInsert("insert", connection);
	}

	/**
	 * Create the query of inserting record for the current bean.
	 * 
	 * @param Connection
	 *            connection.
	 * @return ExecuteStatement.
	 */
	public ExecuteStatement createQueryForInsert(String section, Connection connection) throws Exception {
		ResultSetMetaData met = this.getMetaData();

		ExecuteStatement sql = getExecuteStatementInterface(this.getClass(), section, connection);

		if (sql != null) {

			for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {

				String colname = met.getColumnName(i + 1);
				String label = met.getColumnLabel(i + 1);

				if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
					colname = label;
				}

				if (!isCalField(colname)) {
					sql.setParameter(colname, this.getMember(colname));
				}
			}

			return createStatement(sql, section);
		}

		String dialect = GlobalConfig.getDataSource(connection);

		String c = "";

		sql = new KnSQL(this);
		sql.append("insert into ");
		sql.append(this.getTable());
		sql.append("(");

		// This pass and the values pass must skip the same columns in the same order so that names
		// and placeholders line up. Columns a, b (calculated) and c give "(a,c) values(?a,?c)".
		for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {
			String colname = met.getColumnName(i + 1);
			String label = met.getColumnLabel(i + 1);

			if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
				colname = label;
			}

			if (!isCalField(colname)) {
				sql.append(c);
				sql.append(alterKey(colname, dialect));
				c = ",";
			}
		}

		sql.append(") values(");

		c = "";

		for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {
			String colname = met.getColumnName(i + 1);
			String label = met.getColumnLabel(i + 1);

			if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
				colname = label;
			}

			if (!isCalField(colname)) {
				sql.append(c);
				sql.append("?" + colname);
				sql.setParameter(colname, this.getMember(colname));
				c = ",";
			}
		}

		sql.append(")");

		return createStatement(fetchQuery(section, connection, sql), section);
	}

	public ExecuteStatement createQueryForRetrieve(Connection connection) throws Exception {

		String dialect = GlobalConfig.getDataSource(connection);

		StringBuffer buf = new StringBuffer();
		String c = " where ";

		for (Iterator<String> it = keys().keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key != null && !key.trim().equals("")) {
				buf.append(c);

				Object param = this.getMember(key);

				String alterkey = alterKey(key, dialect);

				if (param == null) {
					buf.append(alterkey + " is null");
				} else {
					buf.append(alterkey + "=?" + key);
				}

				c = " and ";
			}
		}

		return this.createQuery("retrieve", connection, "*", buf.toString());
	}

	public ExecuteStatement createQueryForUpdate(Connection connection) throws Exception {
		return this.createQueryForUpdate(connection, true);
	}

	public ExecuteStatement createQueryForUpdate(Connection connection, boolean dropNullColumn) throws Exception {
		return createQueryForUpdate("update", connection, dropNullColumn);
	}

	/**
	 * Create the query of saving record for the current bean.
	 * 
	 * @param Connection
	 *            connection.
	 * @return ExecuteStatement.
	 */
	public ExecuteStatement createQueryForUpdate(String section, Connection connection, boolean dropNullColumn) throws Exception {
		ExecuteStatement sql = getExecuteStatementInterface(this.getClass(), section, connection);

		if (sql != null) {

			ResultSetMetaData met = this.getMetaData();

			for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {

				String colname = met.getColumnName(i + 1);
				String label = met.getColumnLabel(i + 1);

				if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
					colname = label;
				}

				if (!isCalField(colname)) {
					sql.setParameter(colname, this.getMember(colname));
				}
			}

			return createStatement(sql, section);
		}

		String dialect = GlobalConfig.getDataSource(connection);

		String c = "";

		sql = new KnSQL(this);
		sql.append("update ");
		sql.append(this.getTable());
		sql.append(" set ");

		// Set-clause candidates are the bean's data keys, minus key fields and calculated fields.
		// Data keys are lower-case, key field names are kept as given, so they match ignoring case.
		for (Enumeration<String> ken = datahat.keys(); ken.hasMoreElements();) {
			String key = ken.nextElement();
			if (key != null && !key.trim().equals("") && !keys().keySet().stream().anyMatch(key::equalsIgnoreCase)) {
				if (isCalField(key)) {
					continue;
				}

				String alterkey = alterKey(key, dialect);

				Object param = this.getMember(key);

				// When dropNullColumn is true (the one-argument form's default), null members are
				// left out and those columns keep their stored values. When false, nulls are
				// written.
				if (dropNullColumn && param == null) {
					continue;
				}

				sql.append(c);
				sql.append(alterkey + "=?" + key);
				sql.setParameter(key, param);

				c = ", ";
			}
		}

		// The where clause follows the same key rules as delete: null keys become "is null".
		c = " where ";

		for (Iterator<String> it = keys().keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key != null && !key.trim().equals("")) {
				sql.append(c);

				Object param = this.getMember(key);

				String alterkey = alterKey(key, dialect);

				if (param == null) {
					sql.append(alterkey + " is null");
				} else {
					sql.append(alterkey + "=?" + key);
					sql.setParameter(key, param);
				}

				c = " and ";
			}
		}

		return createStatement(fetchQuery(section, connection, sql), section);
	}

	/**
	 * Override this method to customize your delete process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int delete(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.delete(privateConn);
	}

	public void destroy(int completedStatus) throws Exception {
	}

	public int execute(Connection connection) throws Exception {
		return 0;
	}

	public int execute(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.execute(privateConn);
	}

	/**
	 * Fetch resource from a result set.
	 */
	public void fetchResult(ResultSet rs) throws SQLException {
	}

	/**
	 * Get fields from column entries.
	 */
	public String[] fetchSchema(Vector<Object> field_value) throws SQLException {
		return fetchSchema(field_value, false);
	}

	/**
	 * Get fields from column entries.
	 */
	public String[] fetchSchema(Vector<Object> field_val, boolean isCal) throws SQLException {
		Vector<Object> field_name = new Vector<Object>();

		// This local variable shadows the meta field; both refer to the same schema through
		// getMetaData.
		ResultSetMetaData meta = this.getMetaData();

		for (int i = 0, isz = meta.getColumnCount(); i < isz; i++) {
			String colname = meta.getColumnName(i + 1);
			String label = meta.getColumnLabel(i + 1);

			if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
				colname = label;
			}

			// Calculated fields are left out unless isCal is true.
			if (!isCal && isCalField(colname)) {
				continue;
			}

			int coltype = meta.getColumnType(i + 1);

			if (colname != null) {
				field_name.addElement(colname);

				// Values are appended to the caller's vector in step with the names. Positions
				// match only if the vector starts empty. A null vector collects names only.
				if (field_val != null) {
					try {
						switch (coltype) {
						// LONGVARBINARY and LONGVARCHAR both become bytes, BLOB becomes a stream,
						// CLOB becomes a reader. Unlisted types fall back to a string.
						case Types.BIT:
							field_val.addElement(new Boolean(this.getBoolean(colname)));
							break;

						case Types.TINYINT:
						case Types.SMALLINT:
						case Types.INTEGER:
							field_val.addElement(new Integer(this.getInt(colname)));
							break;

						case Types.BIGINT:
							field_val.addElement(new Long(this.getLong(colname)));
							break;

						case Types.REAL:
						case Types.FLOAT:
							field_val.addElement(new Float(this.getFloat(colname)));
							break;

						case Types.DOUBLE:
							field_val.addElement(new Double(this.getDouble(colname)));
							break;

						case Types.DATE:
							field_val.addElement(this.getDate(colname));
							break;

						case Types.TIME:
							field_val.addElement(this.getTime(colname));
							break;

						case Types.TIMESTAMP:
							field_val.addElement(this.getTimestamp(colname));
							break;

						case Types.NUMERIC:
						case Types.DECIMAL:
							field_val.addElement(this.getBigDecimal(colname));
							break;

						case Types.LONGVARBINARY:
						case Types.LONGVARCHAR:
							field_val.addElement(stringToBytes(this.getString(colname)));
							break;

						case Types.BLOB:
							field_val.addElement(stringToStream(this.getString(colname)));
							break;

						case Types.CHAR:
						case Types.VARCHAR:
							field_val.addElement(this.getString(colname));
							break;

						case Types.CLOB:
							field_val.addElement(stringToReader(this.getString(colname)));
							break;

						default:
							field_val.addElement(this.getString(colname));
							break;
						}
					} catch (ClassCastException e) {
						e.printStackTrace();
						throw new SQLException("'" + colname + "' can not cast to expect data type [" + coltype + "]", colname, -2005);
					} catch (Exception e) {
						e.printStackTrace();
						throw new SQLException("'" + colname + "' is unrecognized [" + coltype + "]", colname, -2006);
					}
				}
			}
		}

		// Names come back in schema column order.
		String[] result = new String[field_name.size()];
		field_name.toArray(result);

		return result;
	}

	@Override
	public String fetchVersion() {
		// Appends this class's revision to the parent's version text.
		return super.fetchVersion() + BeanDataProcess.class + "=$Revision: 1.0 $\n";
	}

	public AlterKeyInterface getAlterKeyInterface() {
		return this.alterInterface;
	}

	public BeanFieldInterface getMeta(int col) {
		return meta.getColumn(col);
	}

	public BeanFieldInterface getMeta(String colname) {
		return meta.getColumn(colname);
	}

	@Override
	public ResultSetMetaData getMetaData() {
		return meta;
	}

	public QueryConfig getQueryConfig() {
		// Without a set configuration, a new default is built on every call and is not stored.
		if (qryconfig == null) {
			return this.getDefaultQueryConfig();
		}

		return qryconfig;
	}

	public Map<String, Object> getTransient() {
		// Created on first use and kept until clear() or finalize.
		if (transientVar == null) {
			transientVar = new HashMap<String, Object>();
		}

		return transientVar;
	}

	/**
	 * Find a field is exist or not?
	 * 
	 * @return boolean.
	 * @param String
	 *            fieldName
	 */
	public boolean hasSchema(String fieldName) {
		return meta.hasField(fieldName);
	}

	/**
	 * Override this method to customize your insert process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int insert(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.insert(privateConn);
	}

	public Map<String, String> keys() {
		return keys;
	}

	public ExecuteStatement prepareQuery(String datasource, String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), datasource, action, sql);
	}

	public ExecuteStatement prepareQuery(String datasource, String action, String sql) {
		return prepareQuery(this.getClass().getName(), datasource, action, sql);
	}

	public ExecuteStatement prepareQuery(String clazz, String datasource, String action, KnSQL sql) {
		// A null class name defaults to this bean's class.
		if (clazz == null) {
			clazz = this.getClass().getName();
		}

		String key = clazz + "." + (datasource == null ? "" : datasource.toLowerCase()) + "." + (action == null ? "" : action.toLowerCase());

		ExecuteStatement result = sqlmap.get(key);

		// The first registration for a key wins. Later calls return the cached statement and
		// ignore their sql argument.
		if (result != null) {
			return result;
		}

		// The caller's KnSQL object itself is stored, after its dialect and relatable are set. A
		// null sql is not cached and null is returned.
		if (sql != null) {
			sql.setDialect(datasource);
			sql.setRelatable(this);
			sqlmap.put(key, sql);
		}

		return sql;
	}

	public ExecuteStatement prepareQuery(String clazz, String datasource, String action, String sql) {
		// A new KnSQL is built even when the key is already cached; in that case it is discarded.
		return prepareQuery(clazz, datasource, action, new KnSQL(sql));
	}

	public ExecuteStatement prepareQueryForDB2(String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.DB2, action, sql);
	}

	public ExecuteStatement prepareQueryForDB2(String action, String sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.DB2, action, sql);
	}

	public ExecuteStatement prepareQueryForGeneral(String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.GENERAL, action, sql);
	}

	public ExecuteStatement prepareQueryForGeneral(String action, String sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.GENERAL, action, sql);
	}

	public ExecuteStatement prepareQueryForInformix(String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.INFORMIX, action, sql);
	}

	public ExecuteStatement prepareQueryForInformix(String action, String sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.INFORMIX, action, sql);
	}

	public ExecuteStatement prepareQueryForMySQL(String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.MYSQL, action, sql);
	}

	public ExecuteStatement prepareQueryForMySQL(String action, String sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.MYSQL, action, sql);
	}

	public ExecuteStatement prepareQueryForOracle(String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.ORACLE, action, sql);
	}

	public ExecuteStatement prepareQueryForOracle(String action, String sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.ORACLE, action, sql);
	}

	public ExecuteStatement prepareQueryForSQLServer(String action, KnSQL sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.SQLSERVER, action, sql);
	}

	public ExecuteStatement prepareQueryForSQLServer(String action, String sql) {
		return prepareQuery(this.getClass().getName(), GlobalConfig.SQLSERVER, action, sql);
	}

	/**
	 * Override this method to customize your process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int process(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar, String action) throws Exception {
		return this.process(privateConn, action);
	}

	public void removeAlls() {
	}

	public void removeKeyField(String fieldName) {
		if (fieldName == null) {
			return;
		}

		keys.remove(fieldName);
	}

	public void removeKeyFields() {
		// keys is set to null by finalize.
		if (keys == null) {
			return;
		}

		keys.clear();
	}

	/**
	 * Override this method to customize your retrieve process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int retrieve(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.retrieve(privateConn);
	}

	public void setAllCalFields(boolean isCal) {
		try {
			meta.setAllCalFields(isCal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAllKeyFields(boolean iskey) {

		try {
			meta.setAllKeyFields(iskey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAlterKeyInterface(AlterKeyInterface alterKeyInt) {
		// Refusing self keeps alterKey from delegating to itself endlessly.
		if (this == alterKeyInt) {
			return;
		}

		this.alterInterface = alterKeyInt;
	}

	/**
	 * Set a field to be a cal field or not?
	 */
	public void setCalField(String fieldName, boolean isCal) {
		try {
			meta.setCalField(fieldName, isCal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set these fields to be cal fields or not?
	 * 
	 * @return void.
	 * @param String
	 *            [] fieldNames, boolean isCal
	 */
	public void setCalFields(boolean isCal, String[] fieldNames) {

		if (fieldNames != null) {
			for (String name : fieldNames) {
				if (name != null && name.trim().length() > 0) {
					setCalField(name, isCal);
				}
			}
		}
	}

	public void setFilter(BeanFilterListener filter) {
		listener = filter;
	}

	public void setKeyField(String fieldName) {

		if (fieldName == null) {
			return;
		}

		// Re-registering an existing name still leaves a single entry.
		keys.remove(fieldName);
		keys.put(fieldName, fieldName);
	}

	public void setKeyFields(String[] fieldNames) {
		if (fieldNames != null) {
			for (String name : fieldNames) {
				if (name != null && name.trim().length() > 0) {
					setKeyField(name);
				}
			}
		}
	}

	public void setQueryConfig(QueryConfig queryConfig) {
		this.qryconfig = queryConfig;
	}

	/**
	 * Override this method to customize your update process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int update(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.update(privateConn);
	}

	/**
	 * Override this method to customize your validation process.
	 * 
	 * @param connection
	 *            the database connection.
	 * @return boolean.
	 */
	public boolean validate(Connection conn) throws Exception {
		return true;
	}

	public boolean validate(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.validate(privateConn);
	}

	/**
	 * Override this method to customize your delete validation process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return boolean.
	 */
	public boolean validateDelete(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.validateDelete(privateConn);
	}

	/**
	 * Override this method to customize your insert validation process.
	 * 
	 * @param connection
	 *            private connection.
	 * @param center
	 *            connection.
	 * @param global
	 *            connection.
	 * @param transientVar
	 *            a transient map.
	 * @return boolean.
	 */
	public boolean validateInsert(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.validateInsert(privateConn);
	}

	/**
	 * Override this method to customize your update validation process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return boolean.
	 */
	public boolean validateUpdate(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.validateUpdate(privateConn);
	}

	/**
	 * Override this method to customize your verify process.
	 * 
	 * @param privateConnection
	 *            the database connection.
	 * @param transientVar
	 *            a transient map.
	 * @return int.
	 */
	public int verify(Connection privateConn, Connection centerConn, Connection globalConn, Map<String, Object> transientVar) throws Exception {
		return this.verify(privateConn);
	}

}
