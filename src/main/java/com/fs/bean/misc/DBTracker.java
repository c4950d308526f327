/*
 * Appends timestamped query lines to one trace file shared by the whole process. open() builds the
 * path from DBTRACE_PATH and DBTRACE_FILE. The stream is created only once, in append mode. track
 * opens it on first use and writes nothing when the query is null or DBTRACE is "false" in any
 * case.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class DBTracker extends VersionAdapter implements Serializable {
	/**
	 * Default name; DBTRACE_FILE replaces it when set and not blank, and the new name is kept for
	 * later calls.
	 */
	private static String filename = "dbtrace.log";
	private static PrintStream ps = null;
	private static SimpleDateFormat dateform = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private DBTracker() {
		super();
	}

	@Override
	public String fetchVersion() {
		return super.fetchVersion() + DBTracker.class + "=$Revision: 1.0 $\n";
	}

	public static void open() {
		String path = (String) GlobalVariable.getVariable("DBTRACE_PATH");
		if (path == null) {
			path = "";
		}
		String debug_filename = (String) GlobalVariable.getVariable("DBTRACE_FILE");
		if (debug_filename != null && !debug_filename.trim().equals("")) {
			filename = debug_filename;
		}
		open(path + filename);
	}

	public static void open(String filename) {
		// Once a stream exists, later calls do nothing, even when given another file name.
		if (ps == null) {
			FileOutputStream file = null;
			try {
				file = new FileOutputStream(filename, true);
				ps = new PrintStream(file);
				System.out.println(filename + " opened ...");
			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void track(String query) {
		track(query, null);
	}

	/**
	 * Synchronized, as the shared formatter and stream serve every thread.
	 */
	public static synchronized void track(String query, Properties prop) {
		if (query == null)
			return;
		String dbtracing = (String) GlobalVariable.getVariable("DBTRACE");
		if (dbtracing != null) {
			if (dbtracing.equalsIgnoreCase("false")) {
				return;
			}
		}
		if (ps == null) {
			open();
		}
		long timestamp = System.currentTimeMillis();
		// If opening failed, ps stays null and this entry is dropped; the next call tries to open
		// the file again.
		if (ps != null) {
			// Fields are separated by "|": epoch millis, local time, the properties (printed as
			// null when absent), then the query.
			ps.println(timestamp + "|" + dateform.format(new Date(timestamp)) + "|" + prop + "|" + query);
		}
	}

}
