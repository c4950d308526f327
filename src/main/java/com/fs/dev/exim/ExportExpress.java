package com.fs.dev.exim;

import com.fs.dev.version.VersionAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ExportExpress describes one export of a page's data: its type (e.g. "excel" or "pdf") and the
 * column headers, field name to label, in the order they are added.
 */
public class ExportExpress extends VersionAdapter {
	protected String type;
	protected Map<String, String> headers = new LinkedHashMap<String, String>();

	public ExportExpress(String type) {
		this.type = type;
	}

	public String fetchVersion() {
		return super.fetchVersion() + ExportExpress.class + "=$Revision$\n";
	}

	/**
	 * Get export type
	 *
	 * @return <code>String</code>
	 */
	public String getType() {
		return type;
	}

	/**
	 * Add a column header
	 *
	 * @param field
	 * @param label
	 */
	public void addHeader(String field, String label) {
		headers.put(field, label);
	}

	/**
	 * Remove all column headers
	 */
	public void removeHeaders() {
		headers.clear();
	}
}
