/*
 * Builds a servlet request and session as dynamic proxies backed by public maps that the tests
 * fill directly. Each call to request() or session() makes a new proxy over the same maps, so
 * values put in before or after the call are both seen. Any other method returns null, and on a
 * method with a primitive return type the proxy then throws NullPointerException.
 */
package com.fs.bean.util;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** A servlet request for tests: parameters, attributes, session attributes and cookies from maps. */
public class WebRequest {
	public Map<String, String> parameters = new HashMap<String, String>();
	public Map<String, Object> attributes = new HashMap<String, Object>();
	public Map<String, Object> session = new HashMap<String, Object>();
	/**
	 * Null until a test sets it, and getCookies then returns null.
	 */
	public Cookie[] cookies;

	public HttpSession session() {
		// setAttribute falls through to return null after it stores the value.
		return (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> {
			if (m.getName().equals("getAttribute"))
				return session.get(a[0]);
			if (m.getName().equals("setAttribute"))
				session.put((String) a[0], a[1]);
			if (m.getName().equals("getId"))
				return "S" + session.hashCode();
			return null;
		});
	}

	public HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getParameter": return parameters.get(a[0]);
			case "getParameterNames": return Collections.enumeration(parameters.keySet());
			case "getAttribute": return attributes.get(a[0]);
			case "getCookies": return cookies;
			// Each call builds a new session proxy, and every one reads the same session map.
			case "getSession": return session();
			default: return null;
			}
		});
	}
}
