/*
 * Turns maps, and collections of maps, into XML text by recursion. parseXML(Map, ...) writes one
 * tag per entry and descends into nested maps. It hands collections to parseXML(String, String,
 * Collection, ...), which renders each map element in turn. Scalar values are converted in the
 * direction chosen by identify and tagged with an xtype from parseDataType, and main builds sample
 * data and prints what these calls return.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.util.Vector;

public class XMLUtility extends VersionAdapter implements java.io.Serializable {

    /**
     * A shared formatter, used only for plain java.util.Date values in parseXML.
     */
    private static BeanFormat formater = new BeanFormat();

    /**
     * Values for parseXML's identify argument: UNICODE applies nativeToUnicode to each value, and
     * any other number, NATIVE included, applies unicodeToNative.
     */
    public final static int UNICODE = 0;
    public final static int NATIVE = 1;

    public XMLUtility() {
        super();
    }
    public XMLUtility(RelatableInterface parent) {
        super(parent);
    }
    public static void main(String[] args) {
        XMLUtility test = new XMLUtility();
        Vector vec = new Vector();
        java.util.Map map = new java.util.Hashtable();

        // An empty map prints just <data></data>.
        System.out.println(parseXML(map,"data"));
        vec.addElement(map);

        map = new java.util.Hashtable();
        map.put("TSO",new Integer("100"));
        map.put("TAS",new Integer("200"));
        map.put("TOS",new Integer("300"));
        System.out.println(parseXML(map,"data"));

        vec.addElement(map);

        map = new java.util.Hashtable();
        map.put("XXX","5");
        map.put("YYY","6");
        map.put("ZZZ","7");
        map.put("effdate",new java.util.Date());
        map.put("efftime",new java.sql.Time(System.currentTimeMillis()));
        map.put("edittime",new java.sql.Timestamp(System.currentTimeMillis()));
        java.util.Map imap = new java.util.Hashtable();

        imap.put("BBL",new java.math.BigDecimal("3000"));
        imap.put("SCB",new java.math.BigDecimal("100000"));
        map.put("RENT",imap);

        System.out.println(parseXML(map,"data"));
        vec.addElement(map);

        java.util.Vector v = new java.util.Vector();
        imap = new java.util.Hashtable();
        imap.put("GOLD",new java.math.BigDecimal("58900"));
        imap.put("SPOT",new java.math.BigDecimal("890"));
        v.addElement(imap);
        imap = new java.util.Hashtable();
        imap.put("GS",v);
        vec.addElement(imap);

        System.out.println(parseXML("root",null,vec));
    }
    /**
     * The java.sql checks come before java.util.Date because those classes extend it, and every
     * Number subclass shares "number". Any other value yields null, which leaves out the xtype
     * attribute.
     */
    public static String parseDataType(Object value) {
        String result = null;
        if (value instanceof Number) {
            result = "number";
        } else if (value instanceof java.sql.Date) {
            result = "date";
        } else if (value instanceof java.sql.Time) {
            result = "time";
        } else if (value instanceof java.sql.Timestamp) {
            result = "timstamp";
        } else if (value instanceof java.util.Date) {
            result = "udate";
        }
        return result;
    }
    public static String parseXML(java.util.Map map, String objectName) {
        return parseXML(map,objectName,0);
    }
    /**
     * Entries come out in the map's iteration order, and a null key or value is skipped. A
     * Collection value becomes <key> wrapping the fields of each map it holds, with no tag per
     * item. A nested Map becomes <key> wrapping its own entries, and any other value becomes <key
     * xtype="...">text</key>.
     */
    public static String parseXML(java.util.Map datamap, String objectName, int identify) {
        StringBuffer buf = new StringBuffer();

        java.lang.Object key, value;
        String attr;
        String valuestr, valueString;

        if (objectName != null)
            buf.append("<" + objectName + ">");

        if (datamap != null) {
            for (java.util.Iterator it=datamap.keySet().iterator();it.hasNext();) {
                key = it.next();
                value = datamap.get(key);
                if (key == null || value == null)
                    continue;
                if (value instanceof java.util.Collection) {
                    buf.append(parseXML(key.toString(),null, (java.util.Collection)value,identify));
                } else if (value instanceof java.util.Map) {
                    buf.append(parseXML((java.util.Map)value,key.toString(),identify));
                } else {
                    valueString = value.toString();
                    attr = parseDataType(value);
                    // Only plain java.util.Date values are formatted; java.sql values keep their
                    // toString text.
                    if ("udate".equals(attr)) {
                        valueString = formater.formatDate((java.util.Date)value);
                    }
                    valuestr = (identify==UNICODE) ? BeanUtility.nativeToUnicode(valueString) : BeanUtility.unicodeToNative(valueString);
                    // An empty key would give the malformed tag <>, so it is written as <blank>.
                    if (key.toString().length() <= 0) {
                        key = "blank";
                    }
                    // Only the value text passes through preserveXML; key and objectName are
                    // written into tags as given.
                    buf.append("<" + key + (attr==null ? "" : " xtype=\"" + attr + "\"") + ">" + BeanUtility.preserveXML(valuestr) + "</" + key + ">");
                }
            }//end for
        }
        if (objectName != null)
            buf.append("</" + objectName + ">");
        return buf.toString();
    }
    public static String parseXML(String rootName, String elementName, java.util.Collection list) {
        return parseXML(rootName,elementName,list,0);
    }
    /**
     * A null list gives an empty string even when rootName is set. Non-map items are skipped, and
     * a null elementName, as parseXML(Map, ...) passes, puts the maps' entries side by side
     * directly inside rootName.
     */
    public static String parseXML(String rootName, String elementName, java.util.Collection list, int identify) {
        StringBuffer buf = new StringBuffer();
        if (list != null) {
            if (rootName != null)
                buf.append("<" + rootName + ">");
            for (java.util.Iterator it = list.iterator();it.hasNext();) {
                Object object = it.next();
                if (object instanceof java.util.Map)
                    buf.append(parseXML((java.util.Map)object, elementName, identify));
            }//end for
            if (rootName != null)
                buf.append("</" + rootName + ">");
        }
        return buf.toString();
    }
    public String fetchVersion() {
        return super.fetchVersion()
            +XMLUtility.class
            +"=$Revision: 1.0 $\n";
    }
}//end class
