/*
 * Holds one record as a map from lowercased field name to a DataValue holder, filled through typed
 * setters, another bean, a map or XML, and read back through typed getters. Each getter returns
 * the stored object when it already has the requested type; otherwise it hands the value's string
 * form to the converter built by getFieldByName, which also carries the variable adapter that the
 * applyDefault and removeDefault methods configure. The column metadata in meta decides which
 * fields loadDOM and retain accept, and toXMLData writes the map back out as XML. Static helpers
 * turn JDBC column contents into strings and strings back into JDBC-ready values.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanConvert;
import com.fs.bean.gener.BeanConvertInterface;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.VariableAdapter;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.xml.DOMBeanInterface;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.fs.interfaces.RelatableInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * a real-time bean database access solution.
 */

public class BeanDataControl extends VersionAdapter implements
        BeanResultInterface, DOMBeanInterface, Cloneable, Serializable {
    /**
     * Column metadata read by getMetaData, loadDOM, retain and the schema check in retain(Map,
     * boolean, boolean); Object.clone copies only this reference, so a clone shares it.
     */
    protected BeanMetaData meta = new BeanMetaData();
    /**
     * Field values keyed by lowercased field name. Every setter and retain variant lowercases the
     * key, so "Name" and "NAME" address the same entry.
     */
    protected Hashtable<String, DataValue> datahat = new Hashtable<String, DataValue>();
    /**
     * Read only by forNull; true by default, so a blank string passed to forNull becomes null.
     */
    private boolean blankToNull = true;
    private String tableName = null;
    private String alias = null;
    /**
     * Optional converter that getFieldByName reuses on each call when set; clear() drops it and
     * reset() keeps it.
     */
    private BeanConvertInterface converter = null;
    private String action = null;
    /**
     * Handed to every converter that getFieldByName returns, and receives the defaults registered
     * by the applyDefault methods; setVariableAdapter may replace it with null, which is why each
     * applyDefault and removeDefault method checks for null.
     */
    private VariableAdapter varAdapter = new VariableAdapter();
    /**
     * Default element name used by toXML and toXMLData(); loadDOM(DOMReader) looks for the tag
     * datas whatever this holds.
     */
    private String rootTag = "datas";
    private boolean classAttribute = true;

    /** Constructor */
    public BeanDataControl() {
    }

    /**
     * Passes the parent to VersionAdapter; all fields keep the same initial values as with the
     * no-argument constructor.
     */
    public BeanDataControl(RelatableInterface parent) {
        super(parent);
    }

    /**
     * Any exception from getBytes or from decoding, including an unknown encoding name, is caught
     * and the column is read again with getString; only an SQLException thrown by that second read
     * reaches the caller. A null or blank encoding decodes with the platform default charset.
     */
    public static String bytesToString(ResultSet rs, String fieldName,
            String encoding) throws SQLException {
        if (rs == null) {
            return null;
        }
        if (fieldName == null) {
            return null;
        }
        try {
            byte[] result = rs.getBytes(fieldName);
            if (result == null) {
                return null;
            }

            if (encoding != null && encoding.trim().length() > 0) {
                return new String(result, encoding);
            }

            return new String(result);
        } catch (Exception ex) {
            return rs.getString(fieldName);
        }
    }

    /**
     * Takes the charset name from the global variable DEFAULT_STRING_ENCODING; when that is unset
     * or blank, the three-argument form falls back to the platform default charset.
     */
    public static String bytesToString(ResultSet rs, String fieldName)
            throws SQLException {
        String encoding = (String) GlobalVariable.getVariable("DEFAULT_STRING_ENCODING");
        return bytesToString(rs, fieldName, encoding);
    }

    /**
     * get reader string field.
     * 
     * @param rs
     *            <code> ResultSet </code>field string.
     * @param fieldName
     *            field name.
     * @return string result.
     */
    public static String readerToString(ResultSet rs, String fieldName)
            throws SQLException {
        if (rs == null) {
            return null;
        }
        if (fieldName == null) {
            return null;
        }
        // SQLExceptions pass through unchanged, while any other failure, such as an IOException
        // from reading, is rewrapped as an SQLException that keeps only the message.
        try {
            Reader reader = rs.getCharacterStream(fieldName);
            if (reader != null) {
                StringBuffer buf = new StringBuffer();
                // Marking before the read and resetting afterwards lets a reader that supports
                // marks be read again by later code; a failed reset is ignored because the text
                // has already been collected.
                boolean marked = reader.markSupported();
                if (marked) {
                    reader.mark(0);
                }
                BufferedReader br = new BufferedReader(reader);
                // readLine drops line terminators, so a value stored as "a\nb" is returned as
                // "ab".
                String str = br.readLine();
                while (str != null) {
                    buf.append(str);
                    str = br.readLine();
                }
                try {
                    if (marked) {
                        reader.reset();
                    }
                } catch (IOException ex) {
                }
                return buf.toString();
            } else {
                return null;
            }
        } catch (SQLException sve) {
            throw sve;
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    public static String streamToString(ResultSet rs, String fieldName)
            throws SQLException {
        if (rs == null) {
            return null;
        }
        if (fieldName == null) {
            return null;
        }
        try {
            InputStream stream = rs.getBinaryStream(fieldName);
            if (stream != null) {
                StringBuffer buf = new StringBuffer();
                boolean marked = stream.markSupported();
                if (marked) {
                    stream.mark(0);
                }
                // Bytes are decoded with the platform default charset, and lines are joined
                // without terminators, as in readerToString.
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        stream));
                String str = br.readLine();
                while (str != null) {
                    buf.append(str);
                    str = br.readLine();
                }
                try {
                    if (marked) {
                        stream.reset();
                    }
                } catch (IOException ex) {
                }
                return buf.toString();
            } else {
                return null;
            }
        } catch (SQLException sve) {
            throw sve;
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Null stays null and the empty string becomes zero, so "" gives 0 and "12.50" gives 12.50;
     * any other text that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public static BigDecimal stringToBigDecimal(String values) {
        if (values == null) {
            return null;
        }
        if (values.equals("")) {
            return new BigDecimal(0);
        }
        return new BigDecimal(values);
    }

    public static byte[] stringToBytes(String values) {
        if (values == null) {
            return null;
        }
        // Uses the platform default charset, as stringToStream does.
        return values.getBytes();
    }

    public static Reader stringToReader(String values) {
        if (values == null) {
            return null;
        }
        return new StringReader(values);
    }

    public static InputStream stringToStream(String values) {
        if (values == null) {
            return null;
        }
        return new ByteArrayInputStream(values.getBytes());
    }

    /**
     * Drops the map and converter references; after this, isEmpty reports true and toXMLData
     * writes only the root element.
     */
    protected void finalize() throws Throwable {
        datahat = null;
        converter = null;
        super.finalize();
    }

    protected String getAlias() {
        return alias;
    }

    /**
     * Strips the package from the runtime class name, so com.fs.bean.ctrl.BeanDataControl gives
     * BeanDataControl; a name without a dot is returned whole.
     */
    protected String getClassName() {
        String filename = this.getClass().getName();
        int idx = filename.lastIndexOf(".");
        if (idx > 0) {
            return filename.substring(idx + 1);
        }
        return filename;
    }

    /**
     * Returns null only for a null name. For any other name it returns a converter loaded with the
     * stored value's string form, or with null when the field is absent or empty; this is why the
     * typed getters' final default values are reached only for a null field name.
     */
    protected BeanConvertInterface getFieldByName(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        // This local shadows the field. When a converter is set, the same instance is reassigned
        // on every call, so a caller must use the result before the next lookup; otherwise a new
        // BeanConvert is built each time.
        BeanConvertInterface converter = getBeanConvertInterface();
        if (converter == null) {
            converter = new BeanConvert();
        }
        converter
                .assign(data == null ? null : (data.getValue() == null ? null
                        : data.getValue() + ""));
        converter.identify(getIdentifier());
        converter.setFactor(fieldName);
        converter.setVariableInterface(getVariableAdapter());
        return converter;
    }

    protected String getIdentifier() {
        return BeanConvert.getInstance().getIdentify();
    }

    /**
     * Looks the name up in lowercase and returns the raw stored object, or null when the name is
     * null, absent, or holds null.
     */
    protected final Object getMember(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data != null) {
            return data.getValue();
        }
        return null;
    }

    /**
     * Prefixes the alias when there is one, so alias "a." and table ORDERS give "a.ORDERS", and a
     * null alias gives "ORDERS".
     */
    protected String getTable() {
        return (getAlias() == null ? "" : getAlias()) + getTableName();
    }

    protected String getTableName() {
        return tableName;
    }

    protected VariableAdapter getVariableAdapter() {
        return varAdapter;
    }

    protected void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Every setMember overload follows the same steps: ignore a null name, lowercase it, create
     * the DataValue holder on first use and reuse it afterwards, then replace only the value
     * inside it.
     */
    protected final void setMember(String fieldName, BigDecimal value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected final void setMember(String fieldName, BigInteger value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected final void setMember(String fieldName, boolean value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        // Primitives are stored boxed to their own wrapper type, so the instanceof checks in
        // getBoolean, getByte, getInt and the other primitive getters find them directly, without
        // going through the converter.
        data.setValue(new Boolean(value));
    }

    protected final void setMember(String fieldName, byte value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(new Byte(value));
    }

    protected final void setMember(String fieldName, double value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(new Double(value));
    }

    protected final void setMember(String fieldName, float value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(new Float(value));
    }

    protected final void setMember(String fieldName, int value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(new Integer(value));
    }

    protected final void setMember(String fieldName, Date value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected final void setMember(String fieldName, Time value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected final void setMember(String fieldName, Timestamp value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected final void setMember(String fieldName, long value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(new Long(value));
    }

    protected final void setMember(String fieldName, short value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(new Short(value));
    }

    protected final void setMember(String fieldName, String value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected final void setMember(String fieldName, BeanDataControl value) {
        if (fieldName == null) {
            return;
        }
        DataValue data = datahat.get(fieldName.toLowerCase());
        if (data == null) {
            data = new DataValue();
            datahat.put(fieldName.toLowerCase(), data);
        }
        data.setValue(value);
    }

    protected void setTable(String tableName) {
        this.tableName = tableName;
    }

    /**
     * apply default values to this bean data.
     */
    public void applyDefault() {
        // Registers a zero default for each of the two big-number classes with the variable
        // adapter; what the adapter then does with these defaults is up to VariableAdapter.
        applyDefault(BigDecimal.class, BigDecimal.ZERO);
        applyDefault(BigInteger.class, BigInteger.ZERO);
    }

    /**
     * Per-class defaults go through applyTransformer, while the String-keyed overloads below
     * register per-field defaults through applyVariable.
     */
    public void applyDefault(Class applyClass, Object applyValue) {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            adapter.applyTransformer(applyClass, applyValue);
        }
    }

    public void applyDefault(Map<Class, Object> applyValues) {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            adapter.applyTransformer(applyValues);
        }
    }

    public void applyDefault(String applyField, Object applyValue) {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            adapter.applyVariable(applyField, applyValue);
        }
    }

    public void applyDefaultValues(Map<String, Object> applyValues) {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            adapter.applyVariable(applyValues);
        }
    }

    /**
     * clear this bean's data.
     */
    public void clear() {
        // Unlike reset(), this also forgets the converter, so getFieldByName falls back to a new
        // BeanConvert until setBeanConvertInterface is called again.
        datahat.clear();
        converter = null;
    }

    /**
     * clone this object.
     * 
     * @return object result.
     */
    public Object clone() {
        try {
            // super.clone copies field references only, so meta, the variable adapter and the
            // converter stay shared with the original; the map and each holder in it are copied
            // below so that setMember on the copy leaves the original's holders untouched.
            BeanDataControl copy = (BeanDataControl) super.clone();
            // The cloned table still points at the original holders until the loop replaces each
            // one with its own clone.
            copy.datahat = (Hashtable) datahat.clone();
            Enumeration<String> els = copy.datahat.keys();
            while (els.hasMoreElements()) {
                String key = els.nextElement();
                DataValue data = copy.datahat.get(key);
                if (data != null) {
                    copy.datahat.put(key, (DataValue) data.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException cnsx) {
            return null;
        }
    }

    /**
     * get data map.
     * 
     * @return <code> Hashtable </code>result map.
     */
    public Hashtable<String, Object> datas() {
        // Hashtable rejects null values, so fields whose holder contains null are left out; a bean
        // with fields {a=1, b=null} yields {a=1}.
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        Enumeration<String> els = datahat.keys();
        while (els.hasMoreElements()) {
            String key = els.nextElement();
            if (key != null) {
                DataValue data = datahat.get(key);
                if (data != null && data.getValue() != null) {
                    // The value is read from a clone of the holder, not from the stored holder
                    // itself.
                    DataValue cdata = (DataValue) data.clone();
                    if (cdata != null) {
                        result.put(key, cdata.getValue());
                    }
                }
            }
        }
        return result;
    }

    public String fetchVersion() {
        // Appends this class's entry to the parent's version text; concatenating the Class object
        // writes "class com.fs.bean.ctrl.BeanDataControl=" before the revision.
        return super.fetchVersion() + BeanDataControl.class + "="
                + "$Revision: 1.11 $\n";
    }

    /**
     * for null.
     * 
     * @param source
     *            source data.
     * @return String result.
     */
    public String forNull(String source) {
        if (source == null) {
            return null;
        }
        // With blankToNull on, "   " and "" both return null; with it off, they are returned
        // unchanged.
        if (isBlankToNull() && source.trim().equals("")) {
            return null;
        }
        return source;
    }

    public String getAction() {
        return action;
    }

    /**
     * get bean convert interface.
     * 
     * @return <code> BeanConvertInterface </code>result.
     */
    public BeanConvertInterface getBeanConvertInterface() {
        return converter;
    }

    /**
     * The typed getters share this pattern: return the stored object when it already has the exact
     * type, otherwise convert its string form through getFieldByName. A stored Integer 5 read with
     * getBigDecimal goes through the converter as "5".
     */
    public BigDecimal getBigDecimal(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof BigDecimal) {
            return (BigDecimal) result;
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asBigDecimal();
        }
        // Reached only when fieldName is null, because getFieldByName returns a converter for
        // every other name.
        return null;
    }

    public BigInteger getBigInteger(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof BigInteger) {
            return (BigInteger) result;
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asBigInteger();
        }
        return null;
    }

    public boolean getBoolean(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asBoolean();
        }
        return false;
    }

    public byte getByte(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Byte) {
            return ((Byte) result).byteValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asByte();
        }
        return (byte) 0;
    }

    public Date getDate(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Date) {
            return (Date) result;
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asDate();
        }
        return null;
    }

    public double getDouble(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Double) {
            return ((Double) result).doubleValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asDouble();
        }
        return 0;
    }

    public float getFloat(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Float) {
            return ((Float) result).floatValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asFloat();
        }
        return 0.0F;
    }

    /**
     * get data bean .
     * 
     * @param fieldName
     *            field string name
     * @return <code> BeanDataControl </code> result bean.
     */
    public BeanDataControl getDataBean(String fieldName) {
        // No conversion is tried here; any stored value other than a BeanDataControl, including a
        // string, gives null.
        Object result = getMember(fieldName);
        if (result instanceof BeanDataControl) {
            return (BeanDataControl) result;
        }
        return null;
    }

    public String getInfo() {
        return "";
    }

    public int getInt(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Integer) {
            return ((Integer) result).intValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asInt();
        }
        return 0;
    }

    public long getLong(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Long) {
            return ((Long) result).longValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asLong();
        }
        return 0;
    }

    public ResultSetMetaData getMetaData() {
        return meta;
    }

    public short getShort(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Short) {
            return ((Short) result).shortValue();
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asShort();
        }
        return 0;
    }

    public String getString(String fieldName) {
        Object result = getMember(fieldName);
        // Any other non-null object is returned through its toString form, so a stored Integer 7
        // gives "7"; the converter is consulted only when the field is absent or null.
        if (result instanceof String) {
            return (String) result;
        }
        if (result != null) {
            return result + "";
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asString();
        }
        return null;
    }

    public Time getTime(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Time) {
            return (Time) result;
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asTime();
        }
        return null;
    }

    public Timestamp getTimestamp(String fieldName) {
        Object result = getMember(fieldName);
        if (result instanceof Timestamp) {
            return (Timestamp) result;
        }
        BeanConvertInterface bc = getFieldByName(fieldName);
        if (bc != null) {
            return bc.asTimestamp();
        }
        return null;
    }

    public boolean isBlankToNull() {
        return blankToNull;
    }

    /**
     * whether this datahat is empty.
     * 
     * @return true if datahat is null or empty, false if otherwise.
     */
    public boolean isEmpty() {
        // The null check covers a bean whose map was cleared by finalize.
        return datahat == null ? true : datahat.isEmpty();
    }

    /**
     * load DOM reader.
     * 
     * @param dom
     *            <code> DOMReader </code>dom.
     * @throws Exception
     *             if error occured.
     */
    public void loadDOM(DOMReader dom) throws Exception {
        if (dom == null) {
            return;
        }
        // Only the first element named datas is used; its hashtable of values comes from
        // DOMReader.
        Vector vec = dom.getElementsByTagName("datas");
        if (vec != null && vec.size() > 0) {
            Hashtable hat = (Hashtable) vec.elementAt(0);
            // Removes the datas entry from the hashtable taken from the reader, which changes the
            // reader's own data; what that entry holds depends on DOMReader.
            hat.remove("datas");
            ResultSetMetaData met = getMetaData();
            if (met != null) {
                int ksz = met.getColumnCount();
                // JDBC column indexes are one-based, hence k + 1. A non-blank label that differs
                // from the column name wins, so column CUST_ID labelled custId is looked up as
                // custId.
                for (int k = 0; k < ksz; k++) {
                    String colname = met.getColumnName(k + 1);
                    String label = met.getColumnLabel(k + 1);
                    if (label != null && label.trim().length() > 0
                            && !colname.equals(label)) {
                        colname = label;
                    }
                    String value = (String) hat.get(colname);
                    // Runs for every metadata column, so a column missing from the XML is stored
                    // as null, replacing any earlier value.
                    setMember(colname, value);
                }
            }
        }
    }

    /**
     * load the child elements of the given element as field values.
     * 
     * @param element
     *            <code> Element </code> element.
     * @throws Exception
     *             if error occured.
     */
    public void loadDOM(Element element) throws Exception {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Empty elements such as <name/> have no first child and are skipped, so they leave
            // the stored value as it was.
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && child.getFirstChild() != null) {
                // Only child names that the metadata knows are loaded; any other element is
                // ignored.
                BeanFieldInterface bf = meta.getColumn(child.getNodeName());
                if (bf != null) {
                    // A nested bean is only filled if it is already stored under this field; this
                    // method never creates one.
                    if (bf.getType() == Types.JAVA_OBJECT) { // Object.
                        BeanDataControl bean = getDataBean(child.getNodeName());
                        if (bean != null) {
                            bean.loadDOM((Element) child);
                        }
                    } else {
                        // When the first child is a text node this stores its text; when it is an
                        // element, DOM getNodeValue returns null and null is stored.
                        setMember(child.getNodeName(), child.getFirstChild()
                                .getNodeValue());
                    }
                }
            }
        }
    }

    /**
     * load from xml string.
     * 
     * @param xml
     *            xml string.
     * @throws Exception
     *             if error occured.
     */
    public void loadXML(String xml) throws Exception {
        if (xml == null) {
            return;
        }
        DOMReader dom = new DOMReader();
        Document doc = dom.parseXML(xml);
        // Goes through loadDOM(Element), not the DOMReader overload, and does not clear existing
        // values first, so fields absent from the XML keep their values.
        loadDOM(doc.getDocumentElement());
    }

    public void loadXML(InputStream stream) throws Exception {
        if (stream == null) {
            return;
        }
        DOMReader dom = new DOMReader();
        Document doc = dom.parseXML(stream);
        loadDOM(doc.getDocumentElement());
    }

    /**
     * remove default this bean data.
     */
    public void removeDefault() {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            adapter.clearTransformers();
            adapter.clearVariables();
        }
    }

    public void removeDefault(Class applyClass) {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            // Calls the adapter's removeTrasformer method by that exact name.
            adapter.removeTrasformer(applyClass);
        }
    }

    public void removeDefault(String key) {
        VariableAdapter adapter = getVariableAdapter();
        if (adapter != null) {
            adapter.removeVariable(key);
        }
    }

    public void reset() {
        // Empties the values but keeps the converter, the adapter and the metadata.
        datahat.clear();
    }

    /**
     * retain bean and matching metas.
     * 
     * @param bean
     *            <code> BeanDataControl </code>bean.
     * @throws Exception
     *             if error occured.
     */
    public void retain(BeanDataControl bean) throws Exception {
        // Defaults to checking metadata, so only this bean's own columns are copied.
        retain(bean, true);
    }

    /**
     * retain bean and matching metas.
     * 
     * @param bean
     *            <code> BeanDataControl </code>bean.
     * @param checkMetaData
     *            check matching meta data.
     * @throws Exception
     *             if error occured.
     */
    public void retain(BeanDataControl bean, boolean checkMetaData)
            throws Exception {
        if (bean == null) {
            return;
        }
        // This local shadows the meta field and comes from getMetaData, so a subclass override of
        // getMetaData decides the columns used here.
        ResultSetMetaData meta = getMetaData();
        Hashtable<String, DataValue> datas = bean.datahat;
        if (datas != null) {
            // The other bean's getMetaData must return a BeanMetaData, or this cast throws
            // ClassCastException.
            BeanMetaData beanMeta = (BeanMetaData) bean.getMetaData();
            // With the check on, this bean's columns drive the loop and the other bean only
            // supplies values; with it off, every key stored in the other bean is offered instead.
            if (checkMetaData && meta != null) {
                int isz = meta.getColumnCount();
                for (int i = 0; i < isz; i++) {
                    String key = meta.getColumnName(i + 1);
                    String label = meta.getColumnLabel(i + 1);
                    if (label != null && label.trim().length() > 0
                            && !key.equals(label)) {
                        key = label;
                    }
                    if (key != null && beanMeta.hasField(key)) {
                        DataValue value = datas.get(key.toLowerCase());
                        DataValue data = this.datahat.get(key.toLowerCase());
                        if (data == null) {
                            data = new DataValue();
                            this.datahat.put(key.toLowerCase(), data);
                        }
                        // A column that the other bean's metadata reports as a field but whose
                        // value it never stored is copied as null, overwriting this bean's value.
                        data.setValue(value == null ? null : value.getValue());
                    }
                }
            } else {
                Iterator<String> it = datas.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Keys taken from the other bean's map are the ones its setters already
                    // lowercased.
                    if (key != null && beanMeta.hasField(key)) {
                        DataValue value = datas.get(key);
                        DataValue data = this.datahat.get(key.toLowerCase());
                        if (data == null) {
                            data = new DataValue();
                            this.datahat.put(key.toLowerCase(), data);
                        }
                        data.setValue(value == null ? null : value.getValue());
                    }
                }
            }
        }
    }

    /**
     * retain map values. the key must be string data type.
     * 
     * @param datas
     *            <code> Map </code>data map
     */
    public void retain(Map<String, Object> datas) {
        // Resets first and does not verify against the metadata, so afterwards the bean holds
        // exactly the map's entries.
        retain(datas, true, false);
    }

    /**
     * retain or merge datas.
     * 
     * @param datas
     *            <code> Map </code>data map
     * @param reset
     *            reset data map.
     */
    public void retain(Map<String, Object> datas, boolean reset) {
        retain(datas, reset, false);
    }

    /**
     * retain or merge map bean.
     * 
     * @param datas
     *            <code> Map </code>data map.
     * @param reset
     *            reset data map.
     * @param verifySchemas
     *            verify matching schemas.
     */
    public void retain(Map<String, Object> datas, boolean reset,
            boolean verifySchemas) {
        if (reset) {
            // Resetting happens before the null check, so retain(null, true) leaves the bean
            // empty.
            reset();
        }
        if (datas == null) {
            return;
        }
        Iterator<String> it = datas.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key != null) {
                boolean valid = true;
                // The schema check uses the field meta directly, not getMetaData, and passes the
                // key in its original case.
                if (verifySchemas && (!meta.exists(key))) {
                    valid = false;
                }
                if (valid) {
                    Object value = datas.get(key);
                    // Keys that differ only in case land in the same lowercase entry, so from
                    // {"Name":"x", "NAME":"y"} the one the map iterates last wins. Null map values
                    // are stored too, as holders containing null.
                    DataValue data = this.datahat.get(key.toLowerCase());
                    if (data == null) {
                        data = new DataValue();
                        this.datahat.put(key.toLowerCase(), data);
                    }
                    data.setValue(value);
                }
            }
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBeanConvertInterface(BeanConvertInterface converter) {
        this.converter = converter;
    }

    public void setBlankToNull(boolean newBlankToNull) {
        blankToNull = newBlankToNull;
    }

    public void setVariableAdapter(VariableAdapter adapter) {
        this.varAdapter = adapter;
    }

    public String toString() {
        return super.toString() + "="
                + (datahat == null ? "" : datahat.toString());
    }

    public String getRootTag() {
        return rootTag;
    }

    public void setRootTag(String rootTag) {
        this.rootTag = rootTag;
    }

    public void setClassAttributed(boolean classAttribute) {
        this.classAttribute = classAttribute;
    }

    public boolean isClassAttributed() {
        return classAttribute;
    }

    public String toXML() {
        return toXMLData();
    }

    public String toXMLData() {
        return toXMLData(getRootTag());
    }

    public String toXMLData(String rootTag) {
        StringBuffer buf = new StringBuffer();
        // The XML is built by string concatenation; the class attribute writes the runtime class's
        // full name, so a subclass writes its own name.
        buf.append("<" + rootTag);
        if (isClassAttributed()) {
            buf
                    .append(" class=\"" + this.getClass().getName() + "\"");
        }
        buf.append(">");
        if (datahat != null) {
            Enumeration<String> els = datahat.keys();
            // Entries come out in Hashtable enumeration order, which need not match the order in
            // which the fields were set.
            while (els.hasMoreElements()) {
                String key = els.nextElement();
                if (key != null) {
                    DataValue value = datahat.get(key);
                    if (value != null) {
                        // A nested bean writes its own toXMLData, wrapped in its own root tag
                        // rather than in this entry's key, so the field name does not appear
                        // around it.
                        if (value.getValue() instanceof DOMBeanInterface) {
                            DOMBeanInterface di = (DOMBeanInterface) value
                                    .getValue();
                            buf.append(di.toXMLData());
                        } else {
                            buf.append("<" + key + ">");
                            // The holder's toString output is passed through
                            // BeanUtility.preserveXML, and each closing tag is followed by a
                            // newline; a bean with a single key id writes <datas
                            // class="..."><id>...</id> and a line break before </datas>.
                            buf.append(BeanUtility.preserveXML(value.toString()));
                            buf.append("</" + key + ">\n");
                        }
                    } else {
                        // Writes an empty element for a key whose holder is missing.
                        buf.append("<" + key + ">" + "</" + key + ">\n");
                    }
                }
            }
        }
        buf.append("</" + rootTag + ">");
        return buf.toString();
    }
}
