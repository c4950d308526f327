/*
 * Tests QueryManager and QueryFactory, which read query definitions from src/test/resources/db,
 * partly through their main methods with standard output captured. settings points the global, sql
 * and query config properties at the test resources before any test runs, and
 * cacheWithGeneralEntry also checks that a query prepared in code is found before any file is
 * read.
 */
package com.fs.bean.misc;

import static org.junit.Assert.*;

import com.fs.bean.util.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryManagerTest {

	@BeforeClass
	public static void settings() {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
		System.setProperty("sql.config", "src/test/resources/db");
		System.setProperty("query.config", "src/test/resources/db");
	}

	/**
	 * Redirects System.out to a buffer for one run and restores it in finally.
	 */
	private static String output(Runnable run) {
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

	/** QueryManager main: a Spring bean of query_config.xml, else sql_config.xml */
	@Test
	public void queryManagerMain() {
		// list comes from a bean of query_config.xml and select from sql_config.xml, and each
		// prints its statement in its own form.
		String out = output(() -> QueryManager.main(new String[] { "-section", "U", "-root", "com.acme.Prog", "-alter", "list" }));
		assertTrue(out, out.contains("sql = select progid from tprg order by progid"));
		out = output(() -> QueryManager.main(new String[] { "-section", "U", "-root", "com.acme.Prog", "-alter", "select" }));
		assertTrue(out, out.contains("[select * from tprg where progid = ?]"));
	}

	/** QueryFactory main: -name is a bean id of query_config.xml */
	@Test
	public void queryFactoryMain() {
		String out = output(() -> QueryFactory.main(new String[] { "-file", "query_config.xml", "-name", "com.acme.Prog.list" }));
		assertTrue(out, out.contains("sql = select progid from tprg order by progid"));
	}

	/** the cache answers first, and for any data source from its general entry */
	@Test
	public void cacheWithGeneralEntry() throws Exception {
		QueryManager manager = new QueryManager();
		// Prepared under the GENERAL data source, so a lookup through any connection's source
		// takes this cached entry.
		manager.prepareQuery("com.acme.Emp", GlobalConfig.GENERAL, "Count", "select count(*) from emp");
		ExecuteStatement sql = manager.getExecuteStatementInterface("com.acme.Emp", "Count", DBConnection.getConnection("U"));
		assertEquals("select count(*) from emp", sql.getSQL());
	}
}
