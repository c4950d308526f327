/*
 * Maps error codes to message texts taken from the error child elements of an XML file, and loads
 * them once when the class initializes. reload() finds the file through the error.config system
 * property, else finds error_config.xml via GlobalConfig.getInputStream. reload(InputStream)
 * parses the file and hands each code to setConfig, which upper-cases it. getError looks codes up
 * case-insensitively and rereads the file on every call while the root's reload attribute is
 * "true".
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorConfig extends VersionAdapter
		implements Serializable {
	private ErrorConfig() {
	}

	/**
	 * The field is declared before the static block, so the table exists when reload() fills it.
	 * Entries are never cleared, so a reload adds or overwrites codes.
	 */
	private static Hashtable varhat = new Hashtable();
	static {
		reload();
	}

	@Override
	public String fetchVersion() {
		return super.fetchVersion() + ErrorConfig.class + "=$Revision: 1.3 $\n";
	}

	public static String getError(String errorCode) {
		return getError(errorCode, null);
	}

	public static String getError(String errorCode, String defaultError) {
		return getError(errorCode, defaultError, (String[]) null);
	}

	/**
	 * A missing code returns defaultError, or "[code] Error code not found" with the code as
	 * passed when there is no default. A found text goes through BeanUtility.nativeToUnicode, and
	 * when arguments are given it first goes through BeanUtility.replaceMessage, before the null
	 * check.
	 */
	public static String getError(String errorCode, String defaultError, String[] arguments) {
		if (errorCode == null) {
			return null;
		}

		String reload = (String) varhat.get("RELOAD");
		if (reload != null && reload.equalsIgnoreCase("true")) {
			reload();
		}

		String result = (String) varhat.get(errorCode.toUpperCase());
		if (arguments != null) {
			result = BeanUtility.replaceMessage(result, arguments, result);
		}

		if (result == null) {
			if (defaultError == null) {
				return "[" + errorCode + "] Error code not found";
			} else {
				return defaultError;
			}
		} else {
			return BeanUtility.nativeToUnicode(result);
		}
	}

	/**
	 * Only direct children named error are used. The value is the first child node's value, so
	 * anything placed before the text takes its place. A later element with an equal code
	 * overwrites an earlier one.
	 */
	protected static void initConfig(Element root) {
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE &&
					child.getNodeName().equals("error")) {
				Element element = (Element) child;
				String code = element.getAttribute("code");
				Node text = element.getFirstChild();
				String value = text == null ? null : text.getNodeValue();
				if (code != null && value != null) {
					setConfig(code, value);
				}
			}
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			System.out.println(getError(args[0]));
		} else {
			System.out.println("Error code is not specified");
		}
	}

	/**
	 * Any error is printed and the table is left as it was.
	 */
	public static void reload() {
		String filename = "error_config.xml";
		String propname = "error.config";
		String filedir = System.getProperty(propname);
		try {
			boolean found = false;

			if (filedir != null) {
				File f = new File(filedir);
				if (f.exists()) {
					if (f.isDirectory()) {
						String fullfilename = filedir + System.getProperty("file.separator") + filename;
						System.out.println("loading " + fullfilename);
						reload(new FileInputStream(fullfilename));
						found = true;
					} else {
						System.out.println("loading " + filedir);
						reload(new FileInputStream(filedir));
						found = true;
					}
				}
			}

			if (!found) {
				System.out.println("Warning! property '" + propname + "' is unspecified");
				reload(GlobalConfig.getInputStream(filename, null));
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public static void reload(InputStream is) {
		if (is == null) {
			return;
		}

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// keep external entities and DTDs from being fetched while parsing
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
			}

			// Using factory get an instance of document builder
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return;
			}

			// parse using builder to get DOM representation of the XML file
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			// DOM returns an empty string for an absent attribute, so RELOAD is then stored empty,
			// and getError does not treat that as true.
			String attr = root.getAttribute("reload");
			if (attr != null) {
				setConfig("reload", attr);
			}

			initConfig(root);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected static void setConfig(String key, String value) {
		if (key == null || value == null) {
			return;
		}

		key = key.toUpperCase();
		varhat.put(key, value);
	}

}
