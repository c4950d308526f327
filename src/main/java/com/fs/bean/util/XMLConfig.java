/*
 * Keeps a process-wide table of named configuration maps read from an XML file whose root holds
 * <section> elements, each listing <item> entries. The static initializer calls reload() once when
 * the class loads. reload() finds the file and passes a stream to reload(InputStream), which
 * parses it with DOM. initConfig then turns each section into a sorted map through getMap and
 * stores it through setConfig under the upper-cased section name. getConfig upper-cases its key
 * the same way, so lookups ignore case; a load only adds or replaces sections and never removes
 * one.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLConfig extends VersionAdapter implements java.io.Serializable{

    /**
     * Shared by all callers through the static methods; Hashtable's methods are synchronized, and
     * a reload replaces sections one at a time while lookups continue.
     */
    private static Hashtable config = new Hashtable();

    static {
        reload();
    }
    private XMLConfig() {
    }

    /**
     * Appends this class and its revision tag, ending in a newline, to the superclass's version
     * text.
     */
    public String fetchVersion() {
        return super.fetchVersion()
            +XMLConfig.class
            +"=$Revision: 1.3 $\n";
    }

    public static Object getConfig(String key) {
        if (key == null) return null;

        Object bool;
        // When the value under INTERNAL_RELOAD is Boolean true, every lookup re-reads the file
        // first; a section of that name is only a section.
        if ((bool = config.get("INTERNAL_RELOAD")) instanceof Boolean && ((Boolean)bool).booleanValue()) {
            reload();
        }

        // setConfig stores keys upper-cased, so getConfig("db") and getConfig("DB") both find a
        // section named "Db"; an unknown name returns null.
        return config.get(key.toUpperCase());
    }

    /**
     * Builds the map for one section: each direct child <item> contributes one entry. Its name and
     * value come from attributes first and are then replaced by the text of a nested <name> or
     * <value> element when that element has content. A later item with the same name replaces an
     * earlier one, and the TreeMap keeps keys sorted.
     */
    protected static java.util.Map getMap(Element root, String type) {
        java.util.TreeMap result = new java.util.TreeMap();
        Node child;
        Element elm;
        String name, value;

        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            // Text, comments and whitespace between items are skipped.
            if (child != null && child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals("item")) {
                    elm = (Element)child;
                    name = elm.getAttribute("name");
                    value = elm.getAttribute("value");
                    NodeList echildrens = elm.getChildNodes();
                    Node echild;
                    for (int j = 0; j < echildrens.getLength(); j++) {
                        echild = echildrens.item(j);
                        if (echild != null && echild.getNodeType() == Node.ELEMENT_NODE) {
                            if (echild.getNodeName().equals("name")) {
                                // Only the first child node is read, so <name>ab<!--x-->cd</name>
                                // yields just "ab".
                                if (echild.getFirstChild() != null) {
                                    name = echild.getFirstChild().getNodeValue();
                                }
                            } else if (echild.getNodeName().equals("value")) {
                                if (echild.getFirstChild() != null) {
                                    value = echild.getFirstChild().getNodeValue();
                                }
                            }
                        }
                    }
                    if (name != null && value != null) {
                        // With type="integer" in any case, the name is parsed with new Integer, so
                        // keys sort numerically (2 before 10, where strings would put "10" first)
                        // and callers must look them up as Integer. A non-numeric name throws
                        // NumberFormatException, which ends initConfig and is printed by
                        // reload(InputStream); sections stored before it stay.
                        if (type != null && type.equalsIgnoreCase("integer")) {
                            result.put(new Integer(name), value);
                        } else {
                            result.put(name, value);
                        }
                    }
                }
            }
        }

        return result;
    }
    /**
     * Walks only the root's direct children and stores each <section> as soon as its map is built,
     * in document order, so a section repeated later in the file replaces the earlier one.
     */
    protected static void initConfig(Element root) {

        String name;

        Node child;
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals("section")) {
                    Element element = (Element)child;
                    name = element.getAttribute("name");
                    // The type attribute picks the key kind in getMap; a missing attribute gives
                    // an empty string, which means string keys.
                    String type = element.getAttribute("type");
                    if (name != null) {
                        setConfig(name, getMap(element, type));
                    }
                }
            }
        }

    }
    /**
     * Loads the configuration from the file or directory named by the system property
     * "xml.config", falling back to the classpath resource "xml_config.xml".
     */
    public static void reload() {
        String filename = "xml_config.xml";
        String propname = "xml.config";
        String filedir = System.getProperty(propname);
        try {
            boolean found = false;
            if (filedir != null) {
                File f = new File(filedir);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        // When xml.config names a directory, the file xml_config.xml inside it is
                        // opened, e.g. "conf" gives conf/xml_config.xml on a platform whose
                        // separator is "/".
                        String fullfilename = filedir + System.getProperty("file.separator") + filename;
                        System.out.println("loading " + fullfilename);
                        reload(new java.io.FileInputStream(fullfilename));
                        found = true;
                    } else {
                        System.out.println("loading " + filedir);
                        reload(new java.io.FileInputStream(filedir));
                        found = true;
                    }
                }
            }
            // The classpath lookup runs only when the property is unset or names nothing that
            // exists; if the path exists but the file can't be opened, the exception skips this
            // step and only its message is printed.
            if (found == false) {
                System.out.println("Warning! property '" + propname + "' is unspecified");
                reload(GlobalConfig.getInputStream(filename, null));
            }
        } catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    /**
     * Parses one whole document and merges its sections into the table. A null stream is ignored,
     * and any exception while parsing or converting is printed and ends the load.
     */
    public static void reload(InputStream is) {
        if (is == null)
            return ;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            try {
                // Turning off external general and parameter entities stops the parser from
                // pulling in files or URLs that the document references; a parser without these
                // features goes on with its defaults.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            DocumentBuilder db;
            try {
                db = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return;
            }
            Document doc = db.parse(is);
            Element root = doc.getDocumentElement();
            initConfig(root);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * A null key or value is dropped here because Hashtable rejects nulls with an exception. The
     * key is upper-cased so getConfig's upper-cased lookup matches.
     */
    protected static void setConfig(String key, Object value) {
        if (key == null || value == null)
            return;
        key = key.toUpperCase();
        config.put(key, value);
    }
}
