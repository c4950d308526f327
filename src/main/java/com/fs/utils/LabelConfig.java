package com.fs.utils;

import com.fs.bean.util.GlobalConfig;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * LabelConfig reads the labels of a program from its label file (e.g. <code>stk001.xml</code>),
 * a file path or else a class path resource. Each child element of the root is a label key and
 * its attributes are the label per language:
 * <pre>
 * &lt;labels&gt;
 *   &lt;custcode_label EN="Customer code" TH="..."/&gt;
 * &lt;/labels&gt;
 * </pre>
 */
public class LabelConfig extends VersionAdapter {
	private String xmlfile;
	private Hashtable labels = new Hashtable();

	public LabelConfig(String xmlfile) {
		this.xmlfile = xmlfile;
	}

	public String fetchVersion() {
		return super.fetchVersion() + LabelConfig.class + "=$Revision$\n";
	}

	/**
	 * Load the label file, a missing file gives no labels
	 */
	public void load() {
		labels.clear();
		if (xmlfile == null)
			return;
		try {
			InputStream is = null;
			if (new File(xmlfile).isFile())
				is = new FileInputStream(xmlfile);
			else
				is = GlobalConfig.getInputStream(xmlfile, null);
			if (is == null)
				return;
			try {
				Document doc = new DOMReader().parseXML(is);
				NodeList children = doc.getDocumentElement().getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
						continue;
					Element element = (Element) children.item(i);
					NamedNodeMap attrs = element.getAttributes();
					for (int j = 0; j < attrs.getLength(); j++)
						labels.put(element.getNodeName() + "." + attrs.item(j).getNodeName().toUpperCase(), attrs.item(j).getNodeValue());
				}
			} finally {
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Get label of a key in a language
	 *
	 * @param key
	 * @param language
	 * @return <code>String</code> or null
	 */
	public String getLabel(String key, String language) {
		if (key == null || language == null)
			return null;
		return (String) labels.get(key + "." + language.toUpperCase());
	}
}
