/*
 * Loads an XML file of SQL text into an in-memory table and hands entries out as ExecuteStatement
 * objects. Loading is lazy: the first getStatement call on an instance runs reload(), which finds
 * the file through a system property or else through GlobalConfig and parses it. initConfig then
 * stores each top-level element either as plain text or as a map of its child elements.
 * getStatement picks the text by key, sub key and fallback key, and either fills the caller's
 * statement or builds a new KnSQL.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.dev.version.VersionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryConfig extends VersionAdapter implements Serializable {
    /**
     * Keyed by top-level element name; each value is either that element's text as a String or a
     * Map of child element name to text, as built by initConfig.
     */
    private Hashtable varhat = new Hashtable();
    /**
     * Set by reload(InputStream) once a non-null stream arrives; while it is false, getStatement
     * triggers a load.
     */
    private boolean loaded = false;
    private String configFile = "sql_config.xml";
    /**
     * System property that may name a directory holding configFile, or the file itself.
     */
    private String configProp = "sql.config";
    public QueryConfig() {
        super();
    }
    public QueryConfig(String fileName) {
        super();
        configFile = fileName;
    }
    public QueryConfig(String fileName, String propertyName) {
        super();
        configFile = fileName;
        configProp = propertyName;
    }
    public String fetchVersion() {
        return super.fetchVersion() + QueryConfig.class + "=$Revision: 1.0 $\n";
    }
    private String getConfigFile() {
    	return configFile;
    }
    private String getConfigProperty() {
    	return configProp;
    }
    /**
     * Reads one element's child elements into a name-to-text map, using only each child's first
     * node; children with no content are left out. Text and comment nodes directly under the
     * element are ignored. Example: <q><oracle>select 1</oracle><db2/></q> gives {oracle=select
     * 1}.
     */
    protected static Map getMap(Element root) {
        Map result = new HashMap();
        NodeList children = root.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Node node = child.getFirstChild();
                if (node == null) {
                } else {
                result.put(child.getNodeName(), node.getNodeValue());
            }
        }
        }
        return result;
    }
    public ExecuteStatement getStatement(String key, String subKey) {
        return getStatement(key, subKey, null);
    }
    public ExecuteStatement getStatement(String key, String subKey, ExecuteStatement defaultValue) {
        return getStatement(key, subKey, null, defaultValue);
    }
    /**
     * Returns null only for a null key. Otherwise the result is the stored SQL placed into the
     * caller's defaultValue (through setSQL, so that object is changed) or into a new KnSQL, or
     * defaultValue untouched when nothing matches. A plain-text entry ignores subKey and alterKey;
     * a map entry tries subKey, then alterKey. Example: with {emp={insert.oracle=A, insert=B}},
     * getStatement("emp","insert.oracle","insert",null) gives A, and sub key "insert.db2" falls
     * back to B.
     */
    public ExecuteStatement getStatement(String key, String subKey, String alterKey, ExecuteStatement defaultValue) {
        if (key == null) return null;
        if (!isLoaded()) reload();
        Object result = varhat.get(key);
        if (result != null) {
            if (!(result instanceof Map)) {
                if (defaultValue != null) {
                    defaultValue.setSQL(result.toString());
                    return defaultValue;
                } else {
                    return new KnSQL(result.toString());
                }
            } else {
            // A map entry with a null subKey matches nothing, so defaultValue is returned.
            if (subKey != null) {
                String sql = (String)((Map)result).get(subKey);
                if (sql != null) {
                    if (defaultValue == null) {
                        return new KnSQL(sql);
                    } else {
                        defaultValue.setSQL(sql);
                        return defaultValue;
                    }
                } else {
                    if (alterKey != null) {
                        sql = (String)((Map)result).get(alterKey);
                        if (sql != null) {
                            if (defaultValue == null) {
                                return new KnSQL(sql);
                            } else {
                                defaultValue.setSQL(sql);
                                return defaultValue;
                            }
                        }
                    }
                }
            }
        }
        }
        return defaultValue;
    }
    /**
     * An element with child elements is stored as a map; otherwise its first node's text is stored
     * if it is not blank, and an empty element is skipped. Entries are added on top of what varhat
     * already holds, so a repeated load overwrites same-named keys but keeps the others.
     */
    protected void initConfig(Element root) {
        Node parent = root;
        NodeList children = parent.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)child;
                Map map = getMap(element);
                if (!map.isEmpty()) {
                    setStatement(child.getNodeName(), map);
                } else {
                    Node node = child.getFirstChild();
                    if (node == null) {
                    } else {
                    if (!node.getNodeValue().trim().equals("")) {
                        setStatement(child.getNodeName(), node.getNodeValue());
                    }
                }
                }
            }
            }
    }
    private boolean isLoaded() {
        return loaded;
    }
    /**
     * If the property names an existing directory, the file name is joined to it; if it names an
     * existing file, that file is read directly; otherwise GlobalConfig supplies a stream for the
     * bare file name. An exception while opening, such as the file being absent from the named
     * directory, jumps to the catch, which prints the message and ends the load without trying
     * GlobalConfig.
     */
    public void reload() {
        // The fields become null only through a constructor given null, and then fall back to the
        // defaults.
        String filename = getConfigFile() == null ? "sql_config.xml" : getConfigFile();
    	String propname = getConfigProperty() == null ? "sql.config" : getConfigProperty();
        String filedir = System.getProperty(propname);
        Trace.debug(this, "loading " + getConfigFile());
        try {
        boolean found = false;
        if (filedir != null) {
            File f = new File(filedir);
            if (f.exists()) {
                if (f.isDirectory()) {
                    String fullfilename = filedir + System.getProperty("file.separator") + filename;
                    System.out.println("loading "+fullfilename);
                    reload(new FileInputStream(fullfilename));
                        found = true;
                } else {
                    System.out.println("loading "+filedir);
                    reload(new FileInputStream(filedir));
                        found = true;
                }
            }
        }
        if (!found) {
            reload(GlobalConfig.getInputStream(filename, null));
        }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    /**
     * A null stream returns before loaded is set, so the next getStatement tries again. The flag
     * is set before parsing, so a stream that fails to parse still counts as loaded and is not
     * retried. Parser errors are printed rather than thrown.
     */
    public void reload(InputStream is) {
        if (is == null) return;
        setLoaded(true);
        try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // do not resolve external entities or fetch external DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    protected void setStatement(String key, Object value) {
        // Hashtable refuses null keys and values, so such pairs are dropped here instead of
        // throwing.
        if (key == null || value == null) return;
        varhat.put(key, value);
    }
}
