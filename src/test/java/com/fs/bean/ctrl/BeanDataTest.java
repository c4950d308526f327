/*
 * Tests BeanData and BeanTable through EmpTable and EmpView on the H2 databases named by the test
 * configuration: actions run by the global bean, SQL overrides per action and dialect, enquiries
 * into row beans, change logging, formatting and parsing of members, defaults, XML and copying
 * between beans. Setup creates emp and its log table lemp once; each test gets a new connection
 * with emp emptied, closed afterwards. Helpers fill an emp row, build a GlobalBean for an action,
 * and flatten a result set to text.
 */
package com.fs.bean.ctrl;

import static org.junit.Assert.*;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BeanDataTest {
	private static final String EMP = "create table emp(empno varchar(10) primary key, ename varchar(50), salary decimal(12,2), hired date, age int)";
	private Connection conn;

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("global.config", "src/test/resources/beans/global_config.xml");
		System.setProperty("query.config", "src/test/resources/beans");
		System.setProperty("sql.config", "src/test/resources/beans");
		Connection conn = DBConnection.getConnection();
		Statement stm = conn.createStatement();
		stm.executeUpdate(EMP);
		// lemp is emp's columns preceded by the log columns that logging fills: user, program,
		// action, sequence, old flag and branch.
		stm.executeUpdate("create table lemp(logsysdate timestamp, logeditdate date, loguserid varchar(20), logprogname varchar(20),"
				+ " logaction varchar(2), logseqno int, logoldflag varchar(1), loguserbranch varchar(10),"
				+ " empno varchar(10), ename varchar(50), salary decimal(12,2), hired date, age int)");
		conn.close();
		// H2MY is the second configured connection, used by sqlOverrides to check SQL chosen per
		// dialect.
		conn = BeanData.getNewConnection("H2MY");
		conn.createStatement().executeUpdate(EMP);
		conn.close();
	}

	@Before
	public void open() throws Exception {
		conn = DBConnection.getConnection();
		// Only emp is cleared here; lemp is cleared by the logging test itself.
		conn.createStatement().executeUpdate("delete from emp");
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	/**
	 * Returns the bean as its own type so a chained insert works for EmpTable and EmpView alike;
	 * hired is always 2024-01-31 and a null salary stays null.
	 */
	private static <T extends BeanTable> T emp(T bean, String empno, String ename, String salary, int age) {
		bean.setString("empno", empno);
		bean.setString("ename", ename);
		bean.setBigDecimal("salary", salary == null ? null : new BigDecimal(salary));
		bean.setDate("hired", Date.valueOf("2024-01-31"));
		bean.setInt("age", age);
		return bean;
	}

	/**
	 * User tester, program EMP001 and branch B1 are what the logging test expects in lemp.
	 */
	private static GlobalBean global(String action) {
		GlobalBean global = new GlobalBean();
		global.setFsAction(action);
		global.setFsProg("EMP001");
		global.setFsVar("fsUser", "tester");
		global.setFsVar("fsBranch", "B1");
		return global;
	}

	/**
	 * Columns join with commas and rows with |: rows E1,Ann and E2,Bob give E1,Ann|E2,Bob; no rows
	 * give an empty string.
	 */
	private String query(String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		StringBuilder buf = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				buf.append(i == 1 ? (buf.length() == 0 ? "" : "|") : ",").append(rs.getString(i));
		return buf.toString();
	}

	/** the action of the global bean runs insert, update, retrieve and delete SQL built from fields and keys */
	@Test
	public void crudByAction() throws Exception {
		EmpTable bean = emp(new EmpTable(), "E1", "Ann", "100.50", 30);
		bean.init(global("insert"));
		assertEquals(1, bean.execute(conn));
		// Salary changes and ename becomes null, so the update must set salary but leave ename.
		bean.setBigDecimal("salary", new BigDecimal("200"));
		bean.setString("ename", null);
		// The assertion after this compares only the SQL's length, which does not fix the order of
		// the SET items.
		bean.init(global("update"));
		// key fields stay out of SET though named in another case; null members are left as they are
		assertEquals("update emp set salary=?salary, hired=?hired, age=?age where EmpNo=?EmpNo".length(),
				((KnSQL) bean.createQueryForUpdate(conn)).getSQL().length());
		assertFalse(((KnSQL) bean.createQueryForUpdate(conn)).getSQL().contains("empno=?"));
		assertEquals(1, bean.execute(conn));
		// ename is still Ann because the null member was left out of SET; salary reads back 200.00
		// at the column's scale 2.
		assertEquals("E1,Ann,200.00,2024-01-31,30", query("select * from emp"));

		EmpTable read = new EmpTable();
		read.setString("empno", "E1");
		read.init(global("retrieve"));
		assertEquals(1, read.execute(conn));
		assertEquals("Ann", read.getString("ename"));
		read.init(global("delete"));
		assertEquals(1, read.execute(conn));
		assertEquals("", query("select * from emp"));
		// no key value: delete matches "is null" only
		assertEquals(0, new EmpTable().delete(conn));
	}

	/** SQL overridden by prepareQuery, query_config.xml and EmpView.xml, per action and dialect */
	@Test
	public void sqlOverrides() throws Exception {
		emp(new EmpTable(), "E1", "ann", "1", 30).insert(conn);
		EmpTable prepared = new EmpTable();
		// Replaces the retrieve SQL of this bean only; the literal PREP proves the given statement
		// ran.
		prepared.prepareQuery(null, "retrieve", "select empno, 'PREP' as ename, salary, hired, age from emp where empno=?empno");
		prepared.setString("empno", "E1");
		assertEquals(1, prepared.retrieve(conn));
		assertEquals("PREP", prepared.getString("ename"));

		EmpView view = new EmpView();
		view.setString("empno", "E1");
		assertEquals(1, view.retrieve(conn));
		// EmpView's retrieve returns the name upper-cased though the row holds ann.
		assertEquals("ANN", view.getString("ename"));
		assertEquals(1, view.delete(conn));
		// The row is still there with age 0, so EmpView's delete action runs its own statement
		// rather than removing the row.
		assertEquals("E1,ann,1.00,2024-01-31,0", query("select * from emp"));

		Connection my = BeanData.getNewConnection("H2MY");
		try {
			assertEquals(1, emp(new EmpView(), "M1", "x", "1", 1).insert(my));
			assertEquals(1, emp(new EmpTable(), "M2", "x", "1", 1).insert(my));
			ResultSet rs = my.createStatement().executeQuery("select ename from emp order by empno");
			assertTrue(rs.next());
			// On the H2MY connection EmpView's insert writes MYSQL as the name, while EmpTable's
			// keeps x.
			assertEquals("MYSQL", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("x", rs.getString(1));
		} finally {
			my.close();
		}
	}

	/** an enquiry or collect fills one row bean per record; elements() hands them back formatted */
	@Test
	public void enquiry() throws Exception {
		emp(new EmpTable(), "E1", "Ann", "12345.5", 30).insert(conn);
		emp(new EmpTable(), "E2", "Bob", null, 16).insert(conn);
		EmpTable bean = new EmpTable();
		// E2 is 16, so the filter keeps only E1 of the two rows.
		Collection<BeanData> rows = bean.createEnquiry(conn, EmpTable.class, "*", " where age >= 18").executeEnquiry(conn);
		assertEquals(1, rows.size());
		Map<String, String> row = bean.elements().nextElement();
		// Salary 12345.5 comes back grouped with two decimals and the date as day/month/year.
		assertEquals("12,345.50", row.get("salary"));
		assertEquals("31/01/2024", row.get("hired"));

		EmpView view = new EmpView();
		view.setInt("age", 10);
		// With age set to 10, EmpView's enquiry still returns both rows.
		assertEquals(2, view.createEnquiry(conn).executeEnquiry(conn).size());

		EmpTable all = new EmpTable();
		all.init(global("collect"));
		assertEquals(2, all.execute(conn));
		String names = "";
		for (Enumeration<Map<String, String>> els = all.elements(); els.hasMoreElements();)
			names += els.nextElement().get("ename");
		// The collect fixes no order, so both orders are accepted.
		assertTrue(names, names.equals("AnnBob") || names.equals("BobAnn"));
	}

	/** a row bean that cannot be made */
	public static class BrokenRow extends EmpTable {
		public BrokenRow() {
			// Throws from the constructor so every row bean of an enquiry fails to be made.
			throw new IllegalStateException("no row");
		}
	}

	/** a row that fails ends the enquiry with its statement closed */
	@Test
	public void failedRowClosesTheStatement() throws Exception {
		emp(new EmpTable(), "E1", "Ann", "1", 30).insert(conn);
		// A second connection to the named in-memory database; DB_CLOSE_DELAY=-1 keeps it alive
		// across connections and NON_KEYWORDS=VALUE lets H2 take value as a name.
		Connection raw = DriverManager.getConnection("jdbc:h2:mem:beans;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		List<Statement> statements = new ArrayList<Statement>();
		// The proxy forwards every call to raw and records each Statement a call returns;
		// unwrapping InvocationTargetException lets the caller see the driver's own exception.
		Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				(proxy, method, args) -> {
					try {
						Object result = method.invoke(raw, args);
						if (result instanceof Statement)
							statements.add((Statement) result);
						return result;
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
				});
		try {
			try {
				new EmpTable().createEnquiry(watched, BrokenRow.class, "*", "").executeEnquiry(watched);
				fail("no row bean");
			} catch (IllegalStateException ex) {
			}
			assertEquals(1, statements.size());
			// Exactly one statement was made, and it was closed although the enquiry ended by
			// throwing.
			assertTrue(statements.get(0).isClosed());
		} finally {
			raw.close();
		}
	}

	/** logging writes the change log into l<table>: A, U with before (1) and after (0) image, D */
	@Test
	public void logging() throws Exception {
		// open() clears only emp, so old log rows are removed here.
		conn.createStatement().executeUpdate("delete from lemp");
		EmpTable bean = emp(new EmpTable(), "E1", "Ann", "100", 30);
		bean.init(global("insert"));
		bean.insert(conn);
		bean.logging(conn, "A");
		bean.setBigDecimal("salary", new BigDecimal("200"));
		// Logged before update runs, so the before image (flag 1) still holds 100 from the table
		// and the after image (flag 0) holds 200 from the bean.
		bean.logging(conn, "U");
		bean.update(conn);
		bean.logging(conn, "D");
		// Sequence 1 is the A row; sequence 2 holds both U images, flag 0 then 1; sequence 3 is D
		// with flag 1 and the stored 200.
		assertEquals("tester,EMP001,A,1,0,B1,100.00|tester,EMP001,U,2,0,B1,200.00|tester,EMP001,U,2,1,B1,100.00|tester,EMP001,D,3,1,B1,200.00",
				query("select loguserid, logprogname, logaction, logseqno, logoldflag, loguserbranch, salary from lemp order by logseqno, logoldflag"));
	}

	/** members formatted by BeanFilterAdapter are read back by BeanConvert into typed values */
	@Test
	public void formattedMembersReadBack() throws Exception {
		EmpTable bean = emp(new EmpTable(), "E1", "Ann", "1234567.5", 30);
		bean.setInt("age", 12345);
		Map<String, String> members = bean.members();
		assertEquals("1,234,567.50", members.get("salary"));
		assertEquals("12,345", members.get("age"));
		EmpTable back = new EmpTable();
		back.retain((Map) members);
		// BigDecimal.equals compares scale, so the parsed value keeps the two decimals of
		// 1,234,567.50.
		assertEquals(new BigDecimal("1234567.50"), back.getBigDecimal("salary"));
		assertEquals(12345, back.getInt("age"));
		assertEquals(Date.valueOf("2024-01-31"), back.getDate("hired"));
		assertEquals(1234567.5, back.getDouble("salary"), 0);
	}

	/** typed reads of text; defaults by type and by field through the variable adapter */
	@Test
	public void typedAccessAndDefaults() throws Exception {
		EmpTable bean = new EmpTable();
		bean.setString("salary", "");
		bean.setString("age", "7");
		bean.setString("hired", "2024-02-29");
		// An empty text reads as null, not zero.
		assertNull(bean.getBigDecimal("salary"));
		assertEquals(7L, bean.getLong("age"));
		assertEquals(Date.valueOf("2024-02-29"), bean.getDate("hired"));
		assertEquals("2024-02-29 00:00:00.0", bean.getTimestamp("hired").toString());
		bean.applyDefault();
		bean.applyDefault("ename", "nobody");
		// applyDefault() gave the empty salary zero of scale 0, which BigDecimal.equals needs;
		// ename got the per-field default.
		assertEquals(BigDecimal.ZERO, bean.getBigDecimal("salary"));
		assertEquals("nobody", bean.getString("ename"));
		try {
			bean.setString("age", "x");
			// Either the set or the typed read must throw NumberFormatException; fail runs
			// otherwise.
			bean.getInt("age");
			fail("not a number");
		} catch (NumberFormatException ex) {
		}
	}

	/** toXMLData escapes text and loadXML reads it back; toXML gives the table when one is set */
	@Test
	public void xmlData() throws Exception {
		EmpTable bean = emp(new EmpTable(), "E1", "A<&>B", "1", 30);
		String xml = bean.toXMLData();
		// The <, & and > in ename are written as entities.
		assertTrue(xml, xml.contains("<ename>A&lt;&amp;&gt;B</ename>"));
		EmpTable back = new EmpTable();
		back.loadXML(xml);
		assertEquals("A<&>B", back.getString("ename"));
		// Salary was set from "1", so it reads back at scale 0 as BigDecimal 1.
		assertEquals(new BigDecimal("1"), back.getBigDecimal("salary"));
		assertTrue(bean.toXML(), bean.toXML().startsWith("<contents table=\"emp\"><fields>"));
		assertTrue(new BeanData().toXML().startsWith("<contents><fields>"));
	}

	/** retain(bean) copies the other bean's values by its (mixed-case) fields */
	@Test
	public void retainBean() throws Exception {
		BeanTable from = new BeanTable("t"), to = new BeanTable("t");
		for (BeanTable bean : new BeanTable[] { from, to }) {
			// Both beans get the same mixed-case fields, and the values are then read by
			// lower-case names.
			bean.addSchema("MktId", Types.VARCHAR);
			bean.addSchema("Value", Types.DECIMAL);
		}
		from.setString("MktId", "X");
		from.setBigDecimal("Value", BigDecimal.TEN);
		to.retain(from);
		assertEquals("X", to.getMember("mktid"));
		assertEquals(BigDecimal.TEN, to.getMember("value"));
	}
}
