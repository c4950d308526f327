/*
 * Tests the database loggers and the DBLog and DBContentLogger entry points on the database that
 * section "U" of the test global config opens. settings creates the five log tables once for the
 * class and keeps that connection open, so the two main-method tests can read what the programs
 * wrote through the same section. loggersCloseTheirStatements wraps a raw H2 connection in a
 * dynamic proxy that records every statement the loggers create, then counts them and checks that
 * each was closed.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBLogTest {
	private static Connection conn;

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
		// Static so the tables made here stay reachable, and the main runs below are given "U" so
		// they write into this same database.
		conn = DBConnection.getConnection("U");
		conn.createStatement().executeUpdate("create table ltson(logsysdate timestamp, logeditdate date, loguserid varchar(20), logprogname varchar(20), logaction char(1), logseqno int, logoldflag char(1), loguserbranch varchar(10), field1 varchar(10), field2 varchar(10), field3 varchar(10))");
		conn.createStatement().executeUpdate("create table lms(keyid varchar(64), curtime bigint, trxtime bigint, edittime timestamp, owner varchar(30), process varchar(30), contents varchar(4000))");
		// A create-as-select copies the column layout of lms; lms is still empty here, so lcon
		// starts with no rows.
		conn.createStatement().executeUpdate("create table lcon as select * from lms");
		conn.createStatement().executeUpdate("create table ltlog as select * from ltson");
		conn.createStatement().executeUpdate("create table ladm(keyid varchar(64), curtime bigint, trxtime bigint, edittime timestamp, owner varchar(30), process varchar(30), action varchar(10), seqno int, contents varchar(4000))");
	}

	/** a connection that keeps each statement it makes */
	private static Connection keeping(final Connection connection, final List<Statement> made) {
		// The handler forwards each call to the real connection and records any returned
		// Statement; PreparedStatement and CallableStatement extend Statement, so they are
		// recorded too.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			Object result = method.invoke(connection, args);
			if (result instanceof Statement) made.add((Statement) result);
			return result;
		});
	}

	/** the loggers and DBLog close every statement they run */
	@Test
	public void loggersCloseTheirStatements() throws Exception {
		Connection raw = DriverManager.getConnection("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "");
		List<Statement> made = new ArrayList<Statement>();
		Connection c = keeping(raw, made);
		DBAuditLogger audit = new DBAuditLogger();
		audit.setContent("audit");
		// With no table name set, the audit logger still writes one row, and execute returns that
		// update count.
		assertEquals(1, audit.execute(c));
		DBContentLogger content = new DBContentLogger();
		content.setTableName("lcon");
		content.setContent("content");
		assertEquals(1, content.execute(c));
		// One Vector per logged row, its elements in the same order as the three field names
		// passed to execute.
		Vector[] rows = { new Vector() };
		rows[0].addElement("Q");
		rows[0].addElement("R");
		rows[0].addElement("S");
		new DBLog(c, "tson").execute("ltlog", "tso002", new Date(System.currentTimeMillis()), "A", new String[] { "field1", "field2", "field3" }, rows, new DBCounter(-1));
		// The count is exact: one statement from each logger and two from DBLog, so any extra
		// statement a logger makes, even a closed one, fails here.
		assertEquals(4, made.size());
		// isClosed is asked of the driver's own statements, because the proxy wraps only the
		// connection.
		for (Statement stm : made) assertTrue(stm.isClosed());
		raw.close();
	}

	/** DBLog main: a before row (old flag 1) and an after row (0), the next sequence number each run */
	@Test
	public void dblogMain() throws Exception {
		// Two runs, so the second must take the next sequence number after the first.
		DBLog.main(new String[] { "U" });
		DBLog.main(new String[] { "U" });
		// Ordering by seqno, then old flag, fixes the string: sequence 1, flag 0, field1 X gives
		// "10X", and its before row with flag 1 gives "11A".
		ResultSet rs = conn.createStatement().executeQuery("select logseqno, logoldflag, field1 from ltson order by logseqno, logoldflag");
		StringBuilder rows = new StringBuilder();
		while (rs.next()) rows.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getString(3)).append(' ');
		assertEquals("10X 11A 20X 21A ", rows.toString());
	}

	/** DBContentLogger main with -ms: one row into lms */
	@Test
	public void contentLoggerMain() throws Exception {
		// -ms selects the lms table, and "U" the section to write through.
		DBContentLogger.main(new String[] { "-ms", "U" });
		ResultSet rs = conn.createStatement().executeQuery("select owner, process, contents from lms");
		assertTrue(rs.next());
		assertEquals("tso tso001 select * from tuser", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		// Exactly one row is expected, so the program must insert only once.
		assertFalse(rs.next());
	}
}
