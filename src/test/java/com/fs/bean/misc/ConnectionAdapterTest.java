/*
 * Tests the connection wrapper given out under the db test configuration. Section U gives an
 * unpooled connection whose committed updates are audited, and the default section gives a pooled
 * one. BeforeClass creates the lms audit table and an emp table through U, and makes target for
 * the trace log. The checks cover lms rows only for committed updates, adapters for statements,
 * prepared statements cached by SQL text, cached statements closed when a pooled connection goes
 * back, and output from the StatementAdapter and Trace mains.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionAdapterTest {

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
		// The trace log read below is written under target.
		new File("target").mkdirs();
		Connection c = DBConnection.getConnection("U");
		c.createStatement().executeUpdate("create table lms(keyid varchar(64), curtime bigint, trxtime bigint, edittime timestamp, owner varchar(30), process varchar(30), contents varchar(4000))");
		c.createStatement().executeUpdate("create table emp(id int, name varchar(20))");
		c.close();
	}

	private static int count(Statement stm, String sql) throws Exception {
		ResultSet rs = stm.executeQuery(sql);
		rs.next();
		// Reads the single value a count query returns.
		return rs.getInt(1);
	}

	/** with STATEMENT_UPDATE_LOGGING each committed update gives one lms row at commit, traced to DBTRACE */
	@Test
	public void updatesAreAuditedOnceOnCommitAndTraced() throws Exception {
		Connection c = DBConnection.getConnection("U");
		c.setAutoCommit(false);
		Statement stm = c.createStatement();
		assertTrue(stm instanceof StatementAdapter);
		stm.executeUpdate("insert into emp values(1,'Ann')");
		c.commit();
		PreparedStatement ps = c.prepareStatement("update emp set name=? where id=?");
		// The same SQL text gives back the very same cached statement.
		assertSame(ps, c.prepareStatement("update emp set name=? where id=?"));
		ps.setString(1, "Bob");
		ps.setInt(2, 1);
		assertEquals(1, ps.executeUpdate());
		c.commit();
		stm.executeUpdate("update emp set name='Zed'");
		c.rollback();
		c.commit();
		// The committed insert and the committed parameter update give one row each; the Zed
		// update is rolled back, and the commit after it adds nothing, so there are 2 rows, one
		// naming update emp.
		assertEquals(2, count(stm, "select count(*) from lms"));
		assertEquals(1, count(stm, "select count(*) from lms where contents like '%update emp%'"));
		ResultSet rs = stm.executeQuery("select name from emp");
		// The result set reports the adapter as its statement, not the driver's statement.
		assertSame(stm, rs.getStatement());
		c.close();
		String trace = new String(Files.readAllBytes(new File("target/db-test-trace.log").toPath()));
		assertTrue(trace.contains("|update emp set name=? where id=?"));
	}

	/** two SQL texts of one hash code each get their own prepared statement */
	@Test
	public void preparedStatementsAreCachedByText() throws Exception {
		Connection c = DBConnection.getConnection("U");
		// "Aa" and "BB" share a hash code, so the cache must tell them apart by text; the second
		// prepare has to run its own SQL and return BB.
		assertEquals("select 'Aa'".hashCode(), "select 'BB'".hashCode());
		c.prepareStatement("select 'Aa'");
		ResultSet rs = c.prepareStatement("select 'BB'").executeQuery();
		rs.next();
		assertEquals("BB", rs.getString(1));
		c.close();
	}

	/** a pooled connection given back closes the statements it cached */
	@Test
	public void releaseClosesCachedStatements() throws Exception {
		Connection c = DBConnection.getConnection();
		PreparedStatement ps = c.prepareStatement("select 1");
		c.close();
		// close hands the connection back to the pool, and that closes the statement it cached.
		assertTrue(ps.isClosed());
	}

	/** getResultSet gives null after an update, as the driver does */
	@Test
	public void noResultSetAfterAnUpdate() throws Exception {
		Connection c = DBConnection.getConnection("U");
		Statement stm = c.createStatement();
		assertFalse(stm.execute("update emp set name = name where id = -1"));
		assertNull(stm.getResultSet());
		c.close();
	}

	/** StatementAdapter and Trace mains */
	@Test
	public void mains() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true));
		try {
			StatementAdapter.main(new String[0]);
			Trace.main(new String[] { "probe-msg" });
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("com.fs.bean.misc.StatementAdapter@"));
		// one console line per level: debug, info, warning, error
		assertEquals(5, buf.toString().split("probe-msg").length);
	}
}
