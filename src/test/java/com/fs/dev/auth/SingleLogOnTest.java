/*
 * Tests how SingleLogOn finds a user and password. They come from an object under the request
 * attribute REQ_SSOID_SESSION, whose lookup() returns "user,password", or, when the third
 * constructor argument is true, from cookies picked by the FSSESSIONIDSSO cookie's value. signon
 * passes the pair to register on the object under REQ_SSOID_AUTHENTICATION. The nested classes
 * supply those lookup and register methods.
 */
package com.fs.dev.auth;

import static org.junit.Assert.*;

import com.fs.bean.util.WebRequest;

import javax.servlet.http.Cookie;

import org.junit.Test;

public class SingleLogOnTest {

	public static class Session {
		public Object lookup() {
			// The comma splits the user name from the password.
			return "jdoe,pw1";
		}
	}

	public static class Authentication {
		public String registered;

		public void register(String user, String password) {
			registered = user + "/" + password;
		}
	}

	@Test
	public void credentialsFromRequestAttribute() {
		WebRequest web = new WebRequest();
		web.attributes.put("REQ_SSOID_SESSION", new Session());
		// The cookie value other is not used, and the credentials come from the attribute.
		web.cookies = new Cookie[] { new Cookie("FSSESSIONIDSSO", "a1"), new Cookie("UFSSESSIONIDSSO_a1", "other") };
		SingleLogOn sso = new SingleLogOn(web.request(), null);
		assertEquals("jdoe", sso.getUsername());
		assertEquals("pw1", sso.getPassword());
	}

	@Test
	public void credentialsFromCookies() {
		WebRequest web = new WebRequest();
		// FSSESSIONIDSSO's value a1 picks the U and P cookies that end in _a1, and the _b2 cookie
		// is skipped even though it comes first.
		web.cookies = new Cookie[] { new Cookie("UFSSESSIONIDSSO_b2", "other"), new Cookie("FSSESSIONIDSSO", "a1"),
				new Cookie("UFSSESSIONIDSSO_a1", "asmith"), new Cookie("PFSSESSIONIDSSO_a1", "pw2") };
		SingleLogOn sso = new SingleLogOn(web.request(), null, true);
		assertEquals("asmith", sso.getUsername());
		assertEquals("pw2", sso.getPassword());
		// the cookies are read only when asked for
		sso = new SingleLogOn(web.request(), null);
		assertNull(sso.getUsername());
		assertNull(sso.getPassword());
		// A missing cookie array gives a null user and no exception.
		web.cookies = null;
		assertNull(new SingleLogOn(web.request(), null, true).getUsername());
	}

	@Test
	public void signonRegisters() {
		WebRequest web = new WebRequest();
		Authentication auth = new Authentication();
		web.attributes.put("REQ_SSOID_AUTHENTICATION", auth);
		// signon needs no session attribute, only the authentication object.
		new SingleLogOn(web.request(), null).signon("jdoe", "pw1");
		assertEquals("jdoe/pw1", auth.registered);
	}
}
