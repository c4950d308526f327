/*
 * Creates table tas in the configured H2 database with the shipped script, then runs BeanTable's
 * main with no arguments and checks both its printed counts and the row it leaves in tas.
 * NON_KEYWORDS=VALUE lets H2 accept value as a column name, and DB_CLOSE_DELAY=-1 keeps the
 * in-memory database for the later connection.
 */
package com.fs.bean.ctrl;

import static org.junit.Assert.*;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.setup.BeanSetup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class BeanTableTest {

	@BeforeClass
	public static void settings() {
		System.setProperty("global.config", "src/test/resources/beans/global_config.xml");
		// the shipped script creates table tas in the configured database
		BeanSetup.main(new String[] { "-d", "org.h2.Driver", "-url", "jdbc:h2:mem:beans;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE",
				"-u", "sa", "-p", "", "-f", "conf/tas.sql" });
	}

	/** main deletes, inserts, updates and retrieves one row of tas by its key */
	@Test
	public void mainWorksTableTas() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			BeanTable.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buf.toString();
		// Delete matches 0 rows in the freshly created table; insert, update and retrieve each
		// touch the one row.
		for (String line : new String[] { "delete effected 0 rows.", "insert effected 1 rows.", "update effected 1 rows.",
				"retrieve effected 1 rows." })
			assertTrue(text, text.contains(line));
		Connection conn = DBConnection.getConnection();
		ResultSet rs = conn.createStatement().executeQuery("select bond, value from tas where mktid='TOUCH' and share='BT'");
		assertTrue(rs.next());
		assertEquals("TOS", rs.getString(1));
		assertEquals(55000, rs.getInt(2));
		conn.close();
	}
}
