/*
 * Loads one XML document with dom4j and answers lookups on it, either by dot-separated paths
 * walked down from the root element or by XPath expressions. Every constructor ends in
 * buildDocument, which parses the reader, stores the document and closes the reader; after that
 * the document is only read. The path methods share parsePropertyName to split names such as
 * "db.pool.size" into element names below the root. getProperty and getNodeProperty keep
 * per-instance caches of found, non-blank text, and getMapElements flattens one element's
 * children, with attributes if asked, into a sorted map. The static getInstance methods find the
 * file through getInputStream's classpath search, and main is a command-line reader over the same
 * methods.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLProperties extends VersionAdapter implements java.io.Serializable {
    /**
     * Read only by buildDocument, which sets it on the InputSource, and by getEncoding. It stays
     * "UTF-8" unless an encoding-taking constructor or setEncoding changes it, possibly to null.
     */
    private String encoding = "UTF-8";
    private File file;
    private Document document;

    /**
     * Caches found, non-blank values under the exact name given: getProperty's in propertyCache,
     * getNodeProperty's in nodeCache. They are never cleared, and the document is not reassigned
     * after construction.
     */
    private java.util.Map propertyCache = new java.util.HashMap();
    private java.util.Map nodeCache = new java.util.HashMap();

    /**
     * Reads through FileReader, which decodes with the platform default charset; a missing or
     * unreadable file is reported before any parsing.
     */
    public XMLProperties(File file) throws Exception{
        this.file = file;

        // Check that file exists and that we can read it.
        if (!file.exists()) {
            throw new FileNotFoundException("XML properties file does not exist: " + file.getName());
        }
        else if (!file.canRead()) {
            throw new IOException("XML properties file must be readable: " + file.getName());
        }

        // Read in XML content.
        Reader reader = new FileReader(file);
        buildDocument(reader);
    }
    /**
     * A null encoding decodes with the platform default and also clears the field, so
     * buildDocument then sets no encoding on the InputSource.
     */
    public XMLProperties(File file, String encoding) throws Exception {
        this.file = file;
        this.encoding = encoding;

        // Check that file exists and that we can read it.
        if (!file.exists()) {
            throw new FileNotFoundException("XML properties file does not exist: " + file.getName());
        }
        else if (!file.canRead()) {
            throw new IOException("XML properties file must be readable: " + file.getName());
        }

        // Read in XML content.
        java.io.FileInputStream fis = new java.io.FileInputStream(file);
        InputStreamReader ins = null;
        if (encoding != null)
            ins = new java.io.InputStreamReader(fis,encoding);
        else
            ins = new java.io.InputStreamReader(fis);
        Reader reader = new BufferedReader(ins);
        buildDocument(reader);
    }
    /**
     * Decodes with the platform default charset while the encoding field stays "UTF-8";
     * buildDocument closes the stream once parsing ends.
     */
    public XMLProperties(InputStream in) throws Exception {
        Reader reader = new BufferedReader(new InputStreamReader(in));
        buildDocument(reader);
    }
    public XMLProperties(InputStream in, String encoding) throws Exception {
        this.encoding = encoding;
        InputStreamReader ins = null;
        if (encoding != null)
            ins = new java.io.InputStreamReader(in,encoding);
        else
            ins = new java.io.InputStreamReader(in);
        Reader reader = new BufferedReader(ins);
        buildDocument(reader);
    }
    public XMLProperties(InputStreamReader in) throws Exception {
        // The reader is used as given, and buildDocument closes it.
        buildDocument(in);
    }
    public XMLProperties(String fileName) throws Exception {
        this(new File(fileName));
    }
    public XMLProperties(String fileName, String encoding) throws Exception {
        this(new File(fileName), encoding);
    }
    /**
     * Parses the whole reader into document and closes the reader on success and on failure alike,
     * so the caller's stream can't be read again afterwards. A parse failure propagates, and the
     * constructor that called this throws.
     */
    private void buildDocument(Reader in) throws Exception {
        try {
            SAXReader xmlReader = new SAXReader();
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            InputSource ins = new InputSource(in);
            if (getEncoding() != null && getEncoding().length()>0) {
                ins.setEncoding(getEncoding());
            }
            document = xmlReader.read(ins);
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return;
    }

    public String fetchVersion() {
        return super.fetchVersion()
            +XMLProperties.class
            +"=$Revision$\n";
    }

    /**
     * Follows the dot path from the root, taking the first child with each name. For example,
     * "db.url" reads <root><db><url .../></db></root>, because the root element's own name is not
     * part of the path. Returns null when any step or the attribute is missing.
     */
    public String getAttribute(String name, String attribute) {
        if (name==null || attribute == null) return null;
        String[] propName = parsePropertyName(name);

        // Search for this property by traversing down the XML hierarchy.
        Element element = document.getRootElement();
        for (int i=0; i<propName.length; i++) {
            String child = propName[i];
            element = element.element(child);
            if (element == null) {
                // This node does not exist - break
                    break;
                }
            }
            // Found the correct XML element, return its value
        if (element != null) {
            return element.attributeValue(attribute);
        }
        return null;
    }
    /**
     * Returns the names of the direct child elements at the end of the path, in document order
     * with repeats kept, so two <host> children give "host" twice. An absent path gives an empty
     * array.
     */
    public String[] getChildrenProperties(String parent) {
        // Get the list of the properties for this name
        String[] propName = parsePropertyName(parent);
        // Search for this property by traversing down the "root" hierarchy.
        Element element = document.getRootElement();
        // First make sure the complete path exists to the final property.
        for (int i=0; i<propName.length; i++) {
            element = element.element(propName[i]);
            if (element == null) {
                return new String[0];
            }
        }

        List children = element.elements();

        int childCount = children.size();
        String[] childrenNames = new String[childCount];
        for (int i=0; i<childCount; i++) {
            Element element2 = (Element) children.get(i);
            childrenNames[i] = element2.getName();
        }
        return childrenNames;
    }
    public String getEncoding() {
        return encoding;
    }
    /**
     * Tries each source in turn until one yields a stream: the URL, then the context class loader
     * with the bare name, with a leading slash, with META-INF/ and with /META-INF/. Every
     * exception is swallowed, including the one from a null context class loader, so the result is
     * null when nothing is found.
     */
    protected static InputStream getInputStream(String filename, URL url) {
        InputStream is = null;
        if (url != null) {
            try {
                is = url.openStream();
            } catch(Exception e) {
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
    public static XMLProperties getInstance() throws Exception {
        return getInstance("xml_properties.xml");
    }
    public static XMLProperties getInstance(String filename) throws Exception {
        // When no resource is found, the null stream reaches InputStreamReader, which throws
        // NullPointerException, so a missing file surfaces as an exception.
        return new XMLProperties(getInputStream(filename, null));
    }
    /**
     * Here the encoding only chooses the decoder; the instance's encoding field keeps "UTF-8".
     */
    public static XMLProperties getInstance(String filename, String encoding) throws Exception {
        if (encoding == null)
            return new XMLProperties(new InputStreamReader(getInputStream(filename, null)));
        else
            return new XMLProperties(new InputStreamReader(getInputStream(filename, null),encoding));
    }
    public java.util.Map getMapElements(String nodeName) {
        return getMapElements(nodeName,false);
    }
    public java.util.Map getMapElements(String nodeName, boolean includeAttributes) {
        // The name is an XPath expression evaluated on the document; it must select an element or
        // nothing, since any other node type fails the cast.
        return getMapElements((Element)document.selectSingleNode(nodeName),includeAttributes);
    }
    public java.util.Map getMapElements(Element element) {
        return getMapElements(element,false);
    }
    /**
     * The TreeMap keeps keys sorted. Attributes go in first, then each direct child element's
     * untrimmed text, so a child named like an attribute overwrites it and the last of repeated
     * children wins. Grandchildren never become keys.
     */
    public java.util.Map getMapElements(Element element, boolean includeAttributes) {
        java.util.Map result = new java.util.TreeMap();

        if (element == null)
            return result;

        List children;
        Element e;
        if (includeAttributes) {
            List attrs = element.attributes();
            int isz = attrs.size();
            for (int i=0;i<isz;i++) {
                Attribute a = (Attribute)attrs.get(i);
                result.put(a.getName(),a.getText());
            }
        }
        children = element.elements();
        int isz = children.size();
        for (int i=0;i<isz;i++) {
            e = (Element)children.get(i);
            result.put(e.getName(),e.getText());
        }
        return result;
    }
    public java.util.Map getMapProperties(String parent) {
        return getMapProperties(parent,false);
    }
    /**
     * Uses the same dot-path walk as getProperty, but a missing step returns a fresh empty map
     * instead of null.
     */
    public java.util.Map getMapProperties(String parent, boolean includeAttributes) {
        // Get the list of the properties for this name
        String[] propName = parsePropertyName(parent);
        // Search for this property by traversing down the "root" hierarchy.
        Element element = document.getRootElement();
        // First make sure the complete path exists to the final property.

        for (int i=0; i<propName.length; i++) {
            element = element.element(propName[i]);
            if (element == null) {
                return new java.util.TreeMap();
            }
        }
        return getMapElements(element,includeAttributes);
    }
    /**
     * Synchronized because the cache is a plain HashMap. The name is always read as XPath, never
     * from getProperty's cache.
     */
    public synchronized String getNodeProperty(String name) {
        // Check the cache.
        String value = (String)nodeCache.get(name);
        if (value != null) {
            return value;
        }

        // Search for this property with the name used as a node path.
        Element element = (Element)document.selectSingleNode(name);
        if (element == null) {
            // This node does not exist - return nothing.
            return null;
        }

        // Found the correct XML element, return its value
        value = element.getTextTrim();
        // Blank or whitespace-only text returns null and is not cached, so such a name is searched
        // again on every call.
        if ("".equals(value)) {
            return null;
        }

        // Add value to cache.
        nodeCache.put(name, value);
        return value;
    }
    public String[] getProperties(String name) {
        // Walks all but the last path segment, then collects the trimmed text of every child
        // carrying the last name and skips blank ones. "servers.host" over three <host> children
        // gives three values in document order, and a one-segment name collects from the root's
        // children.
        String[] propName = parsePropertyName(name);
        Element element = document.getRootElement();
        for (int i=0; i<propName.length - 1; i++){
            element = element.element(propName[i]);
            if(element == null){
                //This does not exist - return nothing.
                return new String[0];
            }
        }

        Iterator iter = element.elementIterator(propName[propName.length -1]);
        List props = new ArrayList();
        while (iter.hasNext()){
            String value = ((Element)iter.next()).getTextTrim();
            if (!"".equals(value)){
                props.add(value);
            }
        }

        String[] childrenNames = new String[props.size()];
        props.toArray(childrenNames);
        return childrenNames;
    }
    public synchronized String getProperty(String name) {
        // Check the cache.
        String value = (String)propertyCache.get(name);
        if (value != null) {
            return value;
        }
        // Get the list of the properties for this name
        String[] propName = parsePropertyName(name);

        // Search for this property by traversing down the XML hierarchy.
        Element element = document.getRootElement();
        for (int i=0; i<propName.length; i++) {
            element = element.element(propName[i]);
            if (element == null) {
                // This node does not exist - return nothing.
                return null;
            }
        }
        // Found the correct XML element, return its value
        value = element.getTextTrim();
        if ("".equals(value)) {
            return null;
        }
        // Add value to cache.
        propertyCache.put(name, value);
        return value;
    }
    /**
     * Flags match in any case, and a flag's value is the next argument. That argument is then also
     * examined as a flag, and a later repeat of a flag overrides an earlier one. Without -key only
     * the usage text is printed.
     */
    public static void main(String[] args) {
        try {
            String file = null;
            String key = null;
            String attr = null;
            boolean list = false;
            boolean name = false;
            boolean map = false;
            boolean node = false;
            String encoding = null;
            int isz = args.length;
            for (int i=0;i<isz;i++) {
                String para = args[i];
                if (para.equalsIgnoreCase("-f")) {
                    if (args.length > (i+1)) {
                        file = args[i+1];
                    }
                } else if (para.equalsIgnoreCase("-key")) {
                    if (args.length > (i+1)) {
                        key = args[i+1];
                    }
                } else if (para.equalsIgnoreCase("-attr")) {
                    if (args.length > (i+1)) {
                        attr = args[i+1];
                    }
                } else if (para.equalsIgnoreCase("-list")) {
                    list = true;
                } else if (para.equalsIgnoreCase("-name")) {
                    name = true;
                } else if (para.equalsIgnoreCase("-map")) {
                    map = true;
                } else if (para.equalsIgnoreCase("-node")) {
                    node = true;
                } else if (para.equalsIgnoreCase("-enc")) {
                    if (args.length > (i+1)) {
                        encoding = args[i+1];
                    }
                }
            }
            if (key != null) {
                XMLProperties xml = null;
                if (file == null) {
                    xml = getInstance();
                } else {
                    xml = new XMLProperties(file);
                }
                // This runs after the document is built, so -enc changes what getEncoding returns,
                // not how the file was decoded.
                xml.setEncoding(encoding);
                // Without -list a single value is printed: the attribute if -attr was given, else
                // the XPath result with -node, else the dot-path result.
                if (!list) {
                    if (attr != null) {
                        System.out.println("attribute is : " + xml.getAttribute(key,attr));
                    } else {
                        if (node) {
                            System.out.println("result node is : " + xml.getNodeProperty(key));
                        } else {
                            System.out.println("result is : " + xml.getProperty(key));
                        }
                    }
                } else {
                    if (node) {
                        if (map) {
                            System.out.println("java.util.Map is : " + xml.getMapElements(key));
                        }
                        // With -node the key is XPath; each selected node is cast to Element and
                        // printed recursively, so selecting attributes or text ends in an
                        // exception that the outer catch prints.
                        List nodelist = xml.selectNodes(key);
                        System.out.println("node list : " + nodelist);
                        if (nodelist != null) {
                            int isz1 = nodelist.size();
                            Node n = null;
                            for (int i=0;i<isz1;i++) {
                                n = (Node)nodelist.get(i);
                                walkingTo((Element)n);
                            }
                        }
                    } else {
                        if (map) {
                            System.out.println("java.util.Map is : " + xml.getMapProperties(key));
                        }
                        String[] results = null;
                        if (name) {
                            results = xml.getChildrenProperties(key);
                        } else {
                            results = xml.getProperties(key);
                        }
                        if (results != null) {
                            System.out.println("list result is : ");
                            for (int i=0;i<results.length;i++) {
                                System.out.println(results[i]);
                            }
                        } else {
                            System.out.println("no result found");
                        }
                    }
                }
            } else {
                usage();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * StringTokenizer drops empty tokens, so leading, trailing or doubled dots vanish ("a..b."
     * gives [a, b]). A name with no tokens yields null rather than an empty array.
     */
    private String[] parsePropertyName(String name) {
        List propName = new ArrayList();
        // Parse the name.
        StringTokenizer tokenizer = new StringTokenizer(name, ".");
        while (tokenizer.hasMoreTokens()) {
            propName.add(tokenizer.nextToken());
        }
        if (propName.size() > 0) {
            String[] results = new String[propName.size()];
            propName.toArray(results);
            return results;
        } else {
            return null;
        }
    }
    public java.util.List selectNodes(String nodeName) {
        return document.selectNodes(nodeName);
    }
    public Node selectSingleNode(String nodeName) {
        return document.selectSingleNode(nodeName);
    }
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    public static void usage() {
        System.out.println("USAGE : "+XMLProperties.class);
        System.out.println("\t-f\txml file");
        System.out.println("\t-key \tkey name");
        System.out.println("\t-attr\tget value of attribute name with key");
        System.out.println("\t-list\tresult as list");
        System.out.println("\t-name\tresult as name");
        System.out.println("\t-map\tresult as map");
    }
    /**
     * Prints depth-first: the element's name and text, then its attributes, then each child
     * element in document order. Text and other non-element children are not visited on their own.
     */
    public static void walkingTo(Element element) {
        if (element == null)
            return;
        System.out.println(element.getName()+"="+element.getText());
        List attrs = element.attributes();
        if (attrs != null) {
            int isz = attrs.size();
            for (int i=0;i<isz;i++) {
                Attribute a = (Attribute)attrs.get(i);
                System.out.println("attribute "+a.getName()+"="+a.getStringValue());
            }
        }
        int isz = element.nodeCount();
        Node node = null;
        for (int i=0;i<isz;i++) {
            node = element.node(i);
            if (node instanceof Element) {
                walkingTo((Element)node);
            }
        }
    }
}
