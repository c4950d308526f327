package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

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

	private static String first(ResultSet rs) throws SQLException {
		return rs.next() ? rs.getString(1) : null;
	}

	/** KnSQL main: named parameters, one of them an array, on the default connection */
	@Test
	public void knsqlMain() throws Exception {
		String out = output(() -> KnSQL.main(new String[0]));
		assertTrue(out, out.contains("PROGID=tfse001") && out.contains("PROGID=tfse002"));
		assertFalse(out, out.contains("tfse004") || out.contains("not found"));
	}

	/** KnQuery main: scrollable result, the third row is read twice */
	@Test
	public void knqueryMain() throws Exception {
		String out = output(() -> KnQuery.main(new String[] { "tprg" }));
		assertEquals(out, 3, out.split("PROGID=tfse004").length);
	}

	/** named and positional parameters, a filter, and lines of a statement without parameters */
	@Test
	public void parametersFiltersAndLines() throws Exception {
		KnSQL sql = new KnSQL("select count(*) from tprg where progid in (?ids) and systems = ?Systems");
		sql.setParameter("ids", new String[] { "tfse001", "tfse003" });
		sql.setParameter("systems", "F");
		assertEquals("2", first(sql.executeQuery(conn)));
		KnSQL pos = new KnSQL("select progtype from tprg where progid = ?");
		pos.setParameter(1, "tfse003");
		assertEquals("X", first(pos.executeQuery(conn)));
		KnSQL lines = new KnSQL("select progid\nfrom tprg");
		lines.addFilter(statement -> " where progtype = 'X'");
		assertEquals("tfse003", first(lines.executeQuery(conn)));
		assertEquals("select progid\nfrom tprg", lines.getSQL());
		KnSQL update = new KnSQL("update tprg set systems = ?s where progid = ?id");
		update.setParameter("s", "");
		update.setParameter("id", "tfse004");
		assertEquals(1, update.executeUpdate(conn));
		assertEquals("tfse004", first(new KnSQL("select progid from tprg where systems is null").executeQuery(conn)));
	}

	/** an enquiry runs through the enquiry bound to it and fills rows */
	@Test
	public void enquiryFillsRows() throws Exception {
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
		EnquiryStatement enquiry = sql;
		assertEquals("[tfse001, tfse002, tfse004]", enquiry.executeEnquiry(conn).toString());
	}
}
