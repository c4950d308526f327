/*
 * Runs DOMSaver against an in-memory H2 database holding one table of XML nodes, both through its
 * command line and through its save, load and delete methods. The command-line test saves a small
 * document, prints it back, saves it to a file, deletes it and checks that nothing loads
 * afterwards. The other test counts the prepared statements those methods make and checks that
 * each one is closed.
 */
package com.fs.dom;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class DOMSaverTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, and with
	 * it the table made in settings().
	 */
	private static final String URL = "jdbc:h2:mem:db;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void settings() throws Exception {
		// Set before any DOMSaver run, so that runs given no -d, -url, -u or -p can still reach a
		// database.
		System.setProperty("global.config", "src/test/resources/db/global_config.xml");
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		conn.createStatement().executeUpdate("create table xml(category varchar(50), node int, parent int, tag varchar(100), attribute varchar(100), content varchar(4000))");
	}

	private static String run(String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			DOMSaver.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/** save and save as with -d -url -u -p; print and delete through global_config.xml (2 pooled) */
	@Test
	public void saveLoadPrintSaveAsDelete() throws Exception {
		new File("target").mkdirs();
		File in = new File("target/domsaver-in.xml"), out = new File("target/domsaver-out.xml");
		FileWriter w = new FileWriter(in);
		w.write("<menu title=\"Main\"><item id=\"1\">Open &amp; close</item><item><sub>x</sub></item><code><![CDATA[if (a < b) x();]]></code></menu>");
		w.close();
		// Seven is the count this document is expected to save; the escaped ampersand and the
		// CDATA are among what must come back later.
		assertTrue(run("-f", in.getPath(), "-c", "MENU1", "-d", "org.h2.Driver", "-url", URL, "-u", "sa", "-p", "").contains("effected 7 rows."));
		String printed = run("-c", "MENU1");
		// The CDATA content must come back as escaped text, not as a CDATA section.
		assertTrue(printed, printed.contains("<menu title=\"Main\">") && printed.contains("<item id=\"1\">Open &amp; close</item>") && printed.contains("<sub>x</sub>")
				&& printed.contains("<code>if (a &lt; b) x();</code>"));
		run("-c", "MENU1", "-s", out.getPath(), "-d", "org.h2.Driver", "-url", URL, "-u", "sa", "-p", "");
		String saved = new String(Files.readAllBytes(out.toPath()), "windows-874");
		assertTrue(saved, saved.contains("<item id=\"1\">Open &amp; close</item>"));
		assertTrue(run("-c", "MENU1", "-a", "d").contains("effected 7 records."));
		// After the delete, loading MENU1 must print no menu element.
		assertFalse(run("-c", "MENU1", "-d", "org.h2.Driver", "-url", URL, "-u", "sa", "-p", "").contains("<menu"));
	}

	/** save, load and delete close the statements they prepare */
	@Test
	public void closesItsStatements() throws Exception {
		final Connection conn = DriverManager.getConnection(URL, "sa", "");
		final List<PreparedStatement> prepared = new ArrayList<PreparedStatement>();
		// A dynamic proxy over the real connection records each PreparedStatement it hands out, so
		// their state can be checked once DOMSaver is done with them.
		Connection counted = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			try {
				Object result = method.invoke(conn, args);
				if (result instanceof PreparedStatement) prepared.add((PreparedStatement) result);
				return result;
			} catch (InvocationTargetException ex) {
				// Rethrows the connection's own exception, so DOMSaver sees the same SQL errors it
				// would see without the proxy.
				throw ex.getCause();
			}
		});
		DOMSaver saver = new DOMSaver();
		Document doc = new DOMWriter().loadXML("<menu title=\"Main\"><item>Open</item></menu>");
		assertEquals(3, saver.saveDocument("MENU2", doc, counted));
		assertEquals("Main", saver.loadDocument("MENU2", counted).getDocumentElement().getAttribute("title"));
		assertEquals(3, saver.deleteDocument("MENU2", counted));
		// The three calls are expected to prepare three statements in total.
		assertEquals(3, prepared.size());
		for (PreparedStatement stm : prepared)
			assertTrue(stm.isClosed());
		conn.close();
	}
}
