package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

/**
 * Writes audit rows into a log table: a fixed block of log columns (dates, user, program, action,
 * sequence number, old flag, branch) followed by the caller's field values. With the new schema
 * enabled, the column names take an s_ prefix.
 */
public class DBLog extends VersionAdapter implements Serializable {
	public static final String DELETE_MODE = "D";
	public static final String UPDATE_MODE = "U";
	/**
	 * Insert is coded "A", not "I". The execute methods compare these codes ignoring case.
	 */
	public static final String INSERT_MODE = "A";

	private Connection conn = null;
	private String userid = null;
	private String branch = null;
	private boolean logging = true;
	/**
	 * Number of fixed log parameters ahead of the field values. It is 8 normally, and 6 when the
	 * two date columns are left to the database default.
	 */
	private int max_fields = 8;
	private int numOfField = max_fields;
	/**
	 * Shift applied to the fixed parameter positions. It is 0 normally and -2 when the dates are
	 * omitted, which moves the user id from position 3 to 1.
	 */
	private int offset = 0;
	/**
	 * When set, any action code is accepted. The old flag then comes from newTransaction, and all
	 * rows of one call share a sequence number.
	 */
	private boolean allowAction = false;
	private boolean newTransaction = false;
	private boolean newSchemas = false;

	/**
	 * The four column lists match the four layouts. Once offset is negative, setSQL drops the two
	 * date columns from all of them.
	 */
	private String new_oldlogfield = "s_logsysdate,s_logeditdate,s_loguserid,s_logprogname," + "s_logaction,s_logseqno,s_logoldflag,";

	private String new_logfield = "s_logsysdate,s_logeditdate,s_loguserid,s_logprogname," + "s_logaction,s_logseqno,s_logoldflag,s_loguserbranch,";

	private String oldlogfield = "logsysdate,logeditdate,loguserid,logprogname," + "logaction,logseqno,logoldflag,";

	private String logfield = "logsysdate,logeditdate,loguserid,logprogname,"
			+ "logaction,logseqno,logoldflag,loguserbranch,";

	// Section for connection settings
	private String section = null;

	public DBLog(RelatableInterface process, Connection _conn, String id) {
		this(process, _conn, id, null, null);
	}

	public DBLog(RelatableInterface process, Connection _conn, String id, String bnhcd) {
		this(process, _conn, id, bnhcd, null);
	}

	/**
	 * Branch is assigned before setUserid, so a branch given as "id@branch" overrides bnhcd.
	 * initialize must run last because it reads section and conn.
	 */
	public DBLog(RelatableInterface process, Connection _conn, String id, String bnhcd, String sect) {
		super(process);
		conn = _conn;
		branch = bnhcd;
		section = sect;
		setUserid(id);
		initialize();
	}

	public DBLog(Connection _conn, String id) {
		this(_conn, id, null, null);
	}

	public DBLog(Connection _conn, String id, String bnhcd) {
		this(_conn, id, bnhcd, null);
	}

	/**
	 * Same order as the constructor taking a process, but no process is passed to the superclass.
	 */
	public DBLog(Connection _conn, String id, String bnhcd, String sect) {
		conn = _conn;
		branch = bnhcd;
		section = sect;
		setUserid(id);
		initialize();
	}

	/**
	 * Binds the fixed parameters except sequence number (6 + offset) and old flag (7 + offset),
	 * which callers set per row. With offset 0 the positions are: 1 sysdate, 2 effdt, 3 user, 4
	 * program, 5 action, 8 branch. With offset -2 the dates are skipped and branch lands at 6.
	 */
	private KnSQL assignParameter(String tabname, String prog, Date effdt, String action, String sql, Timestamp sysdate)
			throws SQLException {
		KnSQL stmt = new KnSQL(this, sql);
		if (offset >= 0) {
			stmt.setParameter(1, sysdate);
			stmt.setParameter(2, effdt);
		}
		stmt.setParameter(3 + offset, userid);
		stmt.setParameter(4 + offset, prog);
		stmt.setParameter(5 + offset, action);
		if (numOfField == max_fields) {
			stmt.setParameter(8 + offset, branch);
		}
		return stmt;
	}

