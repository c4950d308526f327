package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBConnectionTest {

	@BeforeClass
	public static void settings() {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
	}

	/** the default pool holds 2: a third borrower gets the one another thread closes meanwhile */
	@Test
	public void pooledConnectionIsReturnedOnCloseToAWaitingBorrower() throws Exception {
		final Connection c1 = DBConnection.getConnection();
		Connection c2 = DBConnection.getConnection();
		assertEquals("", ((ConnectionAdapter) c1).getSection());
		// VALIDATE_CONNECTION probes each borrowed connection and leaves it auto-commit
		assertTrue(c2.getAutoCommit());
		new Thread() {
			public void run() {
				try { Thread.sleep(150); c1.close(); } catch (Exception ex) { }
			}
		}.start();
		Connection c3 = DBConnection.getConnection();
		assertNotNull(c3);
		assertFalse(c3.isClosed());
		c2.close();
		c3.close();
	}

	/** a section without MAXCONNECTION gives a new connection; closing it closes it */
	@Test
	public void unpooledSectionConnection() throws Exception {
		ConnectionAdapter c = (ConnectionAdapter) DBConnection.getConnection("U");
		assertEquals("U", c.getSection());
		assertEquals("sa", c.getProperties().getProperty("user"));
		c.close();
		for (int i = 0; i < 50 && !c.isClosed(); i++) Thread.sleep(20);
		assertTrue(c.isClosed());
	}

	/** Z_FREEZING="true" refuses the section */
	@Test
	public void frozenSectionIsRefused() throws Exception {
		try {
			DBConnection.getConnection("Z");
			fail("frozen");
		} catch (SQLException ex) {
			assertEquals("DBPOOL", ex.getSQLState());
		}
	}

	/** a section's own DB_TIMEOUT (text) ages its idle connections */
	@Test
	public void expireUsesTheSectionTimeout() throws Exception {
		ConnectionAdapter idle = (ConnectionAdapter) DBConnection.iterator("P").next();
		long created = idle.getCreateTime();
		DBConnection.expire("P");
		assertEquals(created - 1000, idle.getCreateTime());
	}
}
