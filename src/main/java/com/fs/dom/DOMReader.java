package com.fs.dom;

import com.fs.bean.util.BeanUtility;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML document with the JDK's parser. Text and attribute values can be
 * converted to native or unicode Thai text as they are read.
 */
public class DOMReader
{
	/** converter values: TO_NATIVE gives native text, TO_UNICODE unicode text, others leave it. */
	public static final int TO_NATIVE = 0;
	public static final int TO_UNICODE = 1;

	private int converter = -1;
	private Document document = null;

	public void setConverter(int converter)
	{
		this.converter = converter;
	}

	public static Document createDocument() throws Exception
	{
		return createBuilder().newDocument();
	}

	private static DocumentBuilder createBuilder() throws Exception
	{
		// CDATA sections come as text, so writers that know only text nodes keep them.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setCoalescing(true);
		return factory.newDocumentBuilder();
	}

	/**
	 * converts a value for the culture: only Thai ("TH") text is converted.
	 */
	public static String convert(String value, int converter, String culture)
	{
		if (value == null || culture == null || !culture.equalsIgnoreCase("TH")) return value;
		if (converter == TO_NATIVE) return BeanUtility.unicodeToNative(value);
		if (converter == TO_UNICODE) return BeanUtility.nativeToUnicode(value);
		return value;
	}

	public Document parseXML(InputStream is) throws Exception
	{
		return parseXML(new InputSource(is));
	}

	/**
	 * parses the text itself: an encoding its declaration names does not apply.
	 */
	public Document parseXML(String xml) throws Exception
	{
		return parseXML(new InputSource(new StringReader(xml)));
	}

	private Document parseXML(InputSource source) throws Exception
	{
		Document doc = createBuilder().parse(source);
		if (converter == TO_NATIVE || converter == TO_UNICODE) convertNode(doc.getDocumentElement());
		return doc;
	}

	private void convertNode(Node node)
	{
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++)
		{
			attrs.item(i).setNodeValue(convert(attrs.item(i).getNodeValue(), converter, "TH"));
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE)
				child.setNodeValue(convert(child.getNodeValue(), converter, "TH"));
			else
			if (child.getNodeType() == Node.ELEMENT_NODE)
				convertNode(child);
		}
	}

	public void loadXML(InputStream is) throws Exception
	{
		document = parseXML(is);
	}

	public void loadXML(String xml) throws Exception
	{
		document = parseXML(xml);
	}

	/**
	 * the attributes of the loaded document's root element, name to value.
	 */
	public Hashtable<String, String> getRootAttributes()
	{
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (document == null) return result;
		NamedNodeMap attrs = document.getDocumentElement().getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			result.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return result;
	}

	/**
	 * one Hashtable for each element of the loaded document with this tag: its child
	 * elements' names to their text, and the tag itself to the element's own text.
	 */
	public Vector<Hashtable<String, String>> getElementsByTagName(String tag)
	{
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		if (document == null) return result;
		NodeList list = document.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
		{
			Element element = (Element) list.item(i);
			Hashtable<String, String> hat = new Hashtable<String, String>();
			StringBuffer text = new StringBuffer();
			NodeList children = element.getChildNodes();
			for (int k = 0; k < children.getLength(); k++)
			{
				Node child = children.item(k);
				if (child.getNodeType() == Node.ELEMENT_NODE)
					hat.put(child.getNodeName(), child.getTextContent());
				else
				if (child.getNodeType() == Node.TEXT_NODE)
					text.append(child.getNodeValue());
			}
			hat.put(tag, text.toString().trim());
			result.addElement(hat);
		}
		return result;
	}

}
