/*
 * Holds a bean's field values in a table keyed by lower-cased field name, next to a BeanMetaData
 * schema, and renders them as JSON arrays, JSON objects, XML elements or maps. Values go in
 * through setMember and come out through getFieldByName, which loads each value into a
 * BeanConvertInterface that yields unicode, native or plain string forms. jsonArray, jsonData and
 * xmlData choose that form from an identify code: 0 for unicode, 1 for native and anything else
 * for plain string. When no code is passed, getDefaultConverter supplies one. A converter set
 * through setBeanConvertInterface is reused and reloaded on every lookup; without one, a new
 * BeanConvert is built for each present field.
 */
package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.JSONUtility;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.fs.interfaces.RelatableInterface;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;

public class BeanSchemaControl extends VersionAdapter
		implements BeanSchemaInterface, BeanFieldConvertable, Serializable, Cloneable {

	/**
	 * Marks defaultConverter as unset. getDefaultConverter treats any value above it, including
	 * -1, as an explicit choice.
	 */
	public static int UNDEFINED = -2;

	/**
	 * The field values keyed by the lower-case field name.
	 */
	Hashtable<String, BeanValue> datahat = new Hashtable<String, BeanValue>();

	/**
	 * Shared by every getFieldByName call. When it is null, lookups fall back to BeanConvert.
	 */
	private BeanConvertInterface converter = null;

	protected BeanMetaData meta = new BeanMetaData();

	private Class collectionClass = null;
	private Class containerClass = null;
	/**
	 * Set only by affectTransactions and read only by effectedTransactions.
	 */
	private int transactions = 0;
	private String identifier = null;
	private String action = null;
	private String tag = null;
	protected Properties properties = new Properties();
	/**
	 * Identify code used when callers pass none. UNDEFINED defers to the DEFAULT_CONVERTER global.
	 */
	private int defaultConverter = UNDEFINED;

	public BeanSchemaControl() {
		super();
	}

	public BeanSchemaControl(RelatableInterface parent) {
		super(parent);
	}

	/**
	 * Add a field schema associated with this bean.
	 * 
	 * @param field The field schema.
	 * 
	 * @see BeanField
	 */
	protected void addSchema(BeanField field) {
		meta.addField(field);
	}

	/**
	 * Add a field schema associated with this bean, e.g addSchema("fieldname",
	 * java.sql.Types.VARCHAR).
	 * 
	 * @param field  The field label.
	 * @param column The data type.
	 */
	protected void addSchema(String field, int column) {
		meta.addField(field, column);
	}

	protected void addSchema(String field, int column, boolean calField) {
		meta.addField(field, column, calField);
	}

	protected void addSchema(String field, int column, String label) {
		meta.addField(field, column, label);
	}

	protected void addSchema(String field, int column, String label, boolean calField) {
		meta.addField(field, column, label, calField);
	}

	@Override
	protected void finalize() throws Throwable {
		datahat = null;
		converter = null;
		meta = null;
		collectionClass = null;
		containerClass = null;
		properties = null;
		super.finalize();
	}

	/**
	 * Falls back to the identifier of the BeanConvert singleton until identify is called with a
	 * non-null value.
	 */
	protected String getIdentifier() {
		return (identifier == null) ? BeanConvert.getInstance().getIdentify() : identifier;
	}

	/**
	 * Get the field value converted to unicode.
	 * 
	 * @param fieldname The name of field.
	 * @return The unicode value, or an empty string if there is none.
	 */
	protected final String getMember(String fieldname) {
		// A null name, an absent field and a stored null all give an empty string. Only a present
		// value goes through BeanUtility.nativeToUnicode.
		if (fieldname == null)
			return "";
		BeanValue data = datahat.get(fieldname.toLowerCase());
		if (data != null) {
			if (data.getValue() == null)
				return "";
			return BeanUtility.nativeToUnicode(data.getValue());
		}
		return "";
	}

	protected BeanMetaData getSchema() {
		return this.meta;
	}

	/**
	 * Any exception from the schema lookup is printed and reported as false, so a caller cannot
	 * tell a failure from a field that is not calculated.
	 */
	protected boolean isCalField(String field) {
		try {
			return meta.isCalField(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Exceptions from the schema are printed and not rethrown.
	 */
	protected void setCalField(String field, boolean calField) {
		try {
			meta.setCalField(field, calField);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the unicode to the data hashtable.
	 * 
	 * @param fieldname The name of field.
	 * @param data      The unicode.
	 */
	protected final void setMember(String fieldname, String data) {
		if (fieldname == null)
			return;

		// Lookup and insertion use the lower-cased name, so "Name" and "NAME" share one BeanValue.
		// A repeated set only replaces that entry's value, and a null name is ignored.
		BeanValue beanValue = datahat.get(fieldname.toLowerCase());
		if (beanValue == null) {
			beanValue = new BeanValue();
			datahat.put(fieldname.toLowerCase(), beanValue);
		}
		beanValue.setValue(data);
	}

	/**
	 * Assign the meta data to this bean.
	 * 
	 * @param schema The meta data.
	 * @see BeanMetaData
	 */
	protected void setSchema(BeanMetaData schema) {
		this.meta = schema;
	}

	public void affectTransactions(int numberOfTransaction) {
		this.transactions = numberOfTransaction;
	}

	/**
	 * Removes the values only; the schema, converter and other settings stay.
	 */
	public void clear() {
		if (this.datahat != null)
			this.datahat.clear();
	}

	/**
	 * Returns null if cloning is refused. The clone holds its own copy of each field value.
	 */
	public Object clone() {
		try {
			BeanSchemaControl bean = (BeanSchemaControl) super.clone();
			// The clone gets its own table, and each value is copied through setMember into a new
			// BeanValue. After that, setMember on either bean leaves the other's values alone.
			bean.datahat = new Hashtable<String, BeanValue>();
			for (Map.Entry<String, BeanValue> entry : datahat.entrySet())
				bean.setMember(entry.getKey(), entry.getValue().getValue());
			return bean;
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
		}
		return null;
	}

	public Class collectClass() {
		return this.collectionClass;
	}

	public void collectClass(Class collectionClass) {
		this.collectionClass = collectionClass;
	}

	public Class containClass() {
		return this.containerClass;
	}

	public void containClass(Class containerClass) {
		this.containerClass = containerClass;
	}

	public Map<String, String> createMapElements(int identify, String key, String value) {
		// Holds at most one entry: the value of field key mapped to the value of field value. Both
		// are unicode when identify is 0 and native for any other code. With code="A" and
		// name="Alpha", createMapElements(0, "code", "name") gives {A=Alpha}. A null argument
		// gives an empty map.
		Map<String, String> maps = new TreeMap<String, String>();

		if (key != null && value != null) {
			String keyString = ((identify == 0) ? getFieldByName(key).asUnicode()
					: getFieldByName(key).asNative());
			String valueString = ((identify == 0) ? getFieldByName(value).asUnicode()
					: getFieldByName(value).asNative());
			maps.put(keyString, valueString);
		}

		return maps;
	}

	public Map<String, String> createMapElements(String key, String value) {
		return createMapElements(0, key, value);
	}

	public Map<String, String> datas() {
		Hashtable<String, String> maps = new Hashtable<String, String>();
		Enumeration<String> els = this.datahat.keys();

		while (els.hasMoreElements()) {
			String key = els.nextElement();
			if (key != null) {
				BeanValue data = this.datahat.get(key);
				// Null values are skipped because Hashtable.put rejects them. The keys stay
				// lower-cased.
				if (data != null && data.getValue() != null) {
					maps.put(key, data.getValue());
				}
			}
		}
		return maps;
	}

	public int effectedTransactions() {
		return this.transactions;
	}

	public Enumeration<BeanSchemaInterface> elements() {
		return null;
	}

	public String fetchVersion() {
		// Appends this class and its revision after the parent's lines, the same way
		// BeanSchemaFacade appends its own.
		return (new StringBuilder()).append(super.fetchVersion()).append(BeanSchemaControl.class)
				.append("=$Revision: 1.7 $").append("\n").toString();
	}

	public String getAction() {
		return this.action;
	}

	public BeanConvertInterface getBeanConvertInterface() {
		return this.converter;
	}

	/**
	 * An explicit setting above UNDEFINED (-2) wins, so setDefaultConverter(-1) sticks while
	 * setDefaultConverter(-2) goes back to the global. The DEFAULT_CONVERTER global is matched
	 * ignoring case: UNKNOWN gives -1, UNICODE 0 and NATIVE 1. An absent or unrecognised value
	 * also gives -1.
	 */
	public int getDefaultConverter() {
		if (defaultConverter > UNDEFINED)
			return defaultConverter;
		Object object = GlobalVariable.getVariable("DEFAULT_CONVERTER");
		if (object != null) {
			if ("UNKNOWN".equalsIgnoreCase(object.toString()))
				return -1;
			if ("UNICODE".equalsIgnoreCase(object.toString()))
				return 0;
			if ("NATIVE".equalsIgnoreCase(object.toString()))
				return 1;
		}
		return -1;
	}

	/**
	 * Get the method of string conversion.
	 * 
	 * @param fieldname The name of field.
	 * @return The method of conversion.
	 */
	public BeanConvertInterface getFieldByName(String fieldname) {
		BeanConvertInterface convert = getBeanConvertInterface();

		// For a null or absent field, the set converter is returned as it stands, or else the
		// BeanConvert singleton, and no value is loaded here.
		if (fieldname == null)
			return (convert == null) ? BeanConvert.getInstance() : convert;

		BeanValue data = datahat.get(fieldname.toLowerCase());
		if (data != null) {
			if (convert == null)
				return new BeanConvert(data.getValue(), getIdentifier(), fieldname.toLowerCase());
			// The same converter instance is reloaded with this field's value, the identifier and
			// the lower-cased name, then returned. A result kept by a caller therefore changes
			// once another field is looked up.
			convert.assign(data.getValue());
			convert.identify(getIdentifier());
			convert.setFactor(fieldname.toLowerCase());
			return convert;
		}
		return (convert == null) ? BeanConvert.getInstance() : convert;
	}

	public BeanFieldInterface getMeta(int column) {
		return meta.getColumn(column);
	}

	public BeanFieldInterface getMeta(String field) {
		return meta.getColumn(field);
	}

	/**
	 * @return Return the MetaData class.
	 */
	public ResultSetMetaData getMetaData() {
		// BeanMetaData is returned directly as the ResultSetMetaData.
		return meta;
	}

	public Properties getProperties() {
		return this.properties;
	}

	public String getTag() {
		return this.tag;
	}

	public boolean hasSchema(String field) {
		return meta.hasField(field);
	}

	/**
	 * Identify the elements unique identifier which will be used in the bean
	 * collection class.
	 * 
	 * @param identifier
	 */
	public void identify(String identifier) {
		this.identifier = identifier;
	}

	public boolean isEmpty() {
		return this.datahat.isEmpty();
	}

	public String jsonArray() {
		return jsonArray(getDefaultConverter());
	}

	public String jsonArray(boolean construct) {
		return jsonArray(construct, getDefaultConverter());
	}

	public String jsonArray(boolean construct, int identify) {
		return jsonArray(construct, identify, null);
	}

	public String jsonArray(boolean construct, int identify, String[] keys) {
		return jsonArray(null, construct, identify, keys);
	}

	public String jsonArray(int identify) {
		return jsonArray(identify, null);
	}

	public String jsonArray(int identify, String[] keys) {
		return jsonArray(true, identify, keys);
	}

	/**
	 * Emits values only, no names, as quoted strings escaped by JSONUtility.parseJSONString. A
	 * non-blank tag wraps the output in an object, and construct adds the brackets, so tag "rows"
	 * with two fields gives {"rows":["a","b"]}.
	 */
	public String jsonArray(String tag, boolean construct, int identify, String[] keys) {
		StringBuffer buf = new StringBuffer();

		if (tag != null && tag.trim().length() > 0)
			buf.append(new StringBuilder("{\"").append(tag).append("\":").toString());
		buf.append((construct) ? "[" : "");
		// With keys, only fields that exist are emitted, in the order of the keys. Without keys,
		// every stored field is emitted in Hashtable enumeration order, which is not fixed.
		if (keys != null && keys.length > 0) {
			if (this.datahat != null) {
				boolean first = true;
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if (this.datahat.get(key.toLowerCase()) != null) {
						String value = ((identify == 0)
								? getFieldByName(key).asUnicode()
								: ((identify == 1) ? getFieldByName(key).asNative()
										: getFieldByName(key).asString()));
						// first puts commas only between emitted entries, so a skipped key leaves
						// no extra separator.
						if (!first)
							buf.append(",");
						buf.append(new StringBuilder("\"").append(JSONUtility.parseJSONString(value)).append("\"")
								.toString());
						first = false;
					}
				}
			}
		} else {
			if (this.datahat != null) {
				boolean first = true;
				Enumeration<String> els = this.datahat.keys();				
				while (els.hasMoreElements()) {
					String key = els.nextElement();
					String value = ((identify == 0)
							? getFieldByName(key).asUnicode()
							: ((identify == 1) ? getFieldByName(key).asNative()
									: getFieldByName(key).asString()));
					if (!first)
						buf.append(",");
					buf.append(new StringBuilder("\"").append(JSONUtility.parseJSONString(value)).append("\"").toString());
					first = false;
				}
			}
		}
		buf.append((construct) ? "]" : "");
		if (tag != null && tag.trim().length() > 0)
			buf.append("}");
		return buf.toString();
	}

	public String jsonArray(String[] keys) {
		return jsonArray(true, getDefaultConverter(), keys);
	}

	public String jsonData() {
		return jsonData(getDefaultConverter());
	}

	public String jsonData(boolean construct) {
		return jsonData(construct, getDefaultConverter());
	}

	public String jsonData(boolean construct, int identify) {
		return jsonData(construct, identify, null);
	}

	/**
	 * Writes name/value pairs and skips keys that have no stored field. In the keys branch each
	 * name is written as passed, so a key "Name" is emitted as "Name". The keyless branch emits
	 * the lower-cased table key.
	 */
	public String jsonData(boolean construct, int identify, String[] keys) {
		StringBuffer buf = new StringBuffer((construct) ? "{" : "");
		if (keys != null && keys.length > 0) {
			if (this.datahat != null) {
				boolean first = true;
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if (this.datahat.get(key.toLowerCase()) != null) {
						String value = ((identify == 0)
								? getFieldByName(key).asUnicode()
								: ((identify == 1) ? getFieldByName(key).asNative()
										: getFieldByName(key).asString()));
						if (!first)
							buf.append(",");
						buf.append(new StringBuilder("\"").append(key).append("\":\"")
								.append(JSONUtility.parseJSONString(value)).append("\"").toString());
						first = false;
					}
				}
			}
		} else {
			if (this.datahat != null) {
				boolean first = true;
				Enumeration<String> els = this.datahat.keys();				
				while (els.hasMoreElements()) {
					String key = els.nextElement();
					String value = ((identify == 0)
							? getFieldByName(key).asUnicode()
							: ((identify == 1) ? getFieldByName(key).asNative()
									: getFieldByName(key).asString()));
					if (!first)
						buf.append(",");
					buf.append(new StringBuilder("\"").append(key).append("\":\"")
							.append(JSONUtility.parseJSONString(value)).append("\"").toString());
					first = false;
				}
			}
		}
		buf.append((construct) ? "}" : "");
		return buf.toString();
	}

	public String jsonData(int identify) {
		return jsonData(identify, null);
	}

	public String jsonData(int identify, String[] keys) {
		return jsonData(true, identify, keys);
	}

	public String jsonData(String[] keys) {
		return jsonData(true, getDefaultConverter(), keys);
	}

	public String jsonElements(boolean construct, int identify, String key, String value) {
		return jsonElements(construct, true, identify, key, value);
	}

	/**
	 * Builds one pair from two fields: the first field's value becomes the name and the second's
	 * becomes the value. With preserveXML set, identify 0 and 1 choose unicode or native, but any
	 * other code writes the argument names themselves, so identify 2 with "code" and "name" gives
	 * {"code":"name"}. With preserveXML clear, asString is used whatever identify is. A null
	 * argument leaves only the braces, or an empty string when construct is false.
	 */
	public String jsonElements(boolean construct, boolean preserveXML, int identify, String key, String value) {
		StringBuffer buf = new StringBuffer((construct) ? "{" : "");

		if (key != null && value != null) {
			String keyString = ((preserveXML)
					? ((identify == 0) ? getFieldByName(key).asUnicode()
							: ((identify == 1) ? getFieldByName(key).asNative() : key))
					: getFieldByName(key).asString());
			String valueString = ((preserveXML)
					? ((identify == 0) ? getFieldByName(value).asUnicode()
							: ((identify == 1) ? getFieldByName(value).asNative() : value))
					: getFieldByName(value).asString());
			buf.append(new StringBuilder("\"").append(JSONUtility.parseJSONString(keyString)).append("\":\"")
					.append(JSONUtility.parseJSONString(valueString)).append("\"").toString());
		}
		buf.append((construct) ? "}" : "");
		return buf.toString();
	}

	public String jsonElements(boolean construct, String key, String value) {
		return jsonElements(construct, true, getDefaultConverter(), key, value);
	}

	public List<Object> list() {
		return null;
	}

	public void loadDOM(DOMReader dom) throws Exception {
	}

	public void loadDOM(Element element) throws Exception {
	}

	public void loadXML(String xml) throws Exception {
	}

	public void loadXML(InputStream xml) throws Exception {
	}

	public Enumeration<BeanSchemaInterface> masters() {
		return null;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setBeanConvertInterface(BeanConvertInterface converter) {
		this.converter = converter;
	}

	public void setDefaultConverter(int converter) {
		this.defaultConverter = converter;
	}

	public void setTag(String tagstr) {
		this.tag = tagstr;
	}

	public String toString() {
		return new StringBuilder().append(super.toString()).append("=").append(this.datahat.toString()).toString();
	}

	public String toXML() {
		return xmlData();
	}

	public String toXMLData() {
		return xmlData();
	}

	/**
	 * Wrap the bean from facade class.
	 * 
	 * @param bean
	 */
	public void wrap(BeanSchemaInterface bean) {
		if (bean == null)
			return;
		// Only a BeanSchema is taken over; any other implementation leaves this bean unchanged.
		// The schema, data table and properties are shared by reference, so later setMember calls
		// on either bean show through the other. The converter, identifier and default converter
		// are not taken.
		if (bean instanceof BeanSchema) {
			BeanSchema bs = (BeanSchema) bean;
			this.setSchema(bs.getSchema());
			this.datahat = bs.datahat;
			this.affectTransactions(bs.effectedTransactions());
			this.collectClass(bean.collectClass());
			this.containClass(bean.containClass());
			this.setAction(bean.getAction());
			this.setTag(bean.getTag());
			this.properties = bean.getProperties();
		}
	}

	public String xmlData() {
		return xmlData(getDefaultConverter());
	}

	public String xmlData(int identify) {
		return xmlData(identify, null, null);
	}

	public String xmlData(int identify, String tag) {
		return xmlData(identify, tag, null);
	}

	/**
	 * Writes each field as <name>value</name>, with the value passed through
	 * BeanUtility.preserveXML and no root element around them. A non-blank tag replaces every
	 * element name, so two fields under tag "v" give <v>a</v><v>b</v>.
	 */
	public String xmlData(int identify, String tag, String[] keys) {
		StringBuffer buf = new StringBuffer();
		if (keys != null && keys.length > 0) {
			if (this.datahat != null) {
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					String tagElement = ((tag != null && tag.trim().length() > 0) ? tag : key);
					// Unlike the JSON builders, a key with no stored field still yields an empty
					// element such as <code></code>, named as the key was passed.
					if (this.datahat.get(key.toLowerCase()) != null) {
						String value = ((identify == 0)
								? getFieldByName(key).asUnicode()
								: ((identify == 1) ? getFieldByName(key).asNative()
										: getFieldByName(key).asString()));
						buf.append(new StringBuilder("<").append(tagElement).append(">")
								.append(BeanUtility.preserveXML(value)).append("</").append(tagElement).append(">")
								.toString());
					} else
						buf.append(new StringBuilder("<").append(tagElement).append("></").append(tagElement)
								.append(">").toString());
				}
			}
		} else {
			if (this.datahat != null) {
				Enumeration<String> els = this.datahat.keys();				
				while (els.hasMoreElements()) {
					String key = els.nextElement();
					String tagElement = ((tag != null && tag.trim().length() > 0) ? tag : key);
					String value = ((identify == 0)
							? getFieldByName(key).asUnicode()
							: ((identify == 1) ? getFieldByName(key).asNative()
									: getFieldByName(key).asString()));
					buf.append(new StringBuilder("<").append(tagElement).append(">").append(BeanUtility.preserveXML(value))
							.append("</").append(tagElement).append(">").toString());
				}
			}
		}
		return buf.toString();
	}

	public String xmlData(int identify, String[] keys) {
		return xmlData(identify, null, keys);
	}

	public String xmlData(String tag) {
		return xmlData(getDefaultConverter(), tag);
	}
}
