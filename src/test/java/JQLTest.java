/*
 * Feeds statements to JQL's main on a swapped System.in and checks the captured output: updates
 * print Effected lines, queries print a header of column labels, tab-separated rows and a Total
 * line. Statements after bye are not run. The second test makes sure a select whose column name
 * contains update is still run as a query.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JQLTest {

	/** create, insert, delete and select on one connection, then bye */
	@Test
	public void runsStatementsUntilBye() throws Exception {
		String sql = "create table emp(id int primary key, name varchar(20))\n"
				+ "insert into emp values(1,'Ann')\nselect id, name as n from emp\n"
				+ "create table showroom as select * from emp\ninsert into showroom values(2,'Bob')\n"
				+ "delete from showroom where name in (select 'Ann')\nselect name from showroom\nbye\nselect 1\n";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(sql.getBytes("UTF-8")));
		try {
			JQL.main(new String[] { "-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:jql", "-user", "sa", "-password", "" });
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("Effected 1 record(s)"));
		// The header uses the label N given by as, upper-cased by H2.
		assertTrue(s, s.contains("ID\tN\t"));
		assertTrue(s, s.contains("1\tAnn\t"));
		assertTrue(s, s.contains("Total 1 record(s)"));
		// a create or delete holding a select is run as an update; show is only a leading word
		assertTrue(s, s.split("Effected").length == 6);
		// showroom copied Ann, got Bob, then lost Ann to the delete, so only Bob remains.
		assertTrue(s, s.contains("NAME\t\nBob\t\nTotal 1 record(s)"));
		// Two totals, from the two selects before bye; the select 1 after bye would have made a
		// third.
		assertTrue(s, s.split("Total").length == 3);
	}

	/** a select naming a column that holds "update" runs as a query */
	@Test
	public void selectNamingUpdateIsAQuery() throws Exception {
		String sql = "create table job(id int, updated varchar(5))\ninsert into job values(1,'y')\nselect id, updated from job\nbye\n";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(sql.getBytes("UTF-8")));
		try {
			JQL.main(new String[] { "-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:jqlupdated", "-user", "sa", "-password", "" });
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		String s = buf.toString("UTF-8");
		// The header and row show column UPDATED with value y, which only a query prints.
		assertTrue(s, s.contains("ID\tUPDATED\t\n1\ty\t\nTotal 1 record(s)"));
	}
}
