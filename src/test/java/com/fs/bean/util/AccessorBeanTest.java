/*
 * Tests AccessorBean against a local HTTP server that serves the accessor and permission handlers.
 * handlers starts the JDK HttpServer on a free port with two contexts and sets
 * ACCESSOR_URL_HANDLER and PERMISSION_URL_HANDLER to them; each answers a full record only when
 * the query matches and an empty element otherwise. The tests check validation errors and their
 * codes, fields taken from a form, an accessor found in a session by its key, permissions and
 * their cache, and the XML and JSON forms.
 */
package com.fs.bean.util;

import static org.junit.Assert.*;

import com.fs.bean.BeanException;
import com.fs.bean.SessionException;
import com.fs.dev.servlet.TheSession;
import com.jspsmart.upload.SmartUpload;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AccessorBeanTest {
	private static HttpServer server;

	/** the handlers answer only a proper query: type=xml&key=K1 (and program=stk001) */
	@BeforeClass
	public static void handlers() throws Exception {
		// Port 0 lets the system choose a free port, read back below to build the URLs.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/acc", ex -> {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			// app=x comes only from the query already in ACCESSOR_URL_HANDLER, so the bean must
			// add its own parameters to a URL that has one.
			answer(ex, "xml".equals(q.get("type")) && "K1".equals(q.get("key")) && "x".equals(q.get("app"))
					? "<accessor fsUser=\"jdoe\" fsBranch=\"01\" fsLanguage=\"EN\" canAlls=\"false\"/>" : "<accessor/>");
		});
		server.createContext("/perm", ex -> {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			answer(ex, "xml".equals(q.get("type")) && "K1".equals(q.get("key")) && "stk001".equals(q.get("program"))
					? "<permission><program>stk001</program><permits><delete>false</delete></permits></permission>" : "<permission/>");
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort();
		GlobalVariable.setVariable("ACCESSOR_URL_HANDLER", url + "/acc?app=x");
		GlobalVariable.setVariable("PERMISSION_URL_HANDLER", url + "/perm");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Splits on & without URL decoding; a pair without = gets the key "" and the whole pair as
	 * value, so "flag" maps "" to "flag".
	 */
	private static Map<String, String> query(String query) {
		Map<String, String> result = new HashMap<String, String>();
		for (String pair : query.split("&"))
			result.put(pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));
		return result;
	}

	/**
	 * Sends status 200 with the exact byte length; closing the body ends the exchange.
	 */
	private static void answer(com.sun.net.httpserver.HttpExchange ex, String xml) throws java.io.IOException {
		byte[] body = xml.getBytes("UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@Test
	public void mainValidatesKeyThroughHandler() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			AccessorBean.main(new String[] { "K1" });
		} finally {
			System.setOut(stdout);
		}
		String out = buf.toString();
		// The printed XML puts each field on its own tab-indented line.
		assertTrue(out, out.contains("<accessor>") && out.contains("\t<fsUser>jdoe</fsUser>") && out.contains("<fsBranch>01</fsBranch>"));
	}

	@Test
	public void invalidAndExpiredAccessor() throws Exception {
		AccessorBean fsAccessor = new AccessorBean();
		// The handler does not know K9 and answers an empty accessor, which validate refuses with
		// -4011.
		fsAccessor.setFsKey("K9");
		try {
			fsAccessor.validate();
			fail("validated " + fsAccessor);
		} catch (BeanException ex) {
			assertEquals(-4011, ex.getErrorCode());
			assertEquals("Accessor not valid", ex.getMessage());
		}
		fsAccessor.setFsUser("jdoe");
		// With a user set, fsExpired makes validate throw a SessionException with code -4010 and
		// this text as its message.
		fsAccessor.setFsVar("fsExpired", "Signed on elsewhere");
		try {
			fsAccessor.validate();
			fail("validated " + fsAccessor);
		} catch (SessionException ex) {
			assertEquals(-4010, ex.getErrorCode());
			assertEquals("Signed on elsewhere", ex.getMessage());
		}
	}

	/** a user name among the form fields is not taken: the key must still be validated */
	@Test
	public void requestGivesNoUser() throws Exception {
		WebRequest web = new WebRequest();
		// fsUser in the form must be ignored while fsLanguage is taken.
		web.parameters.put("fsUser", "intruder");
		web.parameters.put("fsLanguage", "TH");
		SmartUpload uploader = new SmartUpload();
		uploader.initialize(web.request());
		AccessorBean fsAccessor = new AccessorBean();
		fsAccessor.obtain(uploader);
		assertEquals("TH", fsAccessor.getFsVar("fsLanguage"));
		// Even after obtain, K9 still has to pass the handler, so validation fails as for a bare
		// key.
		fsAccessor.setFsKey("K9");
		try {
			fsAccessor.validate();
			fail("validated " + fsAccessor);
		} catch (BeanException ex) {
			assertEquals(-4011, ex.getErrorCode());
		}
	}

	@Test
	public void sessionAccessorIsFoundByKey() throws Exception {
		AccessorBean signed = new AccessorBean();
		signed.setFsKey("K2");
		signed.setFsUser("asmith");
		WebRequest web = new WebRequest();
		web.session.put("fsAccessor", signed);
		// Sends the event a container would send, so TheSession knows the accessor by its key.
		new TheSession().attributeAdded(new HttpSessionBindingEvent(web.session(), "fsAccessor", signed));
		AccessorBean fsAccessor = new AccessorBean();
		fsAccessor.setFsKey("K2");
		// The handler would refuse K2, so the user asmith can only come from the accessor kept by
		// TheSession.
		fsAccessor.validate();
		assertEquals("asmith", fsAccessor.getFsUser());
	}

	@Test
	public void permissionFromHandler() {
		AccessorBean fsAccessor = new AccessorBean();
		fsAccessor.setFsKey("K1");
		PermissionBean permit = fsAccessor.getPermission("stk001");
		// delete is false in the handler's answer; insert is not mentioned there and is allowed.
		assertFalse(permit.canDelete());
		assertTrue(permit.canInsert());
		// The same object comes back, so permissions are kept per program after the first fetch.
		assertSame(permit, fsAccessor.getPermission("stk001"));
	}

	@Test
	public void xmlAndJson() {
		AccessorBean fsAccessor = new AccessorBean();
		fsAccessor.setFsKey("K1");
		fsAccessor.setFsVar("fsPassword", "secret");
		fsAccessor.setFsUser("j&d");
		// The user's ampersand is escaped in XML and kept as it is in JSON.
		assertTrue(fsAccessor.toXML().contains("\t<fsUser>j&amp;d</fsUser>\n"));
		String json = fsAccessor.toJSON();
		// The JSON leaves out both the key and the password.
		assertTrue(json, json.contains("\"fsUser\":\"j&d\"") && !json.contains("K1") && !json.contains("secret"));
		assertFalse(fsAccessor.toXMLWithIgnoreKeys().contains("secret"));
	}
}
