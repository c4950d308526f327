/*
 * Drives the SchemaTable and TemporaryTable command-line mains against the H2MY connection
 * section. It checks both the DDL they print and the table left in the database. run captures a
 * main's output, and columns counts a table's columns through a fresh connection.
 */
package com.fs.bean.ctrl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** H2 in MySQL mode: the connection's URL names the mysql dialect, which both programs handle */
public class SchemaTableTest {

	@BeforeClass
	public static void settings() {
		// Must be set before the first main reads the configuration.
		System.setProperty("global.config", "src/test/resources/beans/global_config.xml");
	}

	private static String run(Runnable main) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush, and one stream for out and err, so every line either main prints ends up in
		// the string the asserts search.
		PrintStream print = new PrintStream(buf, true);
		System.setOut(print);
		System.setErr(print);
		try {
			main.run();
		} finally {
			// Restored in finally, so a main that throws still leaves later tests printing to the
			// console.
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	private static int columns(String table) throws Exception {
		Connection conn = BeanData.getNewConnection("H2MY");
		ResultSet rs = conn.createStatement().executeQuery(
				"select count(*) from information_schema.columns where table_name='" + table + "'");
		rs.next();
		int result = rs.getInt(1);
		conn.close();
		return result;
	}

	/** -action create makes the table of all 17 field types, -action drop drops it */
	@Test
	public void schemaTableCreatesAndDrops() throws Exception {
		String out = run(() -> SchemaTable.main(new String[] { "-ms", "H2MY", "-t", "st1", "-action", "create" }));
		assertTrue(out, out.contains("CREATE TABLE st1 (\n\tF1 BIGINT(10) ,"));
		assertEquals(17, columns("ST1"));
		out = run(() -> SchemaTable.main(new String[] { "-ms", "H2MY", "-t", "st1", "-action", "drop" }));
		// The absence of "ERROR CODE" in the output is how the test sees that the drop went
		// through.
		assertFalse(out, out.contains("ERROR CODE"));
		assertEquals(0, columns("ST1"));
	}

	/** without -a the temporary table is created and dropped again */
	@Test
	public void temporaryTableCreatesAndDrops() throws Exception {
		String out = run(() -> TemporaryTable.main(new String[] { "-ms", "H2MY", "-t", "tt1" }));
		assertTrue(out, out.contains("CREATE TEMPORARY TABLE IF NOT EXISTS tt1 ("));
		assertTrue(out, out.contains("DROP TABLE IF EXISTS tt1"));
		assertFalse(out, out.contains("ERROR CODE"));
	}
}
