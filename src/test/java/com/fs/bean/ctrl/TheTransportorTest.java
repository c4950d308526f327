/*
 * Runs TheTransportor inside the test JVM against a named in-memory H2 database, which the
 * BeforeClass method loads from conf/customer.sql and conf/tracker.sql. DB_CLOSE_DELAY=-1 keeps
 * that database alive between connections, and it is read back through the static conn. global
 * builds the GlobalBean naming action, program cust001 and user. customer builds a lookup bean
 * keyed on its customer field, and query flattens a result into one comma-joined string. The tests
 * cover a full insert, retrieve, update, collect and delete cycle, rollback on a failing second
 * data bean, handle switching actions, tracking to a log file and tables, and a child JVM that
 * must exit.
 */
package com.fs.bean.ctrl;

import static org.junit.Assert.*;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.lookup.CustomerLookupBean;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalMapping;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** TheTransportor in process (no TRANSPORT_URL), with the shipped global_mapping.properties. */
public class TheTransportorTest {
	private static final String CONFIG = "src/test/resources/rmi/global_config.xml";
	private static Connection conn;

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("global.config", CONFIG);
		System.setProperty("error.config", "src/test/resources/rmi");
		conn = DriverManager.getConnection("jdbc:h2:mem:rmi;DB_CLOSE_DELAY=-1", "sa", "");
		conn.createStatement().execute("runscript from 'conf/customer.sql'");
		conn.createStatement().execute("runscript from 'conf/tracker.sql'");
	}

	static GlobalBean global(String action, String user) {
		GlobalBean fs = new GlobalBean();
		fs.setFsAction(action);
		fs.setFsProg("cust001");
		fs.setFsVar("fsUser", user);
		return fs;
	}

	/** a customer of table customer, keyed by the customer field */
	static CustomerLookupBean customer(String code) {
		CustomerLookupBean bean = new CustomerLookupBean();
		// Marks customer as the key field, the column that retrieve, update and delete match on in
		// these tests.
		bean.getProperties().setProperty("fsTable", "customer");
		((BeanField) bean.getMeta("customer")).setKeyField(true);
		bean.setCustomer(code);
		return bean;
	}

	private static String query(String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		StringBuilder buf = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				buf.append(buf.length() == 0 ? "" : ",").append(rs.getString(i));
		return buf.toString();
	}

	/** the Logger writes on a thread of its own */
	private static String poll(String sql) throws Exception {
		String result = "";
		// At most 100 tries about 100 ms apart, roughly ten seconds, stopping at the first
		// non-empty result; the sleep sits in the update clause, so it follows each try.
		for (int i = 0; i < 100 && result.isEmpty(); i++, Thread.sleep(100))
			result = query(sql);
		return result;
	}

	@Test
	public void transportsACustomerInProcess() throws Exception {
		CustomerLookupBean bean = customer("C1");
		bean.setTname("Somchai");
		bean.setBranch("01");
		bean.setCustcode("K1");
		assertTrue(TheTransportor.transport(global("insert", "tso"), bean).isSuccess());
		// The insert reports exactly one row changed.
		assertEquals(1, bean.effectedTransactions());

		CustomerLookupBean found = customer("C1");
		TheTransportor.transport(global("retrieve", "tso"), found);
		assertEquals("Somchai", found.getTname());
		assertEquals("01", found.getBranch());
		assertEquals("K1", found.getCustcode());
		// the same bean goes on to the next action
		found.setTname("Somsak");
		TheTransportor.transport(global("update", "tso"), found);
		assertEquals("Somsak,01", query("select tname, branch from customer where customer='C1'"));

		CustomerLookupBean all = new CustomerLookupBean();
		all.getProperties().setProperty("fsTable", "customer");
		// A bean with no customer value, run with collect, gathers the table's rows as its
		// elements.
		TheTransportor.transport(global("collect", "tso"), all);
		assertEquals("Somsak", ((CustomerLookupBean) all.elements().nextElement()).getTname());

		TheTransportor.transport(global("delete", "tso"), customer("C1"));
		assertEquals("", query("select customer from customer where customer='C1'"));
	}

	@Test
	public void rollsBackAndReportsTheError() throws Exception {
		// the second data bean inserts the row again and fails: the first insert is rolled back
		GlobalMapping.reload(new ByteArrayInputStream(
				"com.fs.bean.lookup.CustomerLookupBean=com.fs.bean.ctrl.BeanTable,com.fs.bean.ctrl.BeanTable".getBytes()));
		GlobalBean fs = global("insert", "tso");
		try {
			TheTransportor.transport(fs, customer("C9"));
			fail("duplicate insert");
		} catch (BeanRemoteException ex) {
			// The exception goes into fs, whose error code and message the asserts then read.
			fs.setThrowable(ex);
		} finally {
			GlobalMapping.reload();
		}
		assertEquals(23505, fs.getFsErrorcode());
		assertEquals("Customer already exists", fs.getFsMessage());
		assertEquals("", query("select customer from customer where customer='C9'"));
	}

	@Test
	public void handleSwitchesToTheNextAction() {
		GlobalBean fs = global("update", "tso");
		CustomerLookupBean bean = customer("C2");
		// On update, handle turns fs into retrieve and empties the key; once the key is filled
		// again, the next call turns it back to update.
		TheTransportor.handle(fs, bean);
		assertEquals("retrieve", fs.getFsAction());
		assertEquals("", bean.getCustomer());
		bean.setCustomer("C2");
		TheTransportor.handle(fs, bean);
		assertEquals("update", fs.getFsAction());
		assertEquals("C2", bean.getCustomer());
	}

	@Test
	public void tracksActionsOfBeansOtherThanLookups() throws Exception {
		// A user name made from the current time keeps lines from earlier runs in the log file
		// from matching.
		String user = "u" + System.currentTimeMillis();
		TheTransportor.transport(global("retrieve", user), new CustomerLookupBean());
		TheTransportor.transport(global("insert", user), new BeanSchema());
		String lines = new String(Files.readAllBytes(Paths.get("target/rmi-tracker.log")));
		assertTrue(lines.contains("|" + user + "|cust001|insert|"));
		assertFalse(lines.contains("|" + user + "|cust001|retrieve|"));
		// poll rather than query, because the tul row is written later on the Logger's thread.
		assertEquals("cust001,insert", poll("select progid, action from tul where userid='" + user + "'"));

		GlobalBean signin = global("enter", user);
		signin.setFsProg("signin");
		// Called directly with program signin, the trace lands in jinout instead of tul.
		Tracker.trace(signin);
		assertEquals(user, poll("select userid from jinout where userid='" + user + "'"));
	}

	/** One in-process transport, then return: run by clientExitsAfterAnInProcessTransport. */
	public static void main(String[] args) throws Exception {
		// After this one retrieve the JVM must exit by itself;
		// clientExitsAfterAnInProcessTransport checks the exit.
		TheTransportor.transport(global("retrieve", "tso"), new CustomerLookupBean());
	}

	@Test
	public void clientExitsAfterAnInProcessTransport() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Starts a new JVM on this class path with the same config, running this class's main; its
		// combined output goes to target/rmi-client.log.
		Process client = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dglobal.config=" + CONFIG,
				getClass().getName()).redirectErrorStream(true).redirectOutput(new File("target/rmi-client.log")).start();
		// Waits at most 60 seconds; a client still running is killed before the assert, so it does
		// not outlive the test.
		boolean exited = client.waitFor(60, TimeUnit.SECONDS);
		if (!exited)
			client.destroyForcibly();
		assertTrue("client JVM still running", exited);
		assertEquals(0, client.exitValue());
	}
}
