package com.fs.bean.rmi;

import static org.junit.Assert.*;

import com.fs.bean.ctrl.BeanRemoteInterface;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.gener.BeanField;
import com.fs.bean.lookup.CustomerLookupBean;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.ServerException;
import java.util.Enumeration;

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
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		trace = new File("target/rmi-trace-" + port + ".log");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dglobal.config=" + CONFIG,
				BeanService.class.getName(), "-p", "" + port, "-s", "rmitest", "-t", trace.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/rmi-server-" + port + ".log")).start();
		url = "rmi://localhost:" + port + "/rmitest";
		GlobalVariable.setVariable("TRANSPORT_URL", url);
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** waits until the service is bound */
	private static BeanRemoteInterface lookup() throws Exception {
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

	private static GlobalBean global(String action) {
		GlobalBean fs = new GlobalBean();
		fs.setFsAction(action);
		fs.setFsProg("cust001");
		fs.setFsVar("fsUser", "tso");
		return fs;
	}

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
		assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("AS111: invoke bean"));
	}

	@Test
	public void transportsACustomerOverRmi() throws Exception {
		lookup();
		CustomerLookupBean bean = customer("R1");
		bean.setTname("Malee");
		assertTrue(TheTransportor.transport(global("insert"), bean).isSuccess());
		assertEquals(1, bean.effectedTransactions());

		CustomerLookupBean found = customer("R1");
		TheTransportor.transport(global("retrieve"), found);
		assertEquals("Malee", found.getTname());

		CustomerLookupBean all = new CustomerLookupBean();
		all.getProperties().setProperty("fsTable", "customer");
		TheTransportor.transport(global("collect"), all);
		String names = "";
		for (Enumeration<?> rows = all.elements(); rows.hasMoreElements();)
			names += ((CustomerLookupBean) rows.nextElement()).getTname() + ";";
		assertTrue(names, names.contains("Malee;"));
	}

	@Test
	public void reportsAServerErrorInTheGlobalBean() throws Exception {
		lookup();
		GlobalBean fs = global("insert");
		TheTransportor.transport(fs, customer("R2"));
		try {
			TheTransportor.transport(fs, customer("R2"));
			fail("duplicate insert");
		} catch (ServerException ex) {
			fs.setThrowable(ex);
		}
		assertEquals(23505, fs.getFsErrorcode());
		assertEquals("Customer already exists", fs.getFsMessage());
	}
}
