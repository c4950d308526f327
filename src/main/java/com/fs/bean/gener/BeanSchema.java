/*
 * Holds one bean's field values together with lists of child beans and fills them from servlet
 * request parameters, multipart uploads, XML text or plain maps, and can also sort and compare
 * them. Incoming values are first gathered into string maps keyed by field name, then stored
 * through retain and setMember, either on this bean or on new child beans from collectClass(). The
 * grid form of obtain merges posted rows into the child rows in beanlist and marks insert, update
 * or delete actions. It decides those actions by comparing each row with the element at the same
 * index in masterlist, such as the copies shadowMasters builds. sort reorders beanlist and records
 * the last direction used for each field key in sorthat, so that repeated calls alternate the
 * direction.
 */
package com.fs.bean.gener;

import com.fs.bean.misc.Trace;
import com.fs.dom.DOMReader;
import com.fs.interfaces.RelatableInterface;
import com.jspsmart.upload.SmartUpload;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * On top of the state from BeanSchemaProcess (datahat of field values, the beanlist and masterlist
 * vectors), it keeps a free-form list filled by iterate, the per-key sort history and a default
 * comparator used by sort.
 */
public class BeanSchema extends BeanSchemaProcess implements
        BeanHandlerInterface, Serializable, Cloneable, Comparable {

    //Vector of iterated elements
    private List enumlist = null;

    //Last sort direction per field key
    private Hashtable sorthat = null;

    // BeanValue Comparator
    private Comparator comparator = null;

    /**
     * Default Constructor
     */
    public BeanSchema() {
        super();
        // initialize runs after the superclass constructor, so an override can rely on that state
        // already being set.
        initialize();
    }

    /**
     * Constructor with a BeanSchema
     *
     * @param bean
     */
    public BeanSchema(BeanSchema bean) {
        super();
        setSchema(bean.getSchema());
        // References are assigned, not copied, so this bean and the source share one field map and
        // one row list: a change made through either is seen by both, and reset on one clears the
        // other's fields too. Use clone for separate containers.
        datahat = bean.datahat;
        beanlist = bean.beanlist;
        // initialize runs only after the shared schema, fields and rows are in place, so an
        // override can read them.
        initialize();
    }

    /**
     * Constructor with a BeanSchema master
     *
     * @param parent - BeanSchema Master
     * @param bean - Self BeanSchema
     */
    public BeanSchema(RelatableInterface parent, BeanSchema bean) {
        // The parent goes to the superclass constructor; everything else is shared with the given
        // bean just as in the one-argument constructor.
        super(parent);
        setSchema(bean.getSchema());
        datahat = bean.datahat;
        beanlist = bean.beanlist;
        initialize();
    }

    /**
     * Serialize a string list to a simple string
     *
     * @param strings
     * @return - A Simple string
     */
    private String serialize(String[] strings) {
        // A null array gives a null key, and the array sort methods use the result as their key in
        // the sort history.
        if (strings == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            // Elements are joined with no separator, for example {"name", "code"} gives
            // "namecode".
            result.append(strings[i]);
        }
        return result.toString();
    }

    /**
     * Disistruttore
     *
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        enumlist = null;
        sorthat = null;
        comparator = null;
        super.finalize();
    }

    /**
     * Initialize the object: called by the constructors, subclasses may
     * override it to initialize their own fields and call
     * super.initialize();
     *
     */
    protected void initialize() {
        //empty
    }

    /**
     * Lists and hashtables get their own containers, but Vector.clone and Hashtable.clone are
     * shallow, so the elements are still shared. The field values are copied by
     * BeanSchemaControl.clone.
     */
    public Object clone() {
        try {
            // super.clone copies only field references, so each non-null container is replaced
            // below with its own copy so that adding or removing rows on the clone leaves the
            // original's lists alone.
            BeanSchema bean = (BeanSchema) super.clone();
            if (enumlist != null) {
                bean.enumlist = (List) ((Vector) enumlist).clone();
            }
            if (beanlist != null) {
                bean.beanlist = (Vector) beanlist.clone();
            }
            if (masterlist != null) {
                bean.masterlist = (Vector) masterlist.clone();
            }
            if (sorthat != null) {
                bean.sorthat = (Hashtable) sorthat.clone();
            }
            if (getSchema() != null) {
                // The copy gets its own BeanMetaData object through clone instead of sharing the
                // original's.
                bean.setSchema((BeanMetaData) getSchema().clone());
            }
            return bean;
        } catch (Exception ex) {
            // Any failure is printed and the method returns null, so callers must check the result
            // before using it.
            ex.printStackTrace();
        }
        return null;
    }

    public void collect(Enumeration elements) {
        // The element class comes from collectClass(), and existing children are cleared first.
        collect(elements, collectClass());
    }

    public void collect(Enumeration elements, boolean reset) {
        // Keeps the collectClass() default but lets the caller choose whether existing children
        // are removed first.
        collect(elements, collectClass(), reset);
    }

    public void collect(Enumeration elements, Class collectClass) {
        // Uses the given class and always clears existing children first.
        collect(elements, collectClass, true);
    }

    /**
     * Turns each Map in the enumeration into a new child bean of collectClass and adds it with
     * add.
     */
    public void collect(Enumeration elements, Class collectClass, boolean reset) {
        if (reset) {
            // The reset runs before the null check, so collect(null, cls, true) still empties the
            // children.
            removeAlls();
        }
        if (elements == null) {
            return;
        }
        if (collectClass == null) {
            // With no element class, children are made as the same class as this bean.
            collectClass = getClass();
        }
        while (elements.hasMoreElements()) {
            Object object = elements.nextElement();
            // Elements that are not a Map are skipped without notice.
            if (object instanceof Map) {
                try {
                    // The class needs a no-argument constructor that can be called and must be a
                    // BeanSchema. If one element fails, the error is printed and the loop goes on
                    // with the next element.
                    BeanSchema bean = (BeanSchema) collectClass.newInstance();
                    // Each child takes this bean's tag before its values are loaded.
                    bean.setTag(getTag());
                    // retain(Map) resets the new child and then stores every entry as a string
                    // field.
                    bean.retain((Map) object);
                    add(bean);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Orders beans first by how many field values they hold, then by the first unequal value found
     * while walking this bean's keys.
     */
    public int compareTo(Object object) {
        if (object == null) {
            return 1;
        }
        if (object instanceof BeanSchema) {
            BeanSchema bean = (BeanSchema) object;
            // Example: a bean with 3 values against one with 2 returns 1, and with 2 against 3 it
            // returns -1, no matter what the values are.
            if (datahat.size() != bean.datahat.size()) {
                if (datahat.size() > bean.datahat.size()) {
                    return 1;
                } else {
                    return -1;
                }
            }
            // Only this bean's keys are walked. When both sizes match but the key sets differ, the
            // other bean's value for a missing key is handed to BeanValue.compareTo as null.
            Enumeration<String> els = datahat.keys();
            while (els.hasMoreElements()) {
                String key = els.nextElement();
                if (key == null) {
                    continue;
                }
                BeanValue data1 = datahat.get(key);
                BeanValue data2 = bean.datahat.get(key);
                if (data1 == null) {
                    // A key without a value on this side is skipped, so it can't make the beans
                    // unequal.
                    continue;
                }
                int result = data1.compareTo(data2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        } else {
            // Any object that is not a BeanSchema gives -1.
            return -1;
        }
    }

    public void contain(Enumeration elements) {
        // The element class comes from containClass(), and the existing contents are deleted
        // first.
        contain(elements, containClass());
    }

    public void contain(Enumeration elements, boolean reset) {
        // Keeps the containClass() default but lets the caller choose whether deleteAlls runs
        // first.
        contain(elements, containClass(), reset);
    }

    public void contain(Enumeration elements, Class containerClass) {
        // Uses the given class and always calls deleteAlls first.
        contain(elements, containerClass, true);
    }

    /**
     * Works like collect, but stores each new bean with put instead of add, and only for Hashtable
     * elements.
     */
    public void contain(Enumeration elements, Class containerClass, boolean reset) {
        if (reset) {
            // The reset runs before any argument is checked, so a null enumeration with reset true
            // still calls deleteAlls.
            deleteAlls();
        }
        if (elements == null) {
            return;
        }
        if (containerClass == null) {
            // Unlike collect, a null class does not fall back to this bean's class: nothing is
            // built.
            return;
        }
        while (elements.hasMoreElements()) {
            Object object = elements.nextElement();
            // Only Hashtable elements are taken. Other Map types, which collect would accept, are
            // skipped here.
            if (object instanceof Hashtable) {
                try {
                    BeanSchema bean = (BeanSchema) containerClass.newInstance();
                    bean.setTag(getTag());
                    bean.retain((Hashtable) object);
                    put(bean);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Prints each element on standard output with msg in front of it. A null enumeration prints
     * nothing.
     */
    public void dumpElements(String msg) {
        Enumeration ens = elements();
        while ((ens != null) && ens.hasMoreElements()) {
            System.out.println(msg + ens.nextElement());
        }
    }

    public String fetchVersion() {
        // Each class in the chain adds its own line ending in a newline after the superclass's
        // text, so the result lists the whole hierarchy.
        return super.fetchVersion() + BeanSchema.class + "=$Revision: 1.16 $\n";
    }

    /**
     * Compare Object
     *
     * @return Comparator
     */
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Fills the free-form list, replacing what it held before.
     */
    public void iterate(Iterator iterator) {
        iterate(iterator, true);
    }

    /**
     * Copies everything the iterator returns into the free-form list. This list is separate from
     * the child rows and is not touched by sort or by the request methods.
     */
    public void iterate(Iterator iterator, boolean reset) {
        if (reset && enumlist != null) {
            // The list is cleared rather than replaced, so a reference handed out earlier by
            // list() or shared through wrap sees the new contents.
            enumlist.clear();
        }
        if (iterator == null) {
            return;
        }
        if (enumlist == null) {
            // Created lazily, as with list(), so a null iterator with no earlier list leaves the
            // field null.
            enumlist = new Vector();
        }
        while (iterator.hasNext()) {
            enumlist.add(iterator.next());
        }
    }

    /**
     * Never returns null. It returns the live list itself, so changes made by the caller show up
     * in later list() and iterate calls.
     */
    public List list() {
        if (enumlist == null) {
            enumlist = new Vector();
        }
        return enumlist;
    }

    /**
     * Loads this bean's own fields from the first "datas" element and replaces the children with
     * one bean per "row" element.
     */
    public void loadDOM(DOMReader dom) throws Exception {
        if (dom == null) {
            return;
        }
        Vector vec = dom.getElementsByTagName("datas");
        if (vec != null && vec.size() > 0) {
            // Only the first "datas" match is used, and it is taken to be a Hashtable of tag names
            // to text.
            Hashtable hat = (Hashtable) vec.elementAt(0);
            hat.remove("datas");
            ResultSetMetaData met = getMetaData();
            // For each column the label wins over the column name when it is not blank and
            // differs. For example, column CUST_ID labelled custid reads the entry keyed "custid".
            for (int k = 0, ksz = met.getColumnCount(); k < ksz; k++) {
                String fieldName = met.getColumnName(k + 1);
                String label = met.getColumnLabel(k + 1);
                if (label != null && label.trim().length() > 0 && !fieldName.equals(label)) {
                    fieldName = label;
                }
                String value = (String) hat.get(fieldName);
                // A column with no entry in the table is still set, with a null value.
                setMember(fieldName, value);
            }
        }
        // Every "row" element becomes one child bean.
        vec = dom.getElementsByTagName("row");
        if (vec != null && vec.size() > 0) {
            for (int i = 0, isz = vec.size(); i < isz; i++) {
                Object obj = vec.elementAt(i);
                if (obj instanceof Hashtable) {
                    Hashtable hat = (Hashtable) obj;
                    // The entry keyed by the tag name is removed, so retain does not copy a field
                    // called "row" into the child.
                    hat.remove("row");
                }
            }
            // collect resets the children first, so earlier rows are replaced, not added to. Each
            // child is of collectClass(), or of this bean's class if that is null.
            collect(vec.elements());
        }
    }

    public void loadDOM(Element element) throws Exception {
        if (element == null) {
            return;
        }
    }

    /**
     * Parses the text with DOMReader and hands the parsed document to loadDOM. A null string does
     * nothing.
     */
    public void loadXML(String xml) throws Exception {
        if (xml == null) {
            return;
        }
        DOMReader dom = new DOMReader();
        dom.loadXML(xml);
        loadDOM(dom);
    }

    public void obtain(SmartUpload uploader) throws Exception {
        // Fills only this bean's own fields from the upload's parameters. No child rows are made.
        obtainFrom(uploader);
    }

    public void obtain(HttpServletRequest request) {
        // A row count of 0 means no limit, and labels are not used for field names.
        obtain(request, 0);
    }

    public void obtain(HttpServletRequest request, boolean verifyLabel) {
        // Same as above, but the caller chooses whether column labels stand in for column names.
        obtain(request, 0, verifyLabel);
    }

    public void obtain(HttpServletRequest request, int numOfRows) {
        // With no field list, the names come from the metadata of collectClass().
        obtain(request, numOfRows, (String[]) null);
    }

    public void obtain(HttpServletRequest request, int numOfRows, boolean verifyLabel) {
        // Passes a null field list, so field names come from the child class's metadata.
        obtain(request, numOfRows, (String[]) null, verifyLabel);
    }

    public void obtain(HttpServletRequest request, int numOfRows, Hashtable<String, String> fields) {
        // Only the keys of fields are used as names. Their order is whatever the Hashtable
        // enumeration gives.
        obtain(request, numOfRows, fields, false);
    }

    /**
     * Converts the keys of fields into a name array and ignores the values.
     */
    public void obtain(HttpServletRequest request, int numOfRows, Hashtable<String, String> fields, boolean verifyLabel) {
        String[] fieldList = null;
        if (fields != null) {
            fieldList = new String[fields.size()];
            int index = 0;
            Enumeration<String> en = fields.keys();
            while (en.hasMoreElements()) {
                fieldList[index++] = en.nextElement();
            }
        }
        obtain(request, numOfRows, fieldList, verifyLabel);
    }

    public void obtain(HttpServletRequest request, int numOfRows, String[] fieldList) {
        // Explicit names are used as given, so the label option is irrelevant here.
        obtain(request, numOfRows, fieldList, false);
    }

    /**
     * Builds child rows of collectClass() from the request in two phases: first from names with a
     * row number suffix, then from parameters that carry several values. Both phases add to the
     * same children, suffixed rows first.
     */
    public void obtain(HttpServletRequest request, int numOfRows, String[] fieldList, boolean verifyLabel) {
        if (request == null) {
            return;
        }
        // With no child class nothing is read.
        if (collectClass() != null) {
            try {
                // This first instance supplies the metadata and also receives the first suffixed
                // row.
                Object object = collectClass().newInstance();
                if (object instanceof BeanHandlerInterface) {
                    BeanHandlerInterface bs = (BeanHandlerInterface) object;
                    // Default names come from the child class's metadata, not from this bean's.
                    if (fieldList == null) {
                        ResultSetMetaData met = bs.getMetaData();
                        fieldList = new String[met.getColumnCount()];
                        for (int k = 0, ksz = met.getColumnCount(); k < ksz; k++) {
                            String colname = met.getColumnName(k + 1);
                            if (verifyLabel) {
                                String label = met.getColumnLabel(k + 1);
                                // A label replaces the column name only when verifyLabel is set
                                // and the label is non-blank and different.
                                if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
                                    colname = label;
                                }
                            }
                            fieldList[k] = colname;
                        }
                    }
                    // An empty name list reads nothing.
                    if (fieldList.length > 0) {
                        // Phase one reads name_1, name_2 and so on. Example: with qty_1=5, qty_2=7
                        // and qty_4=9 it builds two rows and stops at row 3, so qty_4 is never
                        // read.
                        int index = 1;
                        boolean found = true;
                        while (found) {
                            Hashtable<String, String> hat = null;
                            for (int k = 0, ksz = fieldList.length; k < ksz; k++) {
                                String colname = fieldList[k];
                                String value = request.getParameter(colname + "_" + index);
                                if (value != null) {
                                    if (hat == null) {
                                        hat = new Hashtable<String, String>();
                                    }
                                    hat.put(colname, value);
                                }
                            }
                            // A row exists if any field has a value. The first row with no fields
                            // at all ends this phase.
                            if (hat != null) {
                                bs.retain(hat);
                                add(bs);
                                // A fresh instance is made so the next row does not overwrite the
                                // bean just added.
                                bs = (BeanHandlerInterface) collectClass().newInstance();
                            } else {
                                found = false;
                            }
                            index++;
                            // The limit counts rows read: with numOfRows 1, index becomes 2 after
                            // the first row, 1 < 2 holds and the phase stops.
                            if (numOfRows > 0 && numOfRows < index) {
                                found = false;
                            }
                        }
                        // Phase two takes parameters that repeat under the plain field name, such
                        // as qty=5&qty=7. The values are matched by position, so the first values
                        // form row 0.
                        Hashtable<String, String[]> fhat = null;
                        for (int k = 0, ksz = fieldList.length; k < ksz; k++) {
                            String colname = fieldList[k];
                            String[] values = request.getParameterValues(colname);
                            if (values != null && values.length > 0) {
                                if (fhat == null) {
                                    fhat = new Hashtable<String, String[]>();
                                }
                                fhat.put(colname, values);
                            }
                        }
                        if (fhat != null) {
                            // Array positions start at 0. Example: name=[a,b] and code=[x] give
                            // {name=a, code=x} and then {name=b}, and position 2 has no values, so
                            // the phase stops.
                            index = 0;
                            found = true;
                            while (found) {
                                Hashtable<String, String> hat = null;
                                Enumeration<String> els = fhat.keys();
                                while (els.hasMoreElements()) {
                                    String colname = els.nextElement();
                                    String[] values = fhat.get(colname);
                                    // A shorter array simply leaves its field out of the later
                                    // rows.
                                    if (index < values.length) {
                                        if (hat == null) {
                                            hat = new Hashtable<String, String>();
                                        }
                                        hat.put(colname, values[index]);
                                    }
                                }
                                if (hat != null) {
                                    // Each array row gets its own new instance, so the spare
                                    // instance left over from phase one is not used.
                                    bs = (BeanHandlerInterface) collectClass().newInstance();
                                    bs.retain(hat);
                                    add(bs);
                                } else {
                                    found = false;
                                }
                                index++;
                                // Here the test is <= because index starts at 0: with numOfRows 1,
                                // index becomes 1 after row 0 and the phase stops, so both phases
                                // cap at the same count.
                                if (numOfRows > 0 && numOfRows <= index) {
                                    found = false;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as a class that cannot be instantiated, is logged, and rows
                // added before it stay.
                Trace.error(this, ex);
            }
        }
    }

    public void obtain(HttpServletRequest request, Hashtable<String, String> fields) {
        obtain(request, 0, fields);
    }

    public void obtain(HttpServletRequest request, Properties props) {
        // Uses the default grid name "gridbox" and the default action field "fsAction".
        obtain(request, props, "gridbox", "fsAction");
    }

    public void obtain(HttpServletRequest request, Properties props, String gridName) {
        // A null action name falls back to "fsAction" in the full method.
        obtain(request, props, gridName, null);
    }

    /**
     * Reads grid parameters named grid_row_column, merges them into the existing child rows by row
     * number and marks each row with an action for later persistence.
     */
    public void obtain(HttpServletRequest request, Properties props, String gridName, String actionSignal) {
        if (request == null) {
            return;
        }
        if (gridName == null || gridName.trim().equals("")) {
            gridName = "gridbox";
        }
        if (actionSignal == null || actionSignal.trim().equals("")) {
            actionSignal = "fsAction";
        }
        if (collectClass() != null) {
            try {
                Object object = collectClass().newInstance();
                if (object instanceof BeanHandlerInterface) {
                    BeanHandlerInterface bs = (BeanHandlerInterface) object;
                    // A TreeMap keeps rows in ascending numeric order, so rows are handled from 0
                    // upward whatever order the parameters arrive in.
                    TreeMap<Integer, Map<String, String>> tree = new TreeMap<Integer, Map<String, String>>();
                    Enumeration ens = request.getParameterNames();
                    while (ens.hasMoreElements()) {
                        String key = (String) ens.nextElement();
                        String value = request.getParameter(key);
                        // Example: "gridbox_3_7" splits into grid "gridbox", row "3" and column
                        // "7". Because the split is at the first underscore, only grid names
                        // without "_" can match, and a name starting with "_" never does.
                        int idx = key.indexOf("_");
                        if (idx > 0) {
                            String gname = key.substring(0, idx);
                            if (gname.equals(gridName)) {
                                key = key.substring(idx + 1);
                                idx = key.indexOf("_");
                                if (idx > 0) {
                                    String rowStr = key.substring(0, idx);
                                    String colStr = key.substring(idx + 1);
                                    // Row text that is not a number throws here, and the catch
                                    // below logs it. This happens before any bean is touched, so
                                    // nothing is added.
                                    Integer row = new Integer(rowStr);
                                    Map<String, String> hat = tree.get(row);
                                    if (hat == null) {
                                        // The row map is created before the column is mapped, so a
                                        // row whose columns are all unmapped still exists, with an
                                        // empty map.
                                        hat = new Hashtable<String, String>();
                                        tree.put(row, hat);
                                    }
                                    // props maps the posted column string to a field name. The
                                    // action flag is found only if some column maps to the
                                    // actionSignal name, and columns with no mapping are dropped.
                                    String fieldName = props.getProperty(colStr);
                                    if (fieldName != null) {
                                        hat.put(fieldName, value);
                                    }
                                }
                            }
                        }
                    }
                    if (!tree.isEmpty()) {
                        // The rows held before this post: beans appended for lower rows in this
                        // same loop do not count, so no posted row merges into them.
                        int held = size();
                        Iterator<Integer> it = tree.keySet().iterator();
                        while (it.hasNext()) {
                            Integer row = it.next();
                            Map<String, String> hat = tree.get(row);
                            if (hat != null) {
                                // Posted rows that fall within the rows held before the post are
                                // merged into the existing bean. retain with false keeps that
                                // bean's other fields.
                                if (row.intValue() <= held - 1) {
                                    int rowIdx = row.intValue();
                                    bs = (BeanHandlerInterface) beanlist.elementAt(rowIdx);
                                    bs.retain(hat, false);
                                    // Only rows that also have a bean at the same index in
                                    // masterlist get insert/delete pairs. These pairs let the old
                                    // values be removed and the new ones stored.
                                    if (row.intValue() <= masterSize() - 1) {
                                        String fsAction = hat.get(actionSignal);
                                        if (fsAction != null) {
                                            if (fsAction.equals("+")) {
                                                // "+" leaves the merged row bean as it is and adds a
                                                // separate new bean, built from the posted values
                                                // alone and marked insert.
                                                bs = (BeanHandlerInterface) collectClass().newInstance();
                                                bs.retain(hat, true);
                                                bs.setAction("insert");
                                                add(bs);
                                            } else if (fsAction.equals("-")) {
                                                // "-" marks only the masterlist bean at that index
                                                // as delete. The row bean keeps whatever action it
                                                // had.
                                                BeanHandlerInterface shadow = (BeanHandlerInterface) masterlist.elementAt(rowIdx);
                                                shadow.setAction("delete");
                                            } else if (fsAction.equals("*")) {
                                                // "*" marks the row bean insert and its masterlist
                                                // bean delete without comparing them.
                                                bs.setAction("insert");
                                                BeanHandlerInterface shadow = (BeanHandlerInterface) masterlist.elementAt(rowIdx);
                                                shadow.setAction("delete");
                                            } else if (fsAction.equals("")) {
                                                // An empty flag compares the merged row with its
                                                // masterlist bean. Equal beans get no action, and
                                                // any difference marks an insert/delete pair. Any
                                                // other flag value sets nothing.
                                                BeanHandlerInterface shadow = (BeanHandlerInterface) masterlist.elementAt(row.intValue());
                                                if (bs instanceof Comparable && shadow instanceof Comparable) {
                                                    Comparable cbs = (Comparable) bs;
                                                    Comparable csd = (Comparable) shadow;
                                                    if (cbs.compareTo(csd) != 0) {
                                                        bs.setAction("insert");
                                                        shadow.setAction("delete");
                                                    }
                                                }
                                            }
                                        } else {
                                            // When no action field is posted, every changed row
                                            // with a masterlist bean becomes an insert/delete
                                            // pair. This also happens for a row whose posted
                                            // columns were all unmapped.
                                            bs.setAction("insert");
                                            BeanHandlerInterface shadow = (BeanHandlerInterface) masterlist.elementAt(rowIdx);
                                            shadow.setAction("delete");
                                        }
                                    } else {
                                        // Rows that are in beanlist but have no bean at that index
                                        // in masterlist are marked update.
                                        bs.setAction("update");
                                    }
                                } else {
                                    // Rows beyond the rows held before the post become new insert
                                    // beans. They are added with add rather than placed at the
                                    // posted index, so rows 5 and 9 posted against 2 held rows are
                                    // added in that order after the existing ones.
                                    bs = (BeanHandlerInterface) collectClass().newInstance();
                                    bs.retain(hat, true);
                                    bs.setAction("insert");
                                    add(bs);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure here is logged. Merges and actions done before it stay in place.
                Trace.error(this, ex);
            }
        }
    }

    public void obtain(HttpServletRequest request, String[] fieldList) {
        // No row limit is applied.
        obtain(request, 0, fieldList);
    }

    public List obtainElements(HttpServletRequest request, BeanHandlerInterface elementObject) {
        // Each row is a clone of elementObject. There is no limit and no name prefix.
        return obtainElements(request, 0, elementObject);
    }

    public List obtainElements(HttpServletRequest request, BeanHandlerInterface elementObject, String prefix) {
        // Field names come from the template's metadata and are looked up with the prefix in
        // front.
        return obtainElements(request, 0, (String[]) null, elementObject, prefix);
    }

    public List obtainElements(HttpServletRequest request, Class elementClass) {
        // Rows are new instances of elementClass. There is no limit and no name prefix.
        return obtainElements(request, 0, elementClass);
    }

    public List obtainElements(HttpServletRequest request, Class elementClass, String prefix) {
        // Field names come from the class's metadata and are looked up with the prefix in front.
        return obtainElements(request, 0, (String[]) null, elementClass, prefix);
    }

    public List obtainElements(HttpServletRequest request, int numOfRows, BeanHandlerInterface elementObject) {
        // Passes a null field list, so names come from the template's metadata.
        return obtainElements(request, numOfRows, (String[]) null, elementObject);
    }

    public List obtainElements(HttpServletRequest request, int numOfRows, Class elementClass) {
        // Passes a null field list, so names come from the class's metadata.
        return obtainElements(request, numOfRows, (String[]) null, elementClass);
    }

    /**
     * Only the keys of fields become names, in the Hashtable's enumeration order.
     */
    public List obtainElements(HttpServletRequest request, int numOfRows, Hashtable<String, String> fields, BeanHandlerInterface elementObject) {
        String[] fieldList = null;
        if (fields != null) {
            fieldList = new String[fields.size()];
            int index = 0;
            Enumeration en = fields.keys();
            while (en.hasMoreElements()) {
                fieldList[index++] = (String) en.nextElement();
            }
        }
        return obtainElements(request, numOfRows, fieldList, elementObject);
    }

    /**
     * Only the keys of fields become names, in the Hashtable's enumeration order.
     */
    public List obtainElements(HttpServletRequest request, int numOfRows, Hashtable<String, String> fields, Class elementClass) {
        String[] fieldList = null;
        if (fields != null) {
            fieldList = new String[fields.size()];
            int index = 0;
            Enumeration<String> en = fields.keys();
            while (en.hasMoreElements()) {
                fieldList[index++] = en.nextElement();
            }
        }
        return obtainElements(request, numOfRows, fieldList, elementClass);
    }

    public List obtainElements(HttpServletRequest request, int numOfRows, String[] fieldList, BeanHandlerInterface elementObject) {
        // No prefix, so parameter names are the bare field names.
        return obtainElements(request, numOfRows, fieldList, elementObject, null);
    }

    /**
     * Runs the same two phases as obtain, but each row is a clone of elementObject and goes into
     * the returned list instead of this bean's children.
     */
    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, int numOfRows, String[] fieldList, BeanHandlerInterface elementObject, String prefix) {
        if (request == null) {
            return null;
        }
        Vector<BeanSchemaInterface> result = null;
        // A null template gives a null result rather than an empty list.
        if (elementObject != null) {
            if (prefix == null) {
                prefix = "";
            }
            try {
                result = new Vector<BeanSchemaInterface>();
                // The template itself is never filled: this first clone supplies the metadata and
                // the first row.
                BeanHandlerInterface bs = (BeanHandlerInterface) elementObject.clone();
                if (fieldList == null) {
                    ResultSetMetaData met = bs.getMetaData();
                    fieldList = new String[met.getColumnCount()];
                    // Unlike obtain, labels always replace differing column names here, since
                    // there is no verifyLabel option.
                    for (int k = 0, ksz = met.getColumnCount(); k < ksz; k++) {
                        String colname = met.getColumnName(k + 1);
                        String label = met.getColumnLabel(k + 1);
                        if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
                            colname = label;
                        }
                        fieldList[k] = colname;
                    }
                }
                if (fieldList.length > 0) {
                    int index = 1;
                    boolean found = true;
                    while (found) {
                        Hashtable<String, String> hat = null;
                        for (int k = 0, ksz = fieldList.length; k < ksz; k++) {
                            String colname = fieldList[k];
                            // The prefix goes before the name. For example, prefix "line." with
                            // field "qty" reads "line.qty_2" for row 2.
                            String value = request.getParameter(prefix + colname + "_" + index);
                            if (value != null) {
                                if (hat == null) {
                                    hat = new Hashtable<String, String>();
                                }
                                hat.put(colname, value);
                            }
                        }
                        if (hat != null) {
                            bs.retain(hat);
                            result.addElement(bs);
                            // A fresh clone per row, so each listed bean holds only its own row.
                            bs = (BeanHandlerInterface) elementObject.clone();
                        } else {
                            found = false;
                        }
                        index++;
                        if (numOfRows > 0 && numOfRows < index) {
                            found = false;
                        }
                    }
                    Hashtable<String, String[]> fhat = null;
                    for (int k = 0, ksz = fieldList.length; k < ksz; k++) {
                        String colname = fieldList[k];
                        // Repeated values are read under prefix plus field name, such as
                        // "line.qty".
                        String[] values = request.getParameterValues(prefix + colname);
                        if (values != null && values.length > 0) {
                            if (fhat == null) {
                                fhat = new Hashtable<String, String[]>();
                            }
                            fhat.put(colname, values);
                        }
                    }
                    if (fhat != null) {
                        index = 0;
                        found = true;
                        while (found) {
                            Hashtable<String, String> hat = null;
                            Enumeration<String> els = fhat.keys();
                            while (els.hasMoreElements()) {
                                String colname = els.nextElement();
                                String[] values = fhat.get(colname);
                                if (index < values.length) {
                                    if (hat == null) {
                                        hat = new Hashtable<String, String>();
                                    }
                                    hat.put(colname, values[index]);
                                }
                            }
                            if (hat != null) {
                                // Phase two starts from a fresh clone for every row.
                                bs = (BeanHandlerInterface) elementObject.clone();
                                bs.retain(hat);
                                result.addElement(bs);
                            } else {
                                found = false;
                            }
                            index++;
                            if (numOfRows > 0 && numOfRows <= index) {
                                found = false;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // After a logged failure the list so far is still returned, possibly partly
                // filled.
                Trace.error(this, ex);
            }
        }
        return result;
    }

    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, int numOfRows, String[] fieldList, Class elementClass) {
        // Passes a null prefix, so the bare field names are used.
        return obtainElements(request, numOfRows, fieldList, elementClass, null);
    }

    /**
     * Like the template form, but each row is a new instance of elementClass. The result stays
     * null if the class does not implement BeanHandlerInterface.
     */
    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, int numOfRows, String[] fieldList, Class elementClass, String prefix) {
        if (request == null) {
            return null;
        }
        Vector<BeanSchemaInterface> result = null;
        if (elementClass != null) {
            if (prefix == null) {
                prefix = "";
            }
            try {
                Object object = elementClass.newInstance();
                if (object instanceof BeanHandlerInterface) {
                    result = new Vector<BeanSchemaInterface>();
                    BeanHandlerInterface bs = (BeanHandlerInterface) object;
                    if (fieldList == null) {
                        ResultSetMetaData met = bs.getMetaData();
                        fieldList = new String[met.getColumnCount()];
                        for (int k = 0, ksz = met.getColumnCount(); k < ksz; k++) {
                            String colname = met.getColumnName(k + 1);
                            String label = met.getColumnLabel(k + 1);
                            if (label != null && label.trim().length() > 0 && !colname.equals(label)) {
                                colname = label;
                            }
                            fieldList[k] = colname;
                        }
                    }
                    if (fieldList.length > 0) {
                        int index = 1;
                        boolean found = true;
                        while (found) {
                            Hashtable<String, String> hat = null;
                            for (int k = 0, ksz = fieldList.length; k < ksz; k++) {
                                String colname = fieldList[k];
                                String value = request.getParameter(prefix + colname + "_" + index);
                                if (value != null) {
                                    if (hat == null) {
                                        hat = new Hashtable<String, String>();
                                    }
                                    hat.put(colname, value);
                                }
                            }
                            if (hat != null) {
                                // The bean that supplied the metadata takes the first suffixed
                                // row, and each later row gets its own instance.
                                bs.retain(hat);
                                result.addElement(bs);
                                bs = (BeanHandlerInterface) elementClass.newInstance();
                            } else {
                                found = false;
                            }
                            index++;
                            if (numOfRows > 0 && numOfRows < index) {
                                found = false;
                            }
                        }
                        Hashtable<String, String[]> fhat = null;
                        for (int k = 0, ksz = fieldList.length; k < ksz; k++) {
                            String colname = fieldList[k];
                            String[] values = request.getParameterValues(prefix + colname);
                            if (values != null && values.length > 0) {
                                if (fhat == null) {
                                    fhat = new Hashtable<String, String[]>();
                                }
                                fhat.put(colname, values);
                            }
                        }
                        if (fhat != null) {
                            index = 0;
                            found = true;
                            while (found) {
                                Hashtable<String, String> hat = null;
                                Enumeration<String> els = fhat.keys();
                                while (els.hasMoreElements()) {
                                    String colname = els.nextElement();
                                    String[] values = fhat.get(colname);
                                    if (index < values.length) {
                                        if (hat == null) {
                                            hat = new Hashtable<String, String>();
                                        }
                                        hat.put(colname, values[index]);
                                    }
                                }
                                if (hat != null) {
                                    bs = (BeanHandlerInterface) elementClass.newInstance();
                                    bs.retain(hat);
                                    result.addElement(bs);
                                } else {
                                    found = false;
                                }
                                index++;
                                if (numOfRows > 0 && numOfRows <= index) {
                                    found = false;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Rows built before a failure are still returned in the list.
                Trace.error(this, ex);
            }
        }
        return result;
    }

    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, Hashtable<String, String> fields, BeanHandlerInterface elementObject) {
        // No row limit is applied.
        return obtainElements(request, 0, fields, elementObject);
    }

    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, Hashtable<String, String> fields, Class elementClass) {
        // No row limit is applied.
        return obtainElements(request, 0, fields, elementClass);
    }

    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, Properties props, Class elementClass) {
        // Uses the default grid name and the default action field name.
        return obtainElements(request, props, null, null, elementClass);
    }

    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, Properties props, String gridName, Class elementClass) {
        // The action field falls back to "fsAction".
        return obtainElements(request, props, gridName, null, elementClass);
    }

    /**
     * Parses grid_row_column parameters like the grid form of obtain, but builds one standalone
     * bean per row from the template. It does not merge into existing children or compare with
     * masterlist.
     */
    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, Properties props, String gridName, String actionSignal, BeanHandlerInterface elementObject) {
        if (request == null) {
            return null;
        }
        if (props == null) {
            // Unlike the indexed forms, missing props means no result at all.
            return null;
        }
        if (gridName == null || gridName.trim().equals("")) {
            gridName = "gridbox";
        }
        if (actionSignal == null || actionSignal.trim().equals("")) {
            actionSignal = "fsAction";
        }
        Vector<BeanSchemaInterface> result = null;
        if (elementObject != null) {
            try {
                result = new Vector<BeanSchemaInterface>();
                BeanHandlerInterface bs = (BeanHandlerInterface) elementObject.clone();
                // Rows are keyed by Long here, so row numbers beyond the int range still parse.
                TreeMap<Long, Map<String, String>> tree = new TreeMap<Long, Map<String, String>>();
                Enumeration ens = request.getParameterNames();
                while (ens.hasMoreElements()) {
                    String key = (String) ens.nextElement();
                    String value = request.getParameter(key);
                    int idx = key.indexOf("_");
                    if (idx > 0) {
                        String gname = key.substring(0, idx);
                        if (gname.equals(gridName)) {
                            key = key.substring(idx + 1);
                            idx = key.indexOf("_");
                            if (idx > 0) {
                                String rowStr = key.substring(0, idx);
                                String colStr = key.substring(idx + 1);
                                Long row = new Long(rowStr);
                                Map<String, String> hat = tree.get(row);
                                if (hat == null) {
                                    hat = new Hashtable<String, String>();
                                    tree.put(row, hat);
                                }
                                String fieldName = props.getProperty(colStr);
                                if (fieldName != null) {
                                    hat.put(fieldName, value);
                                }
                            }
                        }
                    }
                }
                if (!tree.isEmpty()) {
                    Iterator<Long> it = tree.keySet().iterator();
                    while (it.hasNext()) {
                        Long row = it.next();
                        Map<String, String> hat = tree.get(row);
                        if (hat != null) {
                            // Every row starts from a clean clone, so values from one row never
                            // carry over to the next.
                            bs = (BeanHandlerInterface) elementObject.clone();
                            bs.retain(hat, true);
                            // insert is the default when no action field is posted.
                            bs.setAction("insert");
                            String fsAction = hat.get(actionSignal);
                            if (fsAction != null) {
                                // The raw flag is stored first, so a value like "x" or "" stays as
                                // the action. Only "+", "-" and "*" are then turned into insert,
                                // delete and update. Here "*" means update, while the grid form of
                                // obtain treats it as an insert/delete pair.
                                bs.setAction(fsAction);
                                if (fsAction.equals("+")) {
                                    bs.setAction("insert");
                                } else if (fsAction.equals("-")) {
                                    bs.setAction("delete");
                                } else if (fsAction.equals("*")) {
                                    bs.setAction("update");
                                }
                            }
                            // Rows are added in ascending row order, as kept by the TreeMap.
                            result.addElement(bs);
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.error(this, ex);
            }
        }
        return result;
    }

    /**
     * Same as the template form, but each row is a new instance of elementClass.
     */
    public List<BeanSchemaInterface> obtainElements(HttpServletRequest request, Properties props, String gridName, String actionSignal, Class elementClass) {
        if (request == null) {
            return null;
        }
        if (props == null) {
            return null;
        }
        if (gridName == null || gridName.trim().equals("")) {
            gridName = "gridbox";
        }
        if (actionSignal == null || actionSignal.trim().equals("")) {
            actionSignal = "fsAction";
        }
        Vector<BeanSchemaInterface> result = null;
        if (elementClass != null) {
            try {
                Object object = elementClass.newInstance();
                if (object instanceof BeanHandlerInterface) {
                    // The list is created only once the class is known to implement
                    // BeanHandlerInterface. Otherwise null is returned.
                    result = new Vector<BeanSchemaInterface>();
                    BeanHandlerInterface bs = (BeanHandlerInterface) object;
                    TreeMap<Long, Map<String, String>> tree = new TreeMap<Long, Map<String, String>>();
                    Enumeration ens = request.getParameterNames();
                    while (ens.hasMoreElements()) {
                        String key = (String) ens.nextElement();
                        String value = request.getParameter(key);
                        int idx = key.indexOf("_");
                        if (idx > 0) {
                            String gname = key.substring(0, idx);
                            if (gname.equals(gridName)) {
                                key = key.substring(idx + 1);
                                idx = key.indexOf("_");
                                if (idx > 0) {
                                    String rowStr = key.substring(0, idx);
                                    String colStr = key.substring(idx + 1);
                                    Long row = new Long(rowStr);
                                    Map<String, String> hat = tree.get(row);
                                    if (hat == null) {
                                        hat = new Hashtable<String, String>();
                                        tree.put(row, hat);
                                    }
                                    String fieldName = props.getProperty(colStr);
                                    if (fieldName != null) {
                                        hat.put(fieldName, value);
                                    }
                                }
                            }
                        }
                    }
                    if (!tree.isEmpty()) {
                        Iterator<Long> it = tree.keySet().iterator();
                        while (it.hasNext()) {
                            Long row = it.next();
                            Map<String, String> hat = tree.get(row);
                            if (hat != null) {
                                bs = (BeanHandlerInterface) elementClass.newInstance();
                                bs.retain(hat, true);
                                bs.setAction("insert");
                                String fsAction = hat.get(actionSignal);
                                if (fsAction != null) {
                                    // Unrecognised flags stay as the action unchanged. "+", "-"
                                    // and "*" become insert, delete and update.
                                    bs.setAction(fsAction);
                                    if (fsAction.equals("+")) {
                                        bs.setAction("insert");
                                    } else if (fsAction.equals("-")) {
                                        bs.setAction("delete");
                                    } else if (fsAction.equals("*")) {
                                        bs.setAction("update");
                                    }
                                }
                                result.addElement(bs);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Trace.error(this, ex);
            }
        }
        return result;
    }

    /**
     * Sets this bean's own fields from the parameters of the upload's parsed request.
     */
    public void obtainFrom(SmartUpload uploader) throws Exception {
        if (uploader == null) {
            return;
        }
        ResultSetMetaData met = getMetaData();
        if (met != null) {
            Enumeration els = uploader.getRequest().getParameterNames();
            while (els.hasMoreElements()) {
                String parameterName = (String) els.nextElement();
                // Each parameter is compared against every column, with a non-blank differing
                // label used in place of the column name. The first match sets the field and ends
                // the search. Parameters that match no column are ignored.
                for (int k = 0, ksz = met.getColumnCount(); k < ksz; k++) {
                    String key = met.getColumnName(k + 1);
                    String label = met.getColumnLabel(k + 1);
                    if (label != null && label.trim().length() > 0 && !key.equals(label)) {
                        key = label;
                    }
                    if (parameterName.equals(key)) {
                        // Only the first value of a parameter is taken.
                        setMember(key, uploader.getRequest().getParameter(key));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same matching as the upload form, but against the servlet request's own parameters.
     */
    public void obtainFrom(HttpServletRequest request) throws Exception {
        if (request == null) {
            return;
        }
        ResultSetMetaData met = getMetaData();
        if (met != null) {
            Enumeration els = request.getParameterNames();
            while (els.hasMoreElements()) {
                String parameterName = (String) els.nextElement();
                for (int k = 0, ksz = met.getColumnCount(); k < ksz; k++) {
                    String key = met.getColumnName(k + 1);
                    String label = met.getColumnLabel(k + 1);
                    if (label != null && label.trim().length() > 0 && !key.equals(label)) {
                        key = label;
                    }
                    if (parameterName.equals(key)) {
                        // For a repeated parameter, only the first value is stored.
                        setMember(key, request.getParameter(key));
                        break;
                    }
                }
            }
        }
    }

    public void reset() {
        // The field map is cleared in place, so a bean that shares it through the copy constructor
        // loses its values as well. The lists are dropped rather than cleared, so shared lists
        // survive on the other bean.
        datahat.clear();
        beanlist = null;
        masterlist = null;
        enumlist = null;
        sorthat = null;
        affectTransactions(0);
    }

    /**
     * Replaces all current state, including child rows, with the given values.
     */
    public void retain(Map<String, String> datas) {
        retain(datas, true);
    }

    /**
     * With reset true, all fields and child rows are dropped before loading. With false, the given
     * keys overwrite matching fields and other fields stay.
     */
    public void retain(Map<String, String> datas, boolean reset) {
        if (reset) {
            reset();
        }
        if (datas == null) {
            return;
        }
        String key;
        Object object;
        Iterator<String> it = datas.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            object = datas.get(key);
            // Each value is stored as text through string concatenation. For example, an Integer 5
            // becomes "5", and a null value becomes the text "null".
            setMember(key, object + "");
        }
    }

    /**
     * Install a BeanValue Comparator
     *
     * @param comparator - BeanValue Comparator
     */
    public void setComparator(Comparator comparator) {
        // Used by the sort overloads that take no comparator. If it implements
        // BeanComparatorInterface, each sort resets its field and direction.
        this.comparator = comparator;
    }

    /**
     * Adds, for every current element, a copy of that element to this bean with put. The grid form
     * of obtain reads masterlist by row index when it decides insert and delete actions.
     */
    public void shadowMasters() throws Exception {
        Class collectClass = collectClass();
        if (collectClass == null) {
            // As in collect, the copies default to this bean's class.
            collectClass = getClass();
        }
        Enumeration ems = elements();
        if (ems != null) {
            while (ems.hasMoreElements()) {
                // Every element must be a BeanSchema, or the cast throws and the exception leaves
                // this method.
                BeanSchema bean = (BeanSchema) ems.nextElement();
                if (bean != null) {
                    BeanSchema shadow = (BeanSchema) collectClass.newInstance();
                    // The copy is built value by value through retain on a new instance, not by
                    // sharing the element's field map.
                    shadow.retain(bean.datas());
                    put(shadow);
                }
            }
        }
    }

    /**
     * Alternates direction on each call for the same field. With no history the first call sorts
     * with inverse true, the next with false, then true again.
     */
    public void sort(String fieldName) {
        boolean inverse = true;
        if (sorthat != null) {
            Boolean bool = (Boolean) sorthat.get(fieldName);
            if (bool != null) {
                inverse = !bool.booleanValue();
            }
        }
        // The installed comparator, which may be null, is passed on. In that case a BeanComparator
        // is made for the field.
        sort(fieldName, inverse, getComparator());
    }

    public void sort(String fieldName, boolean inverse) {
        // The direction is given, but it is still recorded, so a later one-argument call flips
        // from it.
        sort(fieldName, inverse, getComparator());
    }

    /**
     * Sorts the child rows by one field, records the direction used, and points the comparator at
     * this field and direction.
     */
    public void sort(String fieldName, boolean inverse, Comparator comparator) {
        if (beanlist == null) {
            // With no rows nothing happens, not even the history update.
            return;
        }
        if (fieldName == null || fieldName.trim().equals("")) {
            return;
        }
        if (sorthat == null) {
            sorthat = new Hashtable();
        }
        sorthat.remove(fieldName);
        // The direction is recorded before sorting, so the next toggling call reverses from it.
        sorthat.put(fieldName, new Boolean(inverse));
        if (comparator == null) {
            comparator = new BeanComparator(fieldName, inverse);
        }
        // A BeanComparatorInterface comparator is changed in place. A shared comparator keeps this
        // field and direction after the call.
        if (comparator instanceof BeanComparatorInterface) {
            BeanComparatorInterface combean = (BeanComparatorInterface) comparator;
            combean.setId(fieldName);
            combean.setInverse(inverse);
        }
        // Only beanlist is reordered. masterlist and the free-form list keep their order, and the
        // grid form of obtain pairs beanlist and masterlist by index.
        Collections.sort(beanlist, comparator);
    }

    /**
     * Toggles the direction from history like the one-argument form, but uses the given
     * comparator.
     */
    public void sort(String fieldName, Comparator comparator) {
        boolean inverse = true;
        if (sorthat != null) {
            Boolean bool = (Boolean) sorthat.get(fieldName);
            if (bool != null) {
                inverse = !bool.booleanValue();
            }
        }
        sort(fieldName, inverse, comparator);
    }

    /**
     * Toggles the direction for a field combination, keyed by the names joined in order.
     */
    public void sort(String[] fieldName) {
        boolean inverse = true;
        if (sorthat != null) {
            // Because the key is the joined names, ["a","b"] and ["b","a"] keep separate
            // histories.
            Boolean bool = (Boolean) sorthat.get(serialize(fieldName));
            if (bool != null) {
                inverse = !bool.booleanValue();
            }
        }
        sort(fieldName, inverse, getComparator());
    }

    public void sort(String[] fieldName, boolean inverse) {
        // Passes the installed comparator, which may be null, with a fixed direction that is still
        // recorded.
        sort(fieldName, inverse, getComparator());
    }

    /**
     * The multi-field counterpart of the single-field sort. It keeps history under the joined key,
     * and the comparator gets the whole name array.
     */
    public void sort(String[] fieldName, boolean inverse, Comparator comparator) {
        if (beanlist == null) {
            return;
        }
        if (fieldName == null) {
            // A null array changes nothing, not even the history.
            return;
        }
        if (sorthat == null) {
            sorthat = new Hashtable();
        }
        String key = serialize(fieldName);
        sorthat.remove(key);
        sorthat.put(key, new Boolean(inverse));
        if (comparator == null) {
            comparator = new BeanComparator(fieldName, inverse);
        }
        if (comparator instanceof BeanComparatorInterface) {
            BeanComparatorInterface combean = (BeanComparatorInterface) comparator;
            // The comparator receives the whole array of field names.
            combean.setId(fieldName);
            combean.setInverse(inverse);
        }
        Collections.sort(beanlist, comparator);
    }

    /**
     * Toggles the direction from the joined-key history but sorts with the given comparator.
     */
    public void sort(String[] fieldName, Comparator comparator) {
        boolean inverse = true;
        if (sorthat != null) {
            Boolean bool = (Boolean) sorthat.get(serialize(fieldName));
            if (bool != null) {
                inverse = !bool.booleanValue();
            }
        }
        sort(fieldName, inverse, comparator);
    }

    public void wrap(BeanSchemaInterface bean) {
        // The superclass wrap runs even for a null bean, before the null check below.
        super.wrap(bean);
        if (bean == null) {
            return;
        }
        if (bean instanceof BeanSchema) {
            BeanSchema bs = (BeanSchema) bean;
            // The free-form list is shared, not copied, so later iterate calls on either bean show
            // up in both.
            enumlist = bs.enumlist;
        }
    }
}