	/**
	 * Needs at least one row, because value[0] is read unconditionally. Every row must have as
	 * many entries as the first, and as many as fieldname when names are given. It never returns
	 * false; a mismatch throws code -2013 or -2014.
	 */
	private boolean checkVariable(String action, String fieldname[], Vector value[]) throws SQLException {
		if (fieldname != null) { // Check field name is okay or not
			if (fieldname.length != value[0].size()) {
				throw new SQLException("Number of fields[" + fieldname.length + "] and values[" + value[0].size()
						+ "] are not equal", "LOG", -2013);
			}
		}
		for (int i = 0; i < value.length; i++) {
			if (value[0].size() != value[i].size()) {
				throw new SQLException("The values at element[" + i + "] not equals to the original", "LOG", -2014);
			}
		}
		return true;
	}

	/**
	 * You must declare DBCounter at last parameter otherwise there are two method's signature are same.
	 * <p>
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Log Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action A=Addition, D=Deletion
	 * @param fieldname Log_Table_Name Column Name
	 * @param value Log Fields Content
	 * @see #execute(String, String, Date, String, String[], Vector[], DBCounter)
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[], Vector value[])
			throws SQLException {
		Timestamp sysdate = getServerTimestamp();
		return execute(tabname, prog, effdt, action, fieldname, value, sysdate);
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Before/After Logs
	 * Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action action code, D is not allowed
	 * @param fieldname Log_Table_Name Column Name
	 * @param beforevalue Before Log Fields Content
	 * @param aftervalue After Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[],
			Vector beforevalue[], Vector aftervalue[]) throws SQLException {
		Timestamp sysdate = getServerTimestamp();
		return execute(tabname, prog, effdt, action, fieldname, beforevalue, aftervalue, sysdate);
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Before/After Logs
	 * Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action action code, D is not allowed
	 * @param fieldname Log_Table_Name Column Name
	 * @param beforevalue Before Log Fields Content
	 * @param aftervalue After Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[],
			Vector beforevalue[], Vector aftervalue[], DBCounter max) throws SQLException {
		Timestamp sysdate = getServerTimestamp();
		return execute(tabname, prog, effdt, action, fieldname, beforevalue, aftervalue, sysdate, max);
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Before/After Logs
	 * Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action action code, D is not allowed
	 * @param fieldname Log_Table_Name Column Name
	 * @param beforevalue Before Log Fields Content
	 * @param aftervalue After Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[],
			Vector beforevalue[], Vector aftervalue[], Timestamp sysdate) throws SQLException {
		return execute(tabname, prog, effdt, action, fieldname, beforevalue, aftervalue, sysdate, null);
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Before/After Logs
	 * Fields...). Before rows get OldFlag 1, after rows get OldFlag 0.
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action action code, D is not allowed
	 * @param fieldname Log_Table_Name Column Name
	 * @param beforevalue Before Log Fields Content
	 * @param aftervalue After Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[],
			Vector beforevalue[], Vector aftervalue[], Timestamp sysdate, DBCounter max) throws SQLException {
		// Before/after logging rejects D in any case. Any other code, including U, is accepted.
		if (action.equalsIgnoreCase(DELETE_MODE)) {
			throw new SQLException("Illegal action \"" + action + "\" operation", "LOG", -2010);
		}
		if (conn == null) {
			throw new SQLException("Null connection", "LOG", -2011);
		}
		// Only the before rows are checked against fieldname, and setSQL sizes the statement from
		// them. The after rows need only match in count.
		boolean result = checkVariable(action, fieldname, beforevalue);
		if (!result) {
			return result;
		}
		if (beforevalue.length != aftervalue.length) {
			throw new SQLException("Number of fields is inequivalent", "LOG", -2012);
		}
		String sql = setSQL(tabname, fieldname, beforevalue);
		KnSQL stmt = assignParameter(tabname, prog, effdt, action, sql, sysdate);
		stmt.setLogging(isLogging());
		// A null counter, or one below zero, is seeded from the table's highest sequence number
		// for effdt plus one. A non-negative counter continues from its value, so callers can
		// share one counter across calls.
		if (max == null) {
			max = new DBCounter();
			max.setCounter(readMaxLogSeqNo(tabname, effdt));
		} else if (max.getCounter() < 0) {
			max.setCounter(readMaxLogSeqNo(tabname, effdt));
		}
		// Before
		int seqno = max.getCounter();
		// The statement is reused, so this flag holds for every before row until it is reset
		// below.
		stmt.setParameter(7 + offset, "1");
		for (int i = 0; i < beforevalue.length; i++) {
			setParameter(stmt, beforevalue[i]);
			stmt.setParameter(6 + offset, max.getCounter());
			stmt.executeUpdate(conn);
			max.increase();
		}
		// After
		stmt.setParameter(7 + offset, "0");
		for (int i = 0; i < aftervalue.length; i++) {
			setParameter(stmt, aftervalue[i]);
			stmt.setParameter(6 + offset, seqno++);
			stmt.executeUpdate(conn);
		}
		return true;
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Log Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action A=0, D=1
	 * @param fieldname Log_Table_Name Column Name
	 * @param value Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[], Vector value[],
			DBCounter max) throws SQLException {
		Timestamp sysdate = getServerTimestamp();
		return execute(tabname, prog, effdt, action, fieldname, value, sysdate, max);
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Log Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action A=0, D=1
	 * @param fieldname Log_Table_Name Column Name
	 * @param value Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[], Vector value[],
			Timestamp sysdate) throws SQLException {
		return execute(tabname, prog, effdt, action, fieldname, value, sysdate, null);
	}

	/**
	 * Insert into Log_Table_Name (LogSysDate, LogEditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo,
	 * Log Fields...) value (SysDate, EditDate, UserId, ProgramID, Action, SeqNo, OldFlag, BranchNo, Log Fields...)
	 *
	 * @param tabname Log_Table_Name
	 * @param prog ProgramID
	 * @param effdt trandate
	 * @param action A=0, D=1
	 * @param fieldname Log_Table_Name Column Name
	 * @param value Log Fields Content
	 */
	public boolean execute(String tabname, String prog, Date effdt, String action, String fieldname[], Vector value[],
			Timestamp sysdate, DBCounter max) throws SQLException {
		// Without allowAction, only A or D (any case) is accepted.
		if (!isAllowAction()) {
			if (!(action.equalsIgnoreCase(INSERT_MODE) || action.equalsIgnoreCase(DELETE_MODE))) {
				throw new SQLException("Illegal action \"" + action + "\" operation", "LOG", -2010);
			}
		}
		if (conn == null) {
			throw new SQLException("Null connection", "LOG", -2011);
		}
		boolean result = checkVariable(action, fieldname, value);
		if (!result) {
			return result;
		}
		String sql = setSQL(tabname, fieldname, value);
		KnSQL stmt = assignParameter(tabname, prog, effdt, action, sql, sysdate);
		stmt.setLogging(isLogging());
		if (max == null) {
			max = new DBCounter();
			max.setCounter(readMaxLogSeqNo(tabname, effdt));
		} else if (max.getCounter() < 0) {
			max.setCounter(readMaxLogSeqNo(tabname, effdt));
		}
		// With allowAction, the old flag is 0 for a new transaction and 1 otherwise. Without it,
		// the flag is 0 for A and 1 for D.
		if (isAllowAction()) {
			if (isNewTransaction()) {
				stmt.setParameter(7 + offset, "0");
			} else {
				stmt.setParameter(7 + offset, "1");
			}
		} else {
			if (action.equalsIgnoreCase(INSERT_MODE)) {
				stmt.setParameter(7 + offset, "0");
			} else {
				stmt.setParameter(7 + offset, "1");
			}
		}
		// Without allowAction each row takes the next sequence number. With it, all rows share the
		// counter's current value and the counter is left unchanged.
		for (int i = 0; i < value.length; i++) {
			stmt.setParameter(6 + offset, max.getCounter());
			setParameter(stmt, value[i]);
			stmt.executeUpdate(conn);
			if (!isAllowAction())
				max.increase();
		}
		return true;
	}

