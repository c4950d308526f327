package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Random;

/**
 * Bean class that logs content records into a database table
 */
public class DBContentLogger extends DBContent {
	public static Random random = new Random(System.currentTimeMillis());
	
	public Timestamp edittime = null;

	public String owner = null;

	public String process = null;

	public String content = null;

	public long trxtime = 0;

	public String keyid = null;

	/**
	 * This name is placed into the SQL text, not bound as a parameter, so it must be a plain table
	 * name.
	 */
	private String tablename = "lms";

	private boolean logging = true;

	private int seqno = 0;

	/**
	 * Default constructor, with default table name "lms"
	 */
	public DBContentLogger() {
		this("lms");
	}

	/**
	 * Constructor with "tablename"
	 * @param tablename name of table in database that used to save log data
	 */
	public DBContentLogger(String tablename) {
		setTableName(tablename);
	}

	/**
	 * Key for each insert, built from current time and a random number
	 * @return key unique key for each transaction
	 */
	public String createKey() {
		// The key is the current millis, a dash, then the absolute value of a random long.
		return System.currentTimeMillis() + "-" + Math.abs(random.nextLong());
	}

	/**
	 * Insert data into database
	 * @param connection Connection
	 * @return int Records inserted
	 * @exception SQLException
	 */
	public int execute(Connection connection) throws SQLException {
		return insert(connection);
	}

	/**
	 * Get content
	 * @return String Content to be logged
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Though this message is to be logged in table does not have key, random number is given here
	 * @return key key for logged message. It can be random number
	 */
	public String getKey() {
		// With no key set, each call makes a fresh key, so two calls return different keys.
		return keyid == null ? createKey() : keyid;
	}

	/**
	 * Get connection by section label database
	 * @return  SQLConnection
	 */
	public static Connection getNewConnection(String section) throws Exception {
		// A null or empty section reads the unprefixed keys; "X" reads "X_USER" and so on.
		String user = (String)GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "USER");
		String password = (String)GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "PASSWORD");
		String url = (String)GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "URL");
		String driver = (String)GlobalVariable.getVariable((section != null && section.length() > 0 ? section + "_" : "") + "DRIVER");

		if (driver == null)
			throw new SQLException("Driver name is not specified (" + section + ")");

		if (user == null)
			throw new SQLException("User is not specified (" + section + ")");

		// The password must be configured, even as an empty string, or this throws.
		if (password == null)
			throw new SQLException("Password is not defined (" + section + ")");

		if (url == null)
			throw new SQLException("URL is not specified (" + section + ")");
		
		Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Get owner label
	 * @return owner Label for owner of process
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Get program name that generates logging
	 * @return process Program name that generates logging
	 */
	public String getProcess() {
		return process;
	}

	/**
	 * Get sequence number for this logging
	 * @return seqno Sequence number
	 */
	public int getSeqno() {
		return seqno;
	}

	/**
	 * Get table name owned by database connection
	 */
	public String getTableName() {
		return tablename;
	}

	/**
	 * Logging time stamp
	 * @return time Logging time stamp
	 */
	public long getTime() {
		return trxtime;
	}

	/**
	 * Insert log into database
	 * @param connection database connection
	 * @return int number of row inserted
	 * @exception SQLException
	 */
	public int insert(Connection connection) throws SQLException {
		return insert(connection, System.currentTimeMillis());
	}

	/**
	 * Insert log into database
	 * @param connection Database connection
	 * @param curtime Current time in millis
	 * @return number of row inserted
	 * @exception SQLException
	 */
	public int insert(Connection connection, long curtime) throws SQLException {
		// A null connection inserts nothing and returns 0.
		if (connection == null)
			return 0;

		Timestamp timestamp = new Timestamp(curtime);

		// Insert log in database
		StringBuffer sql = new StringBuffer("insert into " + getTableName() + " ");
		sql.append("(keyid,curtime,trxtime,edittime,owner,process,contents) values(?,?,?,?,?,?,?)");

		PreparedStatement ps = connection.prepareStatement(sql.toString());
		try {
			ps.setString(1, getKey()); // keyid
			// curtime is the insert time. trxtime (column 3) is whatever setTime() stored, 0 by
			// default.
			ps.setLong(2, curtime); // curtime
			ps.setLong(3, getTime()); // transaction time
			ps.setTimestamp(4, timestamp); // edittime
			ps.setString(5, getOwner());
			ps.setString(6, getProcess());
			ps.setString(7, getContent());

			// Execute insertion
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * This logging is allowed to be logged to database?
	 * @return boolean False will not be logged
	 */
	public boolean isLogging() {
		return logging;
	}

	/**
	 * Test method
	 */
	public static void main(String arg[]) {
		try {
			String driver = "com.mysql.jdbc.Driver";
			String user = "root";
			String password = "root";
			String url = "jdbc:mysql://127.0.0.1:3306/refdb";

			String section = null;

			// The options are -u, -p, -d, -url and -ms, each taking the next argument. A later
			// repeat overrides an earlier one, and a flag given last with no value is ignored.
			int isz = arg.length;
			for (int i = 0; i < isz; i++) {
				String para = arg[i];
				if (para.equalsIgnoreCase("-u")) {
					if (arg.length > i + 1)
						user = arg[i + 1];
				}
				else if (para.equalsIgnoreCase("-p")) {
					if (arg.length > i + 1)
						password = arg[i + 1];
				}
				else if (para.equalsIgnoreCase("-d")) {
					if (arg.length > i + 1)
						driver = arg[i + 1];
				}
				else if (para.equalsIgnoreCase("-url")) {
					if (arg.length > i + 1)
						url = arg[i + 1];
				}
				else if (para.equalsIgnoreCase("-ms")) {
					if (arg.length > i + 1)
						section = arg[i + 1];
				}
			}

			Connection connection = null;
			// With -ms, connection settings come from the section config and -u, -p, -d and -url
			// are not used.
			if (section != null) {
				long st1 = System.currentTimeMillis();
				connection = getNewConnection(section);
				long st2 = System.currentTimeMillis();
				System.out.println("create connection respose time : " + (st2 - st1) + " msecs.");
			}
			else {
				// Load driver
				Class.forName(driver);
				long st1 = System.currentTimeMillis();
				connection = DriverManager.getConnection(url, user, password);
				long st2 = System.currentTimeMillis();
				System.out.println("create connection respose time : " + (st2 - st1) + " msecs.");
			}

			DBContentLogger log = new DBContentLogger();
			log.setOwner("tso");
			log.setProcess("tso001");
			log.setContent("select * from tuser");
			log.execute(connection);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (ex instanceof SQLException)
				System.out.println("ERROR CODE : " + ((SQLException)ex).getErrorCode());
		}
	}

	/**
	 * Set content
	 * @param content Content to be logged
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Set primary key
	 */
	public void setKey(String key) {
		
		this.keyid = key;
	}

	/**
	 * Set if logging is allowable
	 * @param log Specific logging allowable operation happen to database
	 */
	public void setLogging(boolean log) {
		logging = log;
	}

	/**
	 * Set owner label
	 * @param owner New owner label name
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Set process that owned this logging
	 * @param process New process label name
	 */
	public void setProcess(String process) {
		this.process = process;
	}

	/**
	 * Set sequence number for this transaction
	 */
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}

	/**
	 * Set table name of database transaction
	 */
	public void setTableName(String tablename) {
		this.tablename = tablename;
	}

	/**
	 * Set time stamp of this log
	 */
	public void setTime(long time) {
		trxtime = time;
	}
}
