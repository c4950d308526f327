/*
 * Runs JDBTrack's main against an in-memory H2 database, feeding statements through a swapped
 * System.in and capturing System.out, then checks the printed totals and the data left behind.
 * Each run passes -trx, how many times every statement runs, and its input ends with bye. The
 * first test proves the repeat count by the rows inserted, the second that a statement is timed as
 * a query or an update by its kind, not by a word it merely contains.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class JDBTrackTest {

	/** each statement runs -trx times on a fresh connection */
	@Test
	public void runsEachStatementTrxTimes() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after JDBTrack closes its connection, so
		// the count below can still read table t.
		String url = "jdbc:h2:mem:jdbtrack;DB_CLOSE_DELAY=-1";
		// The create says if not exists because it too runs three times.
		String sql = "create table if not exists t(n varchar(5))\ninsert into t values('x')\nselect * from t\nbye\n";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(sql.getBytes("UTF-8")));
		try {
			JDBTrack.main(new String[] { "-driver", "org.h2.Driver", "-url", url, "-user", "sa", "-password", "", "-trx", "3" });
		} finally {
			// Restored in finally so a failing main does not leave later tests reading and writing
			// the captured streams.
			System.setOut(out);
			System.setIn(in);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("Total execute query (3)"));
		Connection conn = DriverManager.getConnection(url, "sa", "");
		ResultSet rs = conn.createStatement().executeQuery("select count(*) from t");
		rs.next();
		// Three rows: the one insert ran once per -trx pass, 3 × 1.
		assertEquals(3, rs.getInt(1));
		conn.close();
	}

	/** a select naming a column that holds "update" is timed as a query, a delete holding a select as an update */
	@Test
	public void selectNamingUpdateIsAQuery() throws Exception {
		String sql = "create table if not exists job(updated varchar(5))\nselect updated from job\ndelete from job where updated in (select 'x')\nbye\n";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(sql.getBytes("UTF-8")));
		try {
			JDBTrack.main(new String[] { "-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:jdbtrackjob;DB_CLOSE_DELAY=-1", "-user", "sa", "-password", "", "-trx", "2" });
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("Total execute query (2)"));
		// Three pieces means the update total appears twice, for the create and the delete, with
		// more output after the second.
		assertEquals(s, 3, s.split("Total execute update \\(2\\)").length);
	}
}
