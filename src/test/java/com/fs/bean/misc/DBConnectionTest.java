package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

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

	/** a manager without properties, user or password opens a connection */
	@Test
	public void managerWithoutUserOrPassword() throws Exception {
		ConnectionManager manager = new ConnectionManager("jdbc:h2:mem:nouser", null, null, "org.h2.Driver", "N");
		ConnectionAdapter c = (ConnectionAdapter) manager.createConnection();
		assertFalse(c.isClosed());
		assertNull(c.getProperties().getProperty("user"));
		c.setRelease(false);
		c.close();
	}

	/** with VALIDATE_CONNECTION a closed connection fails the probe, however young */
	@Test
	public void closedConnectionFailsValidation() throws Exception {
		ConnectionPool pool = new ConnectionPool(null, 1, 100, 1);
		ConnectionFactory factory = new ConnectionFactory(new ConnectionManager("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "", "org.h2.Driver", null), pool, true, Connection.TRANSACTION_READ_COMMITTED);
		Connection raw = DriverManager.getConnection("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "");
		ConnectionAdapter c = new ConnectionAdapter(raw, "", new Properties());
		assertTrue(factory.validateObject(c));
		raw.close();
		assertFalse(factory.validateObject(c));
	}

	/** a pooled connection that fails validation at a borrow is closed, a new one is lent */
	@Test
	public void invalidPooledConnectionIsDestroyed() throws Exception {
		ConnectionPool pool = new ConnectionPool(null, 1, 100, 1);
		pool.setSection("Q");
		new ConnectionFactory(new ConnectionManager("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "", "org.h2.Driver", "Q"), pool, true, Connection.TRANSACTION_READ_COMMITTED);
		pool.addObject();
		ConnectionAdapter idle = (ConnectionAdapter) pool.iterator().next();
		for (int i = 0; i < DBConnection.MAX_EXECUTION; i++) idle.increaseQueryCounter();
		ConnectionAdapter lent = (ConnectionAdapter) pool.getConnection();
		assertNotSame(idle, lent);
		assertFalse(lent.isClosed());
		assertTrue(idle.isClosed());
		lent.setRelease(false);
		lent.close();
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
