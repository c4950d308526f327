/*
 * Detects which database product a data source uses by finding a dialect name inside a configured
 * JDBC URL or a connection's class name. It also opens configuration files by trying a URL and
 * then the class path. getDataSource(section) reads SECTION_DATASOURCE through GlobalVariable,
 * else detects from SECTION_URL. The Connection form prefers the url property of a
 * ConnectionAdapter. ErrorConfig uses getInputStream to find its file.
 */
package com.fs.bean.util;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.dev.version.VersionAdapter;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;

public class GlobalConfig extends VersionAdapter
		implements Serializable {

	public static String GENERAL = "general";
	public static String MYSQL = "mysql";
	public static String SQLSERVER = "sqlserver";
	public static String INFORMIX = "informix";
	public static String DB2 = "db2";
	public static String ORACLE = "oracle";
	public static String POSTGRES = "postgre";
	/**
	 * The array is built from the constants above when the class loads, so reassigning those
	 * public fields later does not change detection. Its order decides which name wins when a URL
	 * contains several.
	 */
	private static String[] DIALECTS = { MYSQL, SQLSERVER, INFORMIX, DB2, ORACLE, POSTGRES };

	@Override
	public String fetchVersion() {
		return super.fetchVersion() + GlobalConfig.class +
				"=$Revision: 1.0 $\n";
	}

	/**
	 * A null or empty section uses the bare DATASOURCE and URL keys. A blank DATASOURCE value
	 * counts as unset.
	 */
	public static String getDataSource(String section) {

		String source = (String) GlobalVariable.getVariable(
				((section == null || "".equals(section)) ? "" : section + "_") + "DATASOURCE");
		if (source != null && source.trim().length() > 0) {
			return source;
		}

		return getDataSourceFromUrl((String) GlobalVariable.getVariable(
				((section == null || "".equals(section)) ? "" : section + "_") + "URL"));

	}

	public static String getDataSource(Connection connection) {

		if (connection == null) {
			return null;
		}

		if (connection instanceof ConnectionAdapter) {
			ConnectionAdapter conn = (ConnectionAdapter) connection;
			if (conn.getProperties() != null) {
				String result = getDataSourceFromUrl((String) conn.getProperties().get("url"));
				if (result != null) {
					return result;
				}
			}

			return getDataSource(conn.getSection());
		}

		// For any other Connection the class name is searched, so a driver class containing oracle
		// gives "oracle".
		return getDataSourceFromUrl(connection.getClass().getName());

	}

	public static String getDataSourceFromUrl(String url) {

		if (url == null) {
			return null;
		}

		url = url.toLowerCase();

		for (int i = 0; i < DIALECTS.length; i++) {
			if (DIALECTS[i] != null && url.indexOf(DIALECTS[i]) >= 0) {
				return DIALECTS[i];
			}
		}

		return null;
	}

	/**
	 * Tries the URL, then filename, /filename, META-INF/filename and /META-INF/filename through
	 * the context class loader. It returns the first stream opened, or null.
	 */
	public static InputStream getInputStream(String filename, URL url) {

		InputStream is = null;

		if (url != null) {
			try {
				is = url.openStream();
			} catch (Exception e) {
			}
		}

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		if (is == null) {
			try {
				is = classLoader.getResourceAsStream(filename);
			} catch (Exception e) {
			}
		}
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("/" + filename);
			} catch (Exception e) {
			}
		}
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("META-INF/" + filename);
			} catch (Exception e) {
			}
		}
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("/META-INF/" + filename);
			} catch (Exception e) {
			}
		}

		return is;
	}

	public static InputStream getResourceAsStream(String filename, URL url) {

		InputStream is = null;

		if (url != null) {
			try {
				is = url.openStream();
			} catch (Exception e) {
			}
		}

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		if (is == null) {
			try {
				URL resURL = classLoader.getResource(filename);
				if (resURL != null) {
					URLConnection resConn = resURL.openConnection();
					if (resConn != null) {
						// Caching is turned off so the connection does not reuse a cached copy,
						// which lets a changed resource be read again.
						resConn.setUseCaches(false);
						is = resConn.getInputStream();
					}
				}
			} catch (Exception e) {
			}
		}
		if (is == null) {
			try {
				URL resURL = classLoader.getResource("/" + filename);
				if (resURL != null) {
					URLConnection resConn = resURL.openConnection();
					if (resConn != null) {
						resConn.setUseCaches(false);
						is = resConn.getInputStream();
					}
				}
			} catch (Exception e) {
			}
		}
		if (is == null) {
			try {
				URL resURL = classLoader.getResource("META-INF/" + filename);
				if (resURL != null) {
					URLConnection resConn = resURL.openConnection();
					if (resConn != null) {
						resConn.setUseCaches(false);
						is = resConn.getInputStream();
					}
				}
			} catch (Exception e) {
			}
		}
		if (is == null) {
			try {
				URL resURL = classLoader.getResource("/META-INF/" + filename);
				if (resURL != null) {
					URLConnection resConn = resURL.openConnection();
					if (resConn != null) {
						resConn.setUseCaches(false);
						is = resConn.getInputStream();
					}
				}
			} catch (Exception e) {
			}
		}

		return is;
	}

}
