/*
 * Tests BeanSetup, which runs a SQL script file statement by statement, on a named H2 memory
 * database that lives as long as the JVM. run writes a script to a temporary file, passes driver,
 * URL, user, password and file to main, and returns what it printed; count opens a fresh
 * connection for each check and closes it again. Each test uses its own table, t1, t2 or t3.
 */
package com.fs.bean.setup;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class BeanSetupTest {
	private static final String URL = "jdbc:h2:mem:setup;DB_CLOSE_DELAY=-1";

	private static String run(String script) throws Exception {
		File file = File.createTempFile("setup", ".sql");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(script);
		writer.close();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// An empty string after -p gives the empty password the database expects.
			BeanSetup.main(new String[] { "-d", "org.h2.Driver", "-url", URL, "-u", "sa", "-p", "", "-f", file.getPath() });
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Reads the first column of the first row and closes its connection; the data stays because of
	 * DB_CLOSE_DELAY=-1.
	 */
	private static int count(String sql) throws Exception {
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		ResultSet rs = conn.createStatement().executeQuery(sql);
		rs.next();
		int result = rs.getInt(1);
		conn.close();
		return result;
	}

	/** statements run one by one, across lines; an error inside #skip ... #unskip is passed over */
	@Test
	public void mainRunsScript() throws Exception {
		// The insert into a missing table sits between #skip and #unskip, so its error is passed
		// over and the script goes on.
		String out = run("create table t1(a int);\n#skip\ninsert into nosuch values(1);\n#unskip\n"
				+ "insert into t1 values(1);\ninsert into t1\n  values(2);\n");
		// Each statement is echoed before its count; creating a table reports 0 transactions.
		assertTrue(out, out.contains("create table t1(a int); \nexecute 0 transactions."));
		// The line break inside the split insert becomes one space before the two leading spaces,
		// giving three spaces before values.
		assertTrue(out, out.contains("insert into t1   values(2); \nexecute 1 transactions."));
		// Two rows: the inserts of 1 and 2, and nothing from the skipped insert.
		assertEquals(2, count("select count(*) from t1"));
	}

	/** a connection set on the bean is closed by the run; the next run opens one of its own */
	@Test
	public void runsTwiceAfterAConnectionIsSet() throws Exception {
		File file = File.createTempFile("setup", ".sql");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		// if not exists lets the second run pass the create, so each run adds one row and two runs
		// leave 2.
		writer.write("create table if not exists t3(a int);\ninsert into t3 values(1);\n");
		writer.close();
		BeanSetup setup = new BeanSetup();
		setup.setDriver("org.h2.Driver");
		setup.setUrl(URL);
		setup.setUser("sa");
		setup.setPassword("");
		setup.setFilename(file.getPath());
		// This connection is closed by the first run, so the second run must open one of its own.
		setup.setConnection(DriverManager.getConnection(URL, "sa", ""));
		assertTrue(setup.execute());
		assertTrue(setup.execute());
		assertEquals(2, count("select count(*) from t3"));
	}

	/** an error outside #skip stops the script */
	@Test
	public void errorStopsScript() throws Exception {
		// The first statement fails outside #skip, so the create never runs.
		run("insert into nosuch values(1);\ncreate table t2(a int);\n");
		// H2 stores the unquoted name in upper case, hence T2.
		assertEquals(0, count("select count(*) from information_schema.tables where table_name='T2'"));
	}
}
