/*
 * Exercises KnSQL, KnQuery and KnEnquiry on tables made through section "U": tprg holds four
 * programs, three of type E and one X, all with systems F, and tdoc holds text and binary values.
 * One static connection is opened before the tests and closed after them, and several tests update
 * tprg rows in place, so later queries see those changes. The main-method tests capture standard
 * output with output and look for the printed rows in it.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class KnSQLTest {
	private static Connection conn;

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
		conn = DBConnection.getConnection("U");
		conn.createStatement().executeUpdate("create table tprg(progtype varchar(2), progid varchar(20), systems varchar(2))");
		conn.createStatement().executeUpdate("insert into tprg values('E','tfse001','F'),('E','tfse002','F'),('E','tfse004','F'),('X','tfse003','F')");
		conn.createStatement().executeUpdate("create table tdoc(id int, text varchar(4000), data varbinary(4000))");
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	/**
	 * Swaps System.out for an autoflushing buffer and restores it in finally, so the console comes
	 * back even if run throws.
	 */
	private static String output(Runnable run) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Returns the first column of the first row, or null on an empty result; the result set is
	 * left open.
	 */
	private static String first(ResultSet rs) throws SQLException {
		return rs.next() ? rs.getString(1) : null;
	}

	/** KnSQL main: named parameters, one of them an array, on the default connection */
	@Test
	public void knsqlMain() throws Exception {
		// No arguments: main uses the default connection and its own statement and parameters.
		String out = output(() -> KnSQL.main(new String[0]));
		// Passing out as the message shows the captured text when the check fails.
		assertTrue(out, out.contains("PROGID=tfse001") && out.contains("PROGID=tfse002"));
		assertFalse(out, out.contains("tfse004") || out.contains("not found"));
	}

	/** KnQuery main: scrollable result, the third row is read twice */
	@Test
	public void knqueryMain() throws Exception {
		String out = output(() -> KnQuery.main(new String[] { "tprg" }));
		// Three pieces from split mean the text occurs twice with output between and after,
		// matching the third row being read twice.
		assertEquals(out, 3, out.split("PROGID=tfse004").length);
	}

	/** named and positional parameters, a filter, and lines of a statement without parameters */
	@Test
	public void parametersFiltersAndLines() throws Exception {
		// The parameter is set as systems while the text says ?Systems, so this asserts that names
		// match regardless of case; the array expands into the in list, and tfse001 and tfse003
		// both have systems F, giving a count of 2.
		KnSQL sql = new KnSQL("select count(*) from tprg where progid in (?ids) and systems = ?Systems");
		sql.setParameter("ids", new String[] { "tfse001", "tfse003" });
		sql.setParameter("systems", "F");
		assertEquals("2", first(sql.executeQuery(conn)));
		// A plain ? takes a 1-based position.
		KnSQL pos = new KnSQL("select progtype from tprg where progid = ?");
		pos.setParameter(1, "tfse003");
		assertEquals("X", first(pos.executeQuery(conn)));
		KnSQL lines = new KnSQL("select progid\nfrom tprg");
		// The filter's text is added only when the statement runs, since getSQL below still
		// returns the text without it.
		lines.addFilter(statement -> " where progtype = 'X'");
		assertEquals("tfse003", first(lines.executeQuery(conn)));
		assertEquals("select progid\nfrom tprg", lines.getSQL());
		KnSQL update = new KnSQL("update tprg set systems = ?s where progid = ?id");
		// An empty string is stored as SQL null, as the is-null query below proves by finding
		// tfse004.
		update.setParameter("s", "");
		update.setParameter("id", "tfse004");
		assertEquals(1, update.executeUpdate(conn));
		assertEquals("tfse004", first(new KnSQL("select progid from tprg where systems is null").executeQuery(conn)));
	}

	/** a reader parameter is stored whole, line breaks included */
	@Test
	public void readerParameterKeepsLineBreaks() throws Exception {
		KnSQL sql = new KnSQL("insert into tdoc(id, text) values(?id, ?text)");
		sql.setParameter("id", 1);
		// Both \n and \r\n must come back exactly, so the reader's text is passed on unchanged.
		sql.setParameter("text", new StringReader("first\nsecond\r\nthird"));
		assertEquals(1, sql.executeUpdate(conn));
		assertEquals("first\nsecond\r\nthird", first(new KnSQL("select text from tdoc where id = 1").executeQuery(conn)));
	}

	/** a stream parameter is stored as its bytes, line breaks and all, also past its buffer */
	@Test
	public void streamParameterIsStoredWhole() throws Exception {
		byte[] data = new byte[100];
		// Every third byte, from index 0, is a line feed, and the rest are 200 + i cut to a byte,
		// so i = 1 gives 201, stored as -55.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 3 == 0 ? '\n' : 200 + i);
		KnSQL sql = new KnSQL("insert into tdoc(id, data) values(?id, ?data)");
		sql.setParameter("id", 2);
		sql.setParameter("data", new ByteArrayInputStream(data));
		assertEquals(1, sql.executeUpdate(conn));
		ResultSet rs = new KnSQL("select data from tdoc where id = 2").executeQuery(conn);
		rs.next();
		assertTrue(Arrays.equals(data, rs.getBytes(1)));
		// The same KnSQL runs again with new values, so it must rebind both parameters.
		sql.setParameter("id", 3);
		// A 16-byte buffer is smaller than the 100 bytes, so the parameter must keep reading after
		// the first buffer fill.
		sql.setParameter("data", new BufferedInputStream(new ByteArrayInputStream(data), 16));
		assertEquals(1, sql.executeUpdate(conn));
		rs = new KnSQL("select data from tdoc where id = 3").executeQuery(conn);
		rs.next();
		assertTrue(Arrays.equals(data, rs.getBytes(1)));
	}

	/** an update prepares, runs and closes its statement; compiled with autoclose it prepares again */
	@Test
	public void updatesCloseTheirStatements() throws Exception {
		final PreparedStatement[] made = new PreparedStatement[1];
		// The subclass keeps the statement each update prepares, so its closed state can be
		// checked afterwards.
		KnSQL update = new KnSQL("update tprg set systems = ?s where progid = ?id") {
			protected PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
				return made[0] = super.createPreparedStatement(connection);
			}
		};
		update.setParameter("s", "F");
		update.setParameter("id", "tfse001");
		assertEquals(1, update.executeUpdate(conn));
		assertTrue(made[0].isClosed());
		// With compile and autoclose set, two updates in a row must each succeed, so the second
		// cannot reuse the statement the first closed.
		update.setCompile(true);
		update.setAutoClosed(true);
		assertEquals(1, update.executeUpdate(conn));
		assertEquals(1, update.executeUpdate(conn));
	}

	/** dropping a compiled statement's clone leaves the original working */
	@Test
	public void droppedCloneLeavesTheOriginalWorking() throws Throwable {
		Connection raw = DriverManager.getConnection("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "");
		// a driver's own statement, and one the adapter caches by its text
		for (Connection connection : new Connection[] { raw, conn }) {
			// Built fresh on each pass, so each connection prepares its own compiled statement.
			KnSQL sql = new KnSQL("select progid from tprg where progid = ?id");
			sql.setCompile(true);
			sql.setParameter("id", "tfse002");
			assertEquals("tfse002", first(sql.executeQuery(connection)));
			KnSQL copy = (KnSQL) sql.clone();
			assertEquals("tfse002", first(copy.executeQuery(connection)));
			// finalize is called by hand to release the clone at once; the original must still run
			// after it.
			copy.finalize();
			assertEquals("tfse002", first(sql.executeQuery(connection)));
		}
		raw.close();
	}

	/** the SQL text of toXML and of an audit record is escaped */
	@Test
	public void sqlTextIsEscapedInXml() throws Exception {
		KnSQL sql = new KnSQL("select * from tprg where systems < ?s");
		sql.setParameter("s", "F&G");
		// The less-than sign in the text becomes &lt; and the ampersand in the parameter value
		// becomes &amp;.
		assertEquals("<sql><stm>select * from tprg where systems &lt; ?s</stm><param name=\"s\" value=\"F&amp;G\"/></sql>", sql.toXML());
		assertEquals("<sql><stm>delete from t where a &lt; 1</stm></sql>", new StatementAdapter(conn, null).composeContent("delete from t where a < 1"));
	}

	/** an enquiry runs through the enquiry bound to it and fills rows */
	@Test
	public void enquiryFillsRows() throws Exception {
		// The bound enquiry runs the outer statement itself, so executeEnquiry on sql hands its
		// work to the bound object.
		final KnEnquiry sql = new KnEnquiry("select progid from tprg where progtype = ?type order by progid");
		sql.setParameter("type", "E");
		sql.bind(new KnEnquiry() {
			public Collection executeEnquiry(Connection connection) throws Exception {
				Collection rows = new ArrayList();
				ResultSet rs = sql.executeQuery(connection);
				while (rs.next()) rows.add(rs.getString(1));
				return rows;
			}
		});
		// Calling through the EnquiryStatement type checks that KnEnquiry implements it and that
		// the interface call reaches the bound enquiry.
		EnquiryStatement enquiry = sql;
		// Programs of type E ordered by progid; tfse003 is of type X and is left out.
		assertEquals("[tfse001, tfse002, tfse004]", enquiry.executeEnquiry(conn).toString());
	}

	/** a compiled statement cleared and given the same text again runs on the adapter that cached it */
	@Test
	public void clearedStatementRunsAgainOnTheAdapter() throws Exception {
		KnSQL sql = new KnSQL("select progid from tprg where progid = ?id");
		sql.setCompile(true);
		sql.setParameter("id", "tfse002");
		assertEquals("tfse002", first(sql.executeQuery(conn)));
		// Clearing and appending the same text keeps the parameter and must still run on the
		// adapter that cached the compiled form.
		sql.clear();
		sql.append("select progid from tprg where progid = ?id");
		sql.setParameter("id", "tfse001");
		assertEquals("tfse001", first(sql.executeQuery(conn)));
	}
}
