/*
 * Runs BeanService as a separate Java process on a free port and drives it over RMI, directly and
 * through TheTransportor; two further tests run a BeanService inside this JVM. start finds a port
 * by binding port 0 and closing it, launches the server with this classpath and server.xml, and
 * sets TRANSPORT_URL so TheTransportor reaches it; lookup polls until the name is bound. The
 * remote tests share the server's customer table, and the local tests open the same table
 * definition in this JVM's own H2 memory and unexport their service in finally.
 */
package com.fs.bean.rmi;

import static org.junit.Assert.*;

import com.fs.bean.ctrl.BeanRemoteInterface;
import com.fs.bean.ctrl.BeanTable;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanField;
import com.fs.bean.lookup.CustomerLookupBean;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalMapping;
import com.fs.bean.util.GlobalVariable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.ServerException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BeanService started as a program of its own (its customer table in its own memory, server.xml);
 * TheTransportor sends to it by TRANSPORT_URL.
 */
public class BeanServiceTest {
	private static final String CONFIG = "src/test/resources/rmi/server.xml";
	private static Process server;
	private static String url;
	private static File trace;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("global.config", CONFIG);
		System.setProperty("error.config", "src/test/resources/rmi");
		int port;
		// The socket is closed when the try ends, so the server process can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		trace = new File("target/rmi-trace-" + port + ".log");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child gets the config as a system property; its output and errors go together into a
		// per-port log under target, and -t names the trace file checked below.
		server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dglobal.config=" + CONFIG,
				BeanService.class.getName(), "-p", "" + port, "-s", "rmitest", "-t", trace.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/rmi-server-" + port + ".log")).start();
		// The same address serves lookup and TheTransportor.
		url = "rmi://localhost:" + port + "/rmitest";
		GlobalVariable.setVariable("TRANSPORT_URL", url);
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** waits until the service is bound */
	private static BeanRemoteInterface lookup() throws Exception {
		// Retries every 100 ms and gives up after about 300 failures, or at once if the server
		// process has exited, rethrowing the last lookup error.
		for (int i = 0;; i++) {
			try {
				return (BeanRemoteInterface) Naming.lookup(url);
			} catch (Exception ex) {
				if (i > 300 || !server.isAlive())
					throw ex;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Every request names program cust001 and user tso; only the action changes.
	 */
	private static GlobalBean global(String action) {
		GlobalBean fs = new GlobalBean();
		fs.setFsAction(action);
		fs.setFsProg("cust001");
		fs.setFsVar("fsUser", "tso");
		return fs;
	}

	/**
	 * Marks the customer field as the key, so retrieve and insert work by the given code on the
	 * customer table.
	 */
	private static CustomerLookupBean customer(String code) {
		CustomerLookupBean bean = new CustomerLookupBean();
		bean.getProperties().setProperty("fsTable", "customer");
		((BeanField) bean.getMeta("customer")).setKeyField(true);
		bean.setCustomer(code);
		return bean;
	}

	@Test
	public void startsAndTracesToTheFile() throws Exception {
		assertTrue(lookup().invoke(new BeanTransport(global("retrieve"))).isSuccess());
		assertTrue(server.isAlive());
		// The server writes its trace to the file given by -t, and an invoke adds a line with this
		// text.
		assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("AS111: invoke bean"));
	}

	@Test
	public void transportsACustomerOverRmi() throws Exception {
		// Called only to wait until the server is bound before TheTransportor sends.
		lookup();
		CustomerLookupBean bean = customer("R1");
		bean.setTname("Malee");
		assertTrue(TheTransportor.transport(global("insert"), bean).isSuccess());
		// One inserted row gives one affected transaction.
		assertEquals(1, bean.effectedTransactions());

		CustomerLookupBean found = customer("R1");
		TheTransportor.transport(global("retrieve"), found);
		assertEquals("Malee", found.getTname());

		CustomerLookupBean all = new CustomerLookupBean();
		all.getProperties().setProperty("fsTable", "customer");
		TheTransportor.transport(global("collect"), all);
		String names = "";
		// Checked with contains, because other tests add rows to the same table.
		for (Enumeration<?> rows = all.elements(); rows.hasMoreElements();)
			names += ((CustomerLookupBean) rows.nextElement()).getTname() + ";";
		assertTrue(names, names.contains("Malee;"));
	}

	@Test
	public void reportsAServerErrorInTheGlobalBean() throws Exception {
		lookup();
		GlobalBean fs = global("insert");
		// The first insert of R2 succeeds, so the second with the same key must fail on the
		// server.
		TheTransportor.transport(fs, customer("R2"));
		try {
			TheTransportor.transport(fs, customer("R2"));
			fail("duplicate insert");
		} catch (ServerException ex) {
			// setThrowable takes the code and message from the server error: 23505 is the standard
			// SQL state for a unique key violation, and the text comes from the error config set
			// in start.
			fs.setThrowable(ex);
		}
		assertEquals(23505, fs.getFsErrorcode());
		assertEquals("Customer already exists", fs.getFsMessage());
	}

	/** a BeanTable whose execute waits for a second request when a barrier is set */
	public static class MeetingTable extends BeanTable {
		/**
		 * Static, so every MeetingTable instance waits on the same barrier; null means no waiting.
		 */
		static CyclicBarrier barrier;

		public int execute(Connection conn, Connection read, Connection comp, Map<String, Object> param) throws Exception {
			// The 20-second limit makes a missing second request throw rather than hang the test.
			if (barrier != null)
				barrier.await(20, TimeUnit.SECONDS);
			return super.execute(conn, read, comp, param);
		}
	}

	private static int sessions(Connection conn) throws Exception {
		// Counts the sessions open on this H2 database, used to see that a connection was closed.
		ResultSet rs = conn.createStatement().executeQuery("select count(*) from information_schema.sessions");
		rs.next();
		return rs.getInt(1);
	}

	/** the customer table of server.xml, in this JVM */
	private static Connection local() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so the
		// other local test sees the same table.
		return DriverManager.getConnection("jdbc:h2:mem:rmisrv;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'conf/customer.sql'", "sa", "");
	}

	/** in this JVM: a BeanService with -cache; two requests at once each get their own data bean */
	@Test
	public void cachedDataBeanServesConcurrentRequestsApart() throws Exception {
		Connection conn = local();
		conn.createStatement().executeUpdate("insert into customer(customer, tname) values('A1', 'Ann'), ('B1', 'Bob')");
		// Maps CustomerLookupBean to MeetingTable, so the service's table work for this bean goes
		// through the barrier.
		GlobalMapping.reload(new ByteArrayInputStream(
				("com.fs.bean.lookup.CustomerLookupBean=" + MeetingTable.class.getName()).getBytes()));
		BeanService service = new BeanService();
		try {
			service.setCaching(true);
			// Run before the barrier is set so it cannot block; with caching on, this first
			// request leaves a data bean in the cache.
			service.invoke(new BeanTransport(global("retrieve"), customer("A1")));
			// Two parties: each request waits in execute until the other arrives, so both run at
			// once and the names below show whether each kept its own bean.
			MeetingTable.barrier = new CyclicBarrier(2);
			CustomerLookupBean[] found = { customer("A1"), customer("B1") };
			Exception[] errors = new Exception[2];
			Thread[] threads = new Thread[2];
			for (int i = 0; i < 2; i++) {
				final int n = i;
				threads[i] = new Thread(() -> {
					try {
						service.invoke(new BeanTransport(global("retrieve"), found[n]));
					} catch (Exception ex) {
						errors[n] = ex;
					}
				});
				threads[i].start();
			}
			for (Thread thread : threads)
				thread.join(60000);
			assertNull(errors[0]);
			assertNull(errors[1]);
			assertEquals("Ann", found[0].getTname());
			assertEquals("Bob", found[1].getTname());
		} finally {
			// Clears the barrier and reloads the default mapping, so later tests get the plain
			// table class again.
			MeetingTable.barrier = null;
			GlobalMapping.reload();
			UnicastRemoteObject.unexportObject(service, true);
			conn.close();
		}
	}

	/** in this JVM: a center section that cannot open; the connection opened before it is closed */
	@Test
	public void closesTheOpenedConnectionWhenAnotherFailsToOpen() throws Exception {
		Connection conn = local();
		BeanService service = new BeanService();
		try {
			// Taken before the request, so only connections the failed request opens are counted.
			int before = sessions(conn);
			GlobalBean fs = global("retrieve");
			// This section name cannot open, so opening fails after another connection is already
			// open.
			fs.setFsCenterSection("NOSUCH");
			try {
				service.invoke(new BeanTransport(fs, customer("A1")));
				fail("no center section");
			} catch (BeanRemoteException ex) {
			}
			// closing goes on a thread of its own (DBRelease)
			for (int i = 0; i < 100 && sessions(conn) > before; i++)
				Thread.sleep(100);
			// Equal counts mean the connection opened first was closed after the failure.
			assertEquals(before, sessions(conn));
		} finally {
			UnicastRemoteObject.unexportObject(service, true);
			conn.close();
		}
	}
}
