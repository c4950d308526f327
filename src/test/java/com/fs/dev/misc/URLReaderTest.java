/*
 * Runs URLReader's main against two local HTTP servers shared by the whole class. The origin
 * answers any path with a two-line page that names the request URI. The proxy demands Basic
 * credentials, then fetches from the origin the absolute URI it was sent. The tests save, name and
 * print pages, download through the proxy, and check that making a reader leaves the JVM's default
 * HTTPS settings unchanged.
 */
package com.fs.dev.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class URLReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static HttpServer origin;
	private static HttpServer proxy;
	/**
	 * Shared by every test; only the proxy test may send requests through the proxy, because it
	 * expects exactly one URI in this list.
	 */
	private static List<String> proxied = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		// Bound to loopback on port 0 so the system picks a free port, which url() reads back.
		origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin.createContext("/", ex -> reply(ex, 200, ("page " + ex.getRequestURI() + "\nend\n").getBytes("UTF-8")));
		origin.start();
		// an HTTP proxy asking for Basic u:p, then fetching the absolute URI it is sent
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
			if (!"Basic dTpw".equals(auth)) {
				ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				reply(ex, 407, new byte[0]);
				return;
			}
			proxied.add(ex.getRequestURI().toString());
			// NO_PROXY makes the proxy fetch the origin directly, not through any proxy the JVM is
			// set to use.
			reply(ex, 200, ((HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY)).getInputStream().readAllBytes());
		});
		proxy.start();
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws java.io.IOException {
		// For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
		// unknown length.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@AfterClass
	public static void stop() {
		origin.stop(0);
		proxy.stop(0);
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + origin.getAddress().getPort() + path;
	}

	/** -o saves the text under -d, -a -t save it as name_time.xml, -p prints it */
	@Test
	public void fetchesToFileAndConsole() throws Exception {
		String dir = tmp.getRoot() + File.separator;
		URLReader.main(new String[] { "-u", url("/doc/report.jsp?id=1"), "-d", dir, "-o", "out.html" });
		assertEquals("page /doc/report.jsp?id=1\nend\n", new String(Files.readAllBytes(new File(dir, "out.html").toPath()), "UTF-8"));

		URLReader.main(new String[] { "-u", url("/doc/report.jsp"), "-d", dir, "-a", "-t" });
		// For report.jsp the saved name must be report_ followed by eight digits, an underscore,
		// six digits and .xml.
		String[] saved = tmp.getRoot().list((d, name) -> name.matches("report_\\d{8}_\\d{6}\\.xml"));
		assertEquals(1, saved.length);

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			URLReader.main(new String[] { "-u", url("/shown"), "-p" });
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString("UTF-8"), buf.toString("UTF-8").contains("page /shown\nend"));
	}

	/** -dl downloads the bytes to -o through the -hx/-px proxy, answering its -xu/-xp challenge */
	@Test
	public void downloadsThroughProxy() throws Exception {
		File file = new File(tmp.getRoot(), "got.bin");
		URLReader.main(new String[] { "-u", url("/bin/data"), "-dl", "-o", file.getPath(), "-hx", "127.0.0.1", "-px",
				String.valueOf(proxy.getAddress().getPort()), "-xu", "u", "-xp", "p" });
		assertEquals("page /bin/data\nend\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// The proxy received the full origin URL, which shows the request went through it after
		// the credential challenge.
		assertEquals("[" + url("/bin/data") + "]", proxied.toString());
	}

	/** a reader leaves the JVM's HTTPS certificate and host name checks as they were */
	@Test
	public void keepsHttpsChecks() {
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// The reader is only constructed, not run, so the checks cover what the constructor does.
		new URLReader(url("/"));
		assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
		assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
	}
}
