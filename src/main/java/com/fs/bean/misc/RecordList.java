/*
 * Holds query rows, normally maps of column name to value, in a Vector and renders them as JSON
 * through JSONUtility or as simple XML. An optional tag names the JSON root or the XML row
 * element. An optional schemas array fixes which columns the XML shows and in what order. Both
 * renderers copy the rows while holding the list's lock and format the copy, so the lock is
 * released before formatting.
 */
package com.fs.bean.misc;

import com.fs.bean.util.JSONUtility;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class RecordList extends Vector {
    private String tag = null;
    /**
     * Column names for toXML; when null or empty, every key of each row map is written.
     */
    private String[] schemas = null;
    public RecordList() {
        super();
    }
    public RecordList(int initialCapacity) {
        super(initialCapacity);
    }
    public RecordList(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }
    public RecordList(Collection c) {
        super(c);
    }
    /**
     * Sets only the schemas; the list starts empty with Vector's default capacity.
     */
    public RecordList(String[] schemas) {
        this.schemas = schemas;
    }
    public String[] getSchemas() {
        return schemas;
    }
    public void setSchemas(String[] schemas) {
        this.schemas = schemas;
    }
    protected String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String toJSON() {
        return toJSON(getTag());
    }
    /**
     * A null tag becomes "root"; the snapshot is cleared in finally once JSONUtility returns.
     */
    public String toJSON(String tag) {
        if (tag == null) tag = "root";
        Vector vector = new Vector();
        try {
            synchronized (this) {
                vector.addAll(this);
            }
            return JSONUtility.parseJSON(tag, null, true, vector);
        } finally {
            vector.clear();
            vector = null;
        }
    }
    public String toXML() {
        return toXML(getTag());
    }
    /**
     * Example: schemas {"EMP_ID"} and row {emp_id=7} give "<row>\n<emp_id>7</emp_id></row>\n". The
     * exact column name misses, so its lower-case form is tried and also used as the element name.
     * Elements that are not maps are skipped, a missing value is written as the text null, and
     * without schemas the columns follow the map's own key order.
     */
    public String toXML(String tag) {
        if (tag == null) tag = "row";
        StringBuffer buf = new StringBuffer();
        Vector vector = new Vector();
        try {
            synchronized (this) {
                vector.addAll(this);
            }
            for (int i=0, isz=vector.size(); i<isz; i++) {
                Object object = vector.elementAt(i);
                if (!(object instanceof Map)) continue;
                Map map = (Map)object;
                if (map != null) {
                    buf.append("<" + tag + ">\n");
                if (schemas != null && schemas.length > 0) {
                    for (int k=0; k<schemas.length; k++) {
                        String key = schemas[k];
                        Object value = map.get(key);
                        if (value == null) {
                            key = key.toLowerCase();
                            value = map.get(key);
                        }
                        buf.append("<" + key + ">");
                        buf.append(value);
                        buf.append("</" + key + ">");
                    }
                } else {
                    for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                        Object key = it.next();
                        Object value = map.get(key);
                        buf.append("<" + key + ">");
                        buf.append(value);
                        buf.append("</" + key + ">");
                    }
                }
                buf.append("</" + tag + ">\n");
                }
                }
        } finally {
            vector.clear();
            vector = null;
        }
        return buf.toString();
    }
}
