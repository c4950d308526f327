/*
 * Runs a SQL script file against a JDBC connection, one statement at a time, in auto-commit mode.
 * Non-blank lines are joined with spaces until a line holding a semicolon, and the joined text is
 * then run through executeUpdate. Lines containing "#" are dropped, and "#skip" and "#unskip"
 * switch whether a failed statement is printed and passed over or rethrown. The connection comes
 * from setConnection or, if none is set, is opened through DriverManager from the driver, URL,
 * user and password properties, which main fills from command-line flags.
 */
package com.fs.bean.setup;

import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is the setup bean to execute script file on target connection
 */
public class BeanSetup extends VersionAdapter implements
        Serializable {
	/**
	 * The database name
	 */
	private String database;
	/**
	 * The connection driver
	 */
	private String driver;
	/**
	 * The connection URL
	 */
	private String url;
	/**
	 * The connection user
	 */
	private String user;
	/**
	 * The connection password
	 */
	private String password;
	private String filename;
	/**
	 * The target connection
	 */
	private Connection connection;

	/**
	 * Execute script file line by line
	 * 
	 * @return boolean
	 */
	public boolean execute() throws Exception {
		// Uses the connection set on this bean if there is one, otherwise a newly opened one.
		return execute(getConnection());
	}

	/**
	 * Execute script file line by line
	 * 
	 * @return boolean
	 */
	public boolean execute(Connection connection) throws Exception {
		if (connection == null)
			throw new SQLException("Connection is undefined");
		connection.setAutoCommit(true);
		Statement stm = connection.createStatement();
		StringBuffer buf = null;
		boolean skipError = false;
		// The file is read with the platform default charset.
		FileInputStream fin = new FileInputStream(getFilename());
		BufferedReader br = new BufferedReader(new InputStreamReader(fin));
		String line = br.readLine();
		while (line != null) {
			// check skip / unskip directives
			if (line.trim().equalsIgnoreCase("#skip"))
				skipError = true;
			// These directive lines also contain "#", so the comment check below drops them after
			// the flag is set.
			if (line.trim().equalsIgnoreCase("#unskip"))
				skipError = false;

			// skip comment lines
			if (line.indexOf("#") >= 0) {
				line = br.readLine();
				continue;
			}
			// Each kept line is followed by a space, so a statement split over lines still has its
			// tokens separated.
			if (!line.trim().equals("")) {
				if (buf == null)
					buf = new StringBuffer();
				buf.append(line);
				buf.append(" ");
			}
			// The statement runs at the first line containing ";". Any text after the semicolon on
			// that line goes into the same statement, and the semicolon itself is sent to the
			// driver.
			if (line.indexOf(";") >= 0) {
				try {
					// execute the collected statement
					System.out.println(buf);
					int rows = stm.executeUpdate(buf.toString());
					System.out.println("execute " + rows + " transactions.");
				} catch (Exception ex) {
					// With "#skip" active, the failure is printed and the next statement starts
					// fresh. Otherwise the exception escapes, and the reader and connection are
					// left open.
					if (!skipError)
						throw ex;
					ex.printStackTrace();
				}
				// The buffer resets after each executed or skipped statement. Text left without a
				// closing semicolon at end of file is never run.
				buf = new StringBuffer();
			}
			line = br.readLine();
		}
		br.close();
		connection.close();
		// a closed connection set here is not handed out again: the next run opens its own
		if (connection == this.connection)
			this.connection = null;
		return true;
	}

	/**
	 * Fetch the version control
	 * 
	 * @return <code>String</code>
	 */
	public String fetchVersion() {
		return super.fetchVersion()
				+ BeanSetup.class
				+ "="
				+ "$Revision: 1.1 $"
				+ "\n";
	}

	/**
	 * Get target connection
	 */
	public Connection getConnection() throws Exception {
		if (connection != null)
			return connection;
		return getPrivateConnection();
	}

	public String getDatabase() {
		return database;
	}

	public String getDriver() {
		return driver;
	}

	public String getFilename() {
		return filename;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Get target connection
	 */
	protected Connection getPrivateConnection() throws Exception {
		// Loading the driver class lets older drivers register themselves with DriverManager
		// before the connection is requested.
		Class.forName(getDriver());
		return DriverManager.getConnection(getUrl(), getUser(), getPassword());
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				BeanSetup setup = new BeanSetup();
				// scan parameters
				int isz = args.length;
				// A flag takes the next argument as its value. That value is then also scanned as
				// a possible flag. "-d", "-url", "-u" and "-p" are matched ignoring case, while
				// "-f" is case-sensitive. A flag given with no value leaves its property null.
				for (int i = 0; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-d")) {
						if (args.length > i + 1)
							setup.setDriver(args[i + 1]);
					} else if (para.equalsIgnoreCase("-url")) {
						if (args.length > i + 1)
							setup.setUrl(args[i + 1]);
					} else if (para.equalsIgnoreCase("-u")) {
						if (args.length > i + 1)
							setup.setUser(args[i + 1]);
					} else if (para.equalsIgnoreCase("-p")) {
						if (args.length > i + 1)
							setup.setPassword(args[i + 1]);
					} else if (para.equals("-f")) {
						if (args.length > i + 1)
							setup.setFilename(args[i + 1]);
					} else if (para.equals("-?") || para.equals("-h")) {
						usage();
						System.exit(0);
					}
				}
				// Runs only after all arguments are scanned. With no arguments, nothing happens.
				setup.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Set target connection
	 * 
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setDatabase(String newDatabase) {
		database = newDatabase;
	}

	public void setDriver(String newDriver) {
		driver = newDriver;
	}

	public void setFilename(String newFilename) {
		filename = newFilename;
	}

	public void setPassword(String newPassword) {
		password = newPassword;
	}

	public void setUrl(String newUrl) {
		url = newUrl;
	}

	public void setUser(String newUser) {
		user = newUser;
	}

	/**
	 * Display usage
	 */
	public static void usage() {
		System.out.println("usage: " + BeanSetup.class);
		System.out.println("\t-d driver");
		System.out.println("\t-url URL");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-f script file");
	}
}
