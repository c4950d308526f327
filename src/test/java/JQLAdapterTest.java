/*
 * Drives JQL's main through a helper that feeds statements on System.in and returns what it
 * printed, with the global configuration pointed at the test resources before any test runs. One
 * test checks the -adapter path and the show command, the other that -row paging counts rows
 * separately for each query.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class JQLAdapterTest {

	@BeforeClass
	public static void settings() {
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
	}

	/**
	 * Restores System.out and System.in in finally even when main throws, and decodes the capture
	 * as UTF-8, the charset it was written in.
	 */
	private static String run(String input, String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
		try {
			JQL.main(args);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buf.toString("UTF-8");
	}

	/** -adapter runs through ConnectionAdapter; show lists tables, show TABLE its columns */
	@Test
	public void adapterAndShow() throws Exception {
		String s = run("create table emp(id int primary key, name varchar(20))\ninsert into emp values(1,'Ann')\n"
				+ "select id, name as n from emp\nshow\n  show EMP\nbye\n",
				"-url", "jdbc:h2:mem:jqladapter", "-user", "sa", "-password", "", "-adapter");
		assertTrue(s, s.contains("execute statement response time"));
		assertTrue(s, s.contains("1\tAnn\t"));
		assertTrue(s, s.contains("PUBLIC\tEMP\tBASE TABLE"));
		// 12 is java.sql.Types.VARCHAR, the type code of column NAME.
		assertTrue(s, s.contains("PUBLIC\tEMP\tNAME\t12"));
	}

	/** -row N pauses after N rows of each query, counted afresh per query */
	@Test
	public void pagingCountsPerQuery() throws Exception {
		String s = run("create table t(id int)\ninsert into t values(1),(2),(3)\nselect * from t\n\nselect * from t where id<3\n"
				+ "select * from t where id<3\nbye\n", "-url", "jdbc:h2:mem:jqlpaging", "-user", "sa", "-password", "", "-row", "3");
		// The first select returns 3 rows and pauses once; each later one returns 2, so a count
		// carried over (2 + 2) would pause again and give more pieces.
		assertEquals(s, 2, s.split("press ENTER").length);
	}
}
