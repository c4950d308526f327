/*
 * Keeps a process-wide table of named result objects, shared through static methods. Keys are
 * upper-cased unless ignorecase is false, so names match regardless of case only when both the put
 * and the lookup use the default. get turns BeanSchema, XMLInterface and RecordList values into
 * their XML form and returns other values unchanged, while getObject returns the stored object
 * itself.
 */
package com.fs.bean.misc;

import com.fs.bean.gener.BeanSchema;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.XMLInterface;

import java.io.Serializable;
import java.util.Hashtable;

public class ResultManager extends VersionAdapter implements Serializable {
    /**
     * Static, so every caller in the process shares it; put recreates it if it is ever null.
     */
    private static Hashtable hashlist = new Hashtable();
    public String fetchVersion() {
        return super.fetchVersion() + ResultManager.class + "=$Revision: 1.2 $\n";
    }
    public static Object get(String key) {
        return get(key, true);
    }
    public static Object get(String key, boolean ignorecase) {
        if (key == null) return null;
        if (hashlist == null) return null;
        if (ignorecase) key = key.toUpperCase();
        synchronized (hashlist) {
            Object object = hashlist.get(key);
            // The checks run in this order, so an object matching more than one is converted by
            // the first that matches.
            if (object instanceof BeanSchema) return ((BeanSchema)object).toXMLData();
            if (object instanceof XMLInterface) return ((XMLInterface)object).getXml();
            if (object instanceof RecordList) return ((RecordList)object).toXML();
            return object;
        }
    }
    public static Object getObject(String key) {
        return getObject(key, true);
    }
    public static Object getObject(String key, boolean ignorecase) {
        if (key == null) return null;
        if (hashlist == null) return null;
        if (ignorecase) key = key.toUpperCase();
        synchronized (hashlist) {
            return hashlist.get(key);
        }
    }
    public static String getString() {
        // Hashtable's own text listing every key=value pair.
        return hashlist.toString();
    }
    public static void put(String key, Object element) {
        put(key, element, true);
    }
    public static void put(String key, Object element, boolean ignorecase) {
        // A null key or element is ignored, since Hashtable rejects nulls.
        if (key == null || element == null) return;
        if (hashlist == null) hashlist = new Hashtable();
        if (ignorecase) key = key.toUpperCase();
        synchronized (hashlist) {
            hashlist.put(key, element);
        }
    }
    public static Object remove(String key) {
        return remove(key, true);
    }
    /**
     * Returns the removed object, or null when the key was absent.
     */
    public static Object remove(String key, boolean ignorecase) {
        if (key == null) return null;
        if (hashlist == null) return null;
        if (ignorecase) key = key.toUpperCase();
        synchronized (hashlist) {
            return hashlist.remove(key);
        }
    }
}