	@Override
	public String fetchVersion() {
		return super.fetchVersion() + DBLog.class + "=$Revision: 1.4 $\n";
	}

	public DBCounter getCounter(String tableName, Date effdt) throws Exception {
		DBCounter counter = new DBCounter();
		counter.setCounter(readMaxLogSeqNo(tableName, effdt));
		return counter;
	}

	/**
	 * Pooled connections come from DBConnection for the section. Otherwise USER, PASSWORD, URL and
	 * DRIVER are read, each prefixed "section_" when section is non-empty (section "LOG" reads
	 * LOG_USER). A missing value throws.
	 */
	public static Connection getNewConnection(String section, boolean isPool) throws Exception {
		if (isPool) {
			return DBConnection.getConnection(section);
		}
		String userName = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_"
				: "") + "USER");
		String passwordString = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section
				+ "_" : "")
				+ "PASSWORD");
		String url = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section
				+ "_" : "")
				+ "URL");
		String classString = (String) GlobalVariable.getVariable((section != null && section.length() > 0 ? section
				+ "_" : "")
				+ "DRIVER");
		if (classString == null) {
			throw new SQLException("Driver name is not specified (" + section + ")");
		}
		if (userName == null) {
			throw new SQLException("User is not specified (" + section + ")");
		}
		if (passwordString == null) {
			throw new SQLException("Password is not defined (" + section + ")");
		}
		if (url == null) {
			throw new SQLException("URL is not specified (" + section + ")");
		}
		Class.forName(classString);
		// The password is kept out of these properties, which are traced and passed to the
		// adapter.
		Properties prop = new Properties();
		prop.put("driver", classString);
		prop.put("user", userName);
		prop.put("url", url);
		Trace.info(prop);
		ConnectionAdapter newConnection = new ConnectionAdapter(DriverManager.getConnection(url, userName,
				passwordString), section, prop);
		newConnection.setRelease(false);
		return newConnection;
	}

	public String getSection() {
		return section;
	}

	/**
	 * Taken from the JVM clock, not from the database server.
	 */
	public Timestamp getServerTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Settings are read under the constructor's section, or else under a ConnectionAdapter's own
	 * section. With no section, the keys are unprefixed.
	 */
	private void initialize() {
		String sect = section;
		if (sect == null && conn != null) {
			if (conn instanceof ConnectionAdapter) {
				sect = ((ConnectionAdapter) conn).getSection();
			}
		}
		Object newerschema = GlobalVariable.getVariable((sect != null && sect.length() > 0 ? sect + "_" : "")
				+ "LOGGING_NEWSCHEMA");
		if (newerschema != null) {
			setNewschema(Boolean.valueOf(newerschema.toString()).booleanValue());
		}
		// DEFAULT_LOGSYSDATE=true
		Object logdate = GlobalVariable.getVariable((sect != null && sect.length() > 0 ? sect + "_" : "")
				+ "DEFAULT_LOGSYSDATE");
		// Only the text true (any case) drops the date columns, making offset -2 and the fixed
		// count 6.
		if (logdate != null && "true".equalsIgnoreCase(logdate.toString())) {
			offset = -2;
			max_fields = 6;
			numOfField = max_fields;
		}
	}

	public boolean isAllowAction() {
		return allowAction;
	}

	public boolean isLogging() {
		return logging;
	}

	public boolean isNewschema() {
		return newSchemas;
	}

	public boolean isNewTransaction() {
		return newTransaction;
	}

	public static void main(String[] args) {
		try {
			String section = null;
			if (args.length > 0) {
				section = args[0];
			}
			String[] field = { "field1", "field2", "field3" };
			Vector[] before = new Vector[1];
			before[0] = new Vector();
			before[0].addElement("A");
			before[0].addElement("B");
			before[0].addElement("C");
			Vector[] after = new Vector[1];
			after[0] = new Vector();
			after[0].addElement("X");
			after[0].addElement("Y");
			after[0].addElement("Z");
			Date effdate = new Date(System.currentTimeMillis());
			Timestamp logdate = new Timestamp(System.currentTimeMillis());
			// A negative counter makes the first execute seed it from the log table.
			DBCounter counter = new DBCounter(-1);
			Connection conn = getNewConnection(section, false);
			DBLog log = new DBLog(conn, "tson");
			log.execute("ltson", "tso001", effdate, "U", field, before, after, logdate, counter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The current SeqNo for the log at that currently date for that particular table + 1 .
	 *
	 * @param tablename
	 * @return int current SeqNo.
	 * @throws SQLException
	 * @see DBCounter
	 */
	public int readMaxLogSeqNo(String tablename, Date date) throws SQLException {
		// An empty table also yields 1: max() returns NULL, getInt reads that as 0, and 0 + 1 is
		// 1.
		int result = 1;
		StringBuffer script = new StringBuffer();
		if (isNewschema()) {
			script.append("select max(s_logseqno) from ");
		} else {
			script.append("select max(logseqno) from ");
		}
		script.append(tablename);
		// A null date takes the maximum over the whole table instead of one edit date.
		if (date != null) {
			if (isNewschema()) {
				script.append(" where s_logeditdate = ?");
			} else {
				script.append(" where logeditdate = ?");
			}
		}
		Trace.debug(this, this.conn + " : " + script);
		PreparedStatement stmt = this.conn.prepareStatement(script.toString());
		try {
			if (date != null) {
				stmt.setDate(1, date);
			}
			// Closing the statement closes its result set as well.
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1) + 1;
			}
		} finally {
			stmt.close();
		}
		return result;
	}

	public void setAllowAction(boolean allowAction) {
		this.allowAction = allowAction;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public void setNewschema(boolean enable) {
		newSchemas = enable;
	}

	public void setNewTransaction(boolean newTransaction) {
		this.newTransaction = newTransaction;
	}

	/**
	 * Field values start right after the fixed parameters, at position 9 normally or 7 when the
	 * dates are omitted.
	 */
	private void setParameter(KnSQL stmt, Vector value) throws SQLException {
		// Log field values follow the fixed log columns
		int param = numOfField + 1;
		int isz = value.size();
		for (int j = 0; j < isz; j++) {
			Object data = value.elementAt(j);
			stmt.setParameter(j + param, data);
		}
	}

	/**
	 * Without field names the column list is left out, so values must follow the table's own
	 * column order. The placeholder count is fields plus fixed parameters; for example, 3 fields
	 * give 11 normally and 9 without dates.
	 */
	private String setSQL(String tabname, String fieldname[], Vector value[]) {
		int numfield = value[0].size();
		// Log dates are left to the database default when offset is negative
		if (offset < 0) {
			new_oldlogfield = "s_loguserid,s_logprogname,s_logaction,s_logseqno,s_logoldflag,";
			new_logfield = "s_loguserid,s_logprogname,s_logaction," + "s_logseqno,s_logoldflag,s_loguserbranch,";
			oldlogfield = "loguserid,logprogname,logaction,logseqno,logoldflag,";
			logfield = "loguserid,logprogname,logaction,logseqno,logoldflag,loguserbranch,";
		}

		String sql = "insert into " + tabname + " ";
		if (fieldname != null && fieldname.length > 0) {
			if (numOfField == max_fields) {
				sql = sql.concat("(" + (isNewschema() ? new_logfield : logfield));
			} else {
				sql = sql.concat("(" + (isNewschema() ? new_oldlogfield : oldlogfield));
			}
			for (int i = 0; i < fieldname.length; i++) {
				sql = sql.concat(fieldname[i].trim() + ",");
			}
			// Drops the trailing comma before closing the column list.
			sql = sql.substring(0, sql.length() - 1).concat(") ");
		}
		sql = sql.concat("values (");
		for (int i = 0; i < numfield + numOfField; i++) {
			sql = sql.concat("?,");
		}
		sql = sql.substring(0, sql.length() - 1).concat(") ");
		return sql;
	}

	/**
	 * An id like "u1@B2" splits at the first @ into user u1 and branch B2. Without an @, the
	 * branch is left unchanged.
	 */
	private void setUserid(String id) {
		userid = id;
		if (id != null) {
			int j = id.indexOf("@");
			if (j > -1) {
				userid = id.substring(0, j);
				branch = id.substring(j + 1);
			}
		}
	}

}
