package com.fs.bean.dbcp;

import static org.junit.Assert.*;

import com.fs.bean.misc.ConnectionAdapter;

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
}
