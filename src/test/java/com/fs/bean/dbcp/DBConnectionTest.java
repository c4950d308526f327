package com.fs.bean.dbcp;

import static org.junit.Assert.*;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBConnectionTest {

	@BeforeClass
	public static void settings() {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
	}

	/** a pooled connection goes back to the section's pool on close; other sections unpooled */
	@Test
	public void pooledAndUnpooledConnections() throws Exception {
		DBConnectionPool pool = DBConnection.getPool("");
		Connection c = DBConnection.getConnection();
		assertEquals(1, pool.getNumActive());
		c.close();
		assertEquals(0, pool.getNumActive());
		assertEquals(1, pool.getNumIdle());
		ConnectionAdapter u = (ConnectionAdapter) DBConnection.getConnection("U");
		assertEquals("U", u.getSection());
		assertNull(DBConnection.getPool("U"));
	}

	/** Z_FREEZING="true" refuses the section */
	@Test(expected = SQLException.class)
	public void frozenSectionIsRefused() throws Exception {
		DBConnection.getConnection("Z");
	}

	/** the factory's isolation level reaches the connections it hands out */
	@Test
	public void factoryAppliesIsolation() throws Exception {
		DBConnectionManager manager = new DBConnectionManager("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "", "org.h2.Driver", "X");
		DBConnectionPool pool = new DBConnectionPool(null, "X", 1, 100, 1);
		new DBConnectionFactory(manager, pool, true, Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, pool.getConnection().getTransactionIsolation());
	}

	/** a pool built without a section expires the connections it made, as the default pool */
	@Test
	public void poolWithoutSectionExpires() throws Exception {
		DBConnectionManager manager = new DBConnectionManager("jdbc:h2:mem:db;DB_CLOSE_DELAY=-1", "sa", "", "org.h2.Driver", null);
		DBConnectionPool pool = new DBConnectionPool(null, 1, 100, 1);
		new DBConnectionFactory(manager, pool, true, Connection.TRANSACTION_READ_COMMITTED);
		pool.addObject();
		ConnectionAdapter conn = (ConnectionAdapter) pool.iterator().next();
		long created = conn.getCreateTime();
		pool.expire();
		assertTrue(conn.getCreateTime() < created);
	}

	/** while a borrower waits on the exhausted pool, another thread can return its connection to it */
	@Test(timeout = 20000)
	public void returningReachesAWaitingBorrower() throws Exception {
		Connection c = DBConnection.getConnection("P");
		Connection[] got = new Connection[1];
		Thread waiter = new Thread(() -> {
			try {
				got[0] = DBConnection.getConnection("P");
			} catch (Exception ex) {
			}
		});
		waiter.setDaemon(true);
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		DBConnection.returning(c, "P");
		waiter.join(10000);
		assertNotNull(got[0]);
		got[0].close();
	}

	/** a database that cannot be reached at startup leaves the other sections their pools */
	@Test
	public void unreachableDatabaseLeavesOtherPools() throws Exception {
		assertNotNull(DBConnection.getPool(""));
		Object url = GlobalVariable.getVariable("URL");
		GlobalVariable.setVariable("R_DRIVER", "org.h2.Driver");
		GlobalVariable.setVariable("R_URL", "jdbc:h2:mem:db;DB_CLOSE_DELAY=-1");
		GlobalVariable.setVariable("R_USER", "sa");
		GlobalVariable.setVariable("R_PASSWORD", "");
		GlobalVariable.setVariable("R_MAXCONNECTION", "1");
		GlobalVariable.setVariable("URL", "jdbc:nosuch:db");
		try {
			DBConnection.create();
		} finally {
			GlobalVariable.setVariable("URL", url.toString());
		}
		assertNotNull(DBConnection.getPool("R"));
		DBConnection.getConnection("R").close();
	}

	/** reset with no MAXCONNECTION left unregisters the closed pool; a positive one builds it again */
	@Test
	public void resetWithoutMaxConnectionDropsThePool() throws Exception {
		GlobalVariable.setVariable("P_MAXCONNECTION", "0");
		try {
			DBConnection.reset("P");
			assertNull(DBConnection.getPool("P"));
			DBConnection.getConnection("P").close();
		} finally {
			GlobalVariable.setVariable("P_MAXCONNECTION", "1");
		}
		DBConnection.reset("P");
		DBConnection.getConnection("P").close();
		assertEquals(1, DBConnection.getPool("P").getNumIdle());
	}
}
