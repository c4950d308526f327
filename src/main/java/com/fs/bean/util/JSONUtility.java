/*
 * Builds JSON text by hand from Maps and Collections. The Map overloads write each entry as a
 * string pair, a nested object for a Map value, or an array for a Collection value. They recurse
 * into the Collection overload, which writes each Map element as an object. Scalar values are
 * first converted through BeanUtility according to the identify mode, then escaped by
 * parseJSONString. The construct flag adds enclosing braces, and the name arguments add "name":
 * prefixes.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class JSONUtility extends VersionAdapter implements Serializable {

    /**
     * Mode for scalar text: UNICODE applies nativeToUnicode, NATIVE applies unicodeToNative, and
     * any other value such as UNKNOWN uses toString unchanged.
     */
    public static final int UNKNOWN = -1, UNICODE = 0, NATIVE = 1;

    public JSONUtility() {
    }

    public JSONUtility(RelatableInterface obj) {
        super(obj);
    }

    public static void main(String[] args) {
        new JSONUtility();

        Vector vec = new Vector();

        Map map = new Hashtable();
        System.out.println(parseJSON(map, "data"));
        vec.addElement(map);

        Map map1 = new Hashtable();
        map1.put("TSO", "100");
        map1.put("TAS", "200");
        map1.put("TOS", "300");
        System.out.println(parseJSON(map1, "data"));
        // With no object name and construct true this prints a bare object such as
        // {"TSO":"100",...}, in Hashtable order.
        System.out.println(parseJSON(map1, null, true));
        vec.addElement(map1);

        Map map2 = new Hashtable();
        map2.put("XXX", "5");
        map2.put("YYY", "6");
        map2.put("ZZZ", "7");
        Map imap = new Hashtable();
        imap.put("BBL", "3000");
        imap.put("SCB", "100000");
        map2.put("RENT", imap);
        System.out.println(parseJSON(map2, "data"));
        vec.addElement(map2);


        Vector v = new Vector();
        Map map3 = new Hashtable();
        map3.put("GOLD", "58900");
        map3.put("SPOT", "890");
        v.addElement(map3);

        Map imap1 = new Hashtable();
        imap1.put("GS", v);

        vec.addElement(imap1);

        System.out.println(parseJSON("root", null, false, vec));
    }

    public static String parseJSON(String rootName, String elementName, boolean construct, Collection list) {
        return parseJSON(rootName, elementName, construct, list, UNICODE);
    }

    public static String parseJSON(String rootName, String elementName, boolean construct, Collection list, int identify) {
        StringBuffer buf = new StringBuffer((construct) ? "{" : "");
        // A null list yields "{}" when construct is true and "" otherwise.
        if (list != null) {
            boolean first = true;
            // rootName is written without escaping.
            if (rootName != null) {
                buf.append("\"" + rootName + "\":");
            }
            buf.append("[");
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object object = it.next();

                // Only Map elements are written; other elements are skipped without affecting the
                // first flag. So [map, "x", map] becomes [{...},\n{...}].
                if (object instanceof Map) {
                    if (!first) {
                        buf.append(",\n");
                    }
                    buf.append("{");
                    // construct is false in the inner call because the braces are added around it
                    // here. A non-null elementName wraps each element as {"row":{...}}.
                    buf.append(parseJSON((Map) object, elementName, false, identify));
                    buf.append("}");

                    first = false;
                }
            }
            buf.append("]");
        }
        buf.append((construct) ? "}" : "");
        return buf.toString();
    }

    public static String parseJSON(Map map, String objectName) {
        return parseJSON(map, objectName, true, UNICODE);
    }

    public static String parseJSON(Map datamap, String objectName, int identify) {
        return parseJSON(datamap, objectName, true, identify);
    }

    public static String parseJSON(Map datamap, String objectName, boolean construct) {
        return parseJSON(datamap, objectName, construct, UNICODE);
    }

    public static String parseJSON(Map datamap, String objectName, boolean construct, int identify) {
        StringBuffer buf = new StringBuffer((construct) ? "{" : "");
        // A non-null name wraps the entries: parseJSON(map1, "data") gives
        // {"data":{"TSO":"100",...}}.
        if (objectName != null) {
            buf.append("\"" + objectName + "\":{");
        }
        if (datamap != null) {
            boolean first = true;
            Iterator it = datamap.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                Object value = datamap.get(key);
                // Entries with a null key or value are dropped entirely, not written as JSON null.
                if (key != null && value != null) {
                    if (value instanceof Collection) {
                        if (!first) {
                            buf.append(",");
                        }
                        // A Collection value becomes a named array, "key":[...], with the current
                        // identify mode passed along.
                        buf.append(parseJSON(key.toString(), null, false, (Collection) value, identify));
                        first = false;
                    } else if (value instanceof Map) {
                        if (!first) {
                            buf.append(",");
                        }
                        // A nested Map becomes "key":{...}; for example, RENT in main gives
                        // "RENT":{"BBL":"3000","SCB":"100000"}.
                        buf.append(parseJSON((Map) value, key.toString(), false, identify));
                        first = false;
                    } else {
                        String valuestr = (identify == UNICODE) ? BeanUtility.nativeToUnicode(value.toString()) : ((identify == NATIVE) ? BeanUtility.unicodeToNative(value.toString()) : value.toString());

                        if (!first) {
                            buf.append(",");
                        }
                        // Every scalar, numbers included, is written as a quoted string, and only
                        // the value is escaped, not the key.
                        buf.append("\"" + key + "\":\"" + parseJSONString(valuestr) + "\"");
                        first = false;
                    }
                }
            }
        }
        if (objectName != null) {
            buf.append("}");
        }
        buf.append((construct) ? "}" : "");
        return buf.toString();
    }

    /**
     * Escapes backslash and double quote with a backslash, and maps backspace, tab, newline, form
     * feed and carriage return to their two-character escapes. For example, a"b followed by a
     * newline becomes a\"b\n. A null source is returned as null.
     */
    public static String parseJSONString(String source) {
        if (source != null) {
            StringBuffer buf = new StringBuffer();
            int isz = source.length();
            for (int i = 0; i < isz; i++) {
                char c = source.charAt(i);
                if (c == '\\' || c == '"') {
                    buf.append("\\");
                    buf.append(c);
                } else if (c == '\b') {
                    buf.append("\\b");
                } else if (c == '\t') {
                    buf.append("\\t");
                } else if (c == '\n') {
                    buf.append("\\n");
                } else if (c == '\f') {
                    buf.append("\\f");
                } else if (c == '\r') {
                    buf.append("\\r");
                } else {
                    buf.append(c);
                }
            }
            return buf.toString();
        }
        return source;
    }

    /**
     * @return java.lang.String
     */
    public String fetchVersion() {
        return super.fetchVersion() + JSONUtility.class + "=$Revision: 1.1 $\n";
    }
}
