/*
 * Returns a connection to its pool on a separate maximum-priority thread. run calls
 * DBConnection.returning with the stored connection and section, retrying after each exception,
 * then clears both fields and stops the thread.
 */
package com.fs.bean.misc;

import com.fs.dev.bean.ThreadAdapter;
import com.fs.interfaces.VersionInterface;

import java.sql.Connection;

public class DBRelease extends ThreadAdapter implements VersionInterface {

	private Connection connection = null;
	private String section = null;

	public DBRelease(Connection conn, String sect) {
		super("DBRelease-Thread");
		connection = conn;
		section = sect;
		setPriority(Thread.MAX_PRIORITY);
	}

	public String fetchVersion() {
		return DBRelease.class + "=$Revision: 1.2 $\n";
	}

	@Override
	public void run() {
		// Retry until the connection is returned to the pool
		boolean result = false;
		// There is no delay or retry limit, so the thread keeps trying for as long as returning
		// throws.
		while (!result) {
			try {
				DBConnection.returning(connection, section);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		connection = null;
		section = null;
		this.interrupt();
		this.stop();
	}
}
