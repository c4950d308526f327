/*
 * Gets single sign-on credentials from the request and passes new ones back to it, calling methods
 * by reflection on objects stored as request attributes. The constructor runs initialize, which
 * prefers the comma-separated entry from REQ_SSOID_SESSION and reads cookies only when that entry
 * is null and findCookie is set. Because this runs while debug is still 0, setDebug affects only
 * later calls.
 */
package com.fs.dev.auth;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SingleLogOn extends VersionAdapter implements Serializable {
	private HttpServletRequest request = null;

	private HttpServletResponse response = null;

	private int debug = 0;

	private String username = null;

	private String password = null;

	/**
	 * When true, initialize reads credentials from cookies if the session lookup returns null.
	 */
	private boolean findCookie = false;

	public SingleLogOn(HttpServletRequest request,
			HttpServletResponse response) {
		this(request, response, false);
	}

	public SingleLogOn(HttpServletRequest request,
			HttpServletResponse response, boolean findCookie) {
		this.request = request;
		this.response = response;
		this.findCookie = findCookie;
		initialize();
	}

	public String fetchVersion() {
		return super.fetchVersion()
				+ SingleLogOn.class
				+ "="
				+ "$Revision: 1.1 $\n";

	}

	public int getDebug() {
		return this.debug;
	}

	public String getPassword() {
		return this.password;
	}

	public String getUsername() {
		return this.username;
	}

	protected void initialize() {
		// StringTokenizer skips empty tokens: "alice,secret" gives alice and secret, ",secret"
		// gives username secret and no password, and "a,b,c" drops c.
		String signin = lookup();
		if (signin != null) {
			StringTokenizer token = new StringTokenizer(signin, ",");
			if (token.hasMoreTokens()) {
				this.username = token.nextToken();
			}
			if (token.hasMoreTokens()) {
				this.password = token.nextToken();
			}
		} else if (this.findCookie) {
			verifyCookies();
		}
		return;
	}

	public String lookup() {
		if (this.request == null) {
			return null;
		}
		try {
			Object obj = this.request.getAttribute("REQ_SSOID_SESSION");
			if (this.debug >= 1) {
				System.out.println("REQ_SSOID_SESSION = " + obj);
			}
			if (obj == null) {
				return null;
			}
			// getDeclaredMethod finds only a method declared on the object's own class; a missing
			// one throws, is printed below and yields null.
			Method met = obj.getClass().getDeclaredMethod("lookup");
			if (met == null) {
				return null;
			}
			Object entry = met.invoke(obj);
			if (this.debug >= 1) {
				System.out.println("lookup entry " + entry);
			}
			if (entry == null) {
				return null;
			}
			return entry.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}

	public void signon(String username, String password) {
		if (request == null) {
			return;
		}
		try {
			Object obj = this.request.getAttribute("REQ_SSOID_AUTHENTICATION");
			if (this.debug >= 1) {
				System.out.println("REQ_SSOID_AUTHENTICATION = " + obj);
			}
			if (obj == null) {
				return;
			}
			// Looks up register(String, String) on the attribute's own class; any failure,
			// including an exception from register itself, is printed and swallowed, so callers
			// get no signal.
			Method met = obj.getClass().getDeclaredMethod("register",
					new Class[] { String.class, String.class });
			if (this.debug >= 1) {
				System.out.println(met);
			}
			met.invoke(obj, username, password);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first FSSESSIONIDSSO cookie is used, and its value links the credential cookies:
	 * with value 42, cookies UFSSESSIONIDSSO_42 and PFSSESSIONIDSSO_42 supply username and
	 * password, and a later duplicate overwrites an earlier one.
	 */
	public void verifyCookies() {
		if (this.request != null) {
			Cookie sso = null;
			Cookie[] cookies = request.getCookies();
			if (cookies == null) {
				cookies = new Cookie[] {};
			}
			for (int i = 0; i < cookies.length; i++) {
				if ("FSSESSIONIDSSO".equals(cookies[i].getName())) {
					sso = cookies[i];
					break;
				}
			}
			if (this.debug >= 1) {
				System.out.println(sso);
			}
			if (sso != null) {
				String ssoId = sso.getValue();
				for (int i = 0; i < cookies.length; i++) {
					if (cookies[i].getName().equals("UFSSESSIONIDSSO_" + ssoId)) {
						this.username = cookies[i].getValue();
					}
					if (cookies[i].getName().equals("PFSSESSIONIDSSO_" + ssoId)) {
						this.password = cookies[i].getValue();
					}
				}
			}
		}
	}
}
