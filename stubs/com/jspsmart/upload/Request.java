package com.jspsmart.upload;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the jspSmartUpload library's Request (the form fields of an upload), which no
 * registry serves. Holds the first value of each parameter of the servlet request it is made from.
 */
public class Request {
	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	Request() {
	}

	Request(HttpServletRequest request) {
		Enumeration names = request.getParameterNames();
		while (names != null && names.hasMoreElements()) {
			String name = (String) names.nextElement();
			parameters.put(name, request.getParameter(name));
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}
}
