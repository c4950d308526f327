package com.jspsmart.upload;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the jspSmartUpload library's SmartUpload (multipart form upload component), which no
 * registry serves. Only what the project calls is here: the form fields of a request, read through
 * {@link #getRequest()}. It is filled from a servlet request's parameters by
 * {@link #initialize(HttpServletRequest)}; uploaded files are not handled.
 */
public class SmartUpload {
	private Request request = new Request();

	/**
	 * Take the form fields of the servlet request
	 *
	 * @param request
	 */
	public void initialize(HttpServletRequest request) {
		this.request = new Request(request);
	}

	/**
	 * Get the form fields
	 *
	 * @return <code>Request</code>
	 */
	public Request getRequest() {
		return request;
	}
}
