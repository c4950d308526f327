/*
 * Keeps an ordered list of BeanField entries and answers two kinds of question about it: lookups
 * by field name or label, and JDBC ResultSetMetaData queries by column number. Every addField
 * overload ends in addField(BeanField), which skips null. Name lookups scan the list in order and
 * return the first field whose name or label matches, so a later duplicate is never found by name.
 * The ResultSetMetaData methods first check the index with column(), which throws SQLException
 * outside 1..count. Their answers then come from the field's type, precision, scale and its
 * nullable and calculated flags.
 */
package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The field schema of a bean, read as result set meta data: columns are numbered from 1, the
 * column name is the field name and the column label is the field label. Fields are found by name
 * or label, ignoring case.
 */
public class BeanMetaData implements ResultSetMetaData, Serializable, Cloneable {
	/**
	 * Position i (from 0) in this list is column i+1, in insertion order. Duplicate names are
	 * kept, but a name lookup only ever finds the first of them.
	 */
	private Vector<BeanField> fields = new Vector<BeanField>();

	public BeanMetaData() {
		super();
	}

	public void addField(BeanField field) {
		if (field != null)
			fields.addElement(field);
	}

	public void addField(String name, int type) {
		addField(name, type, null, false, false);
	}

	public void addField(String name, int type, boolean calField) {
		addField(name, type, null, calField, false);
	}

	public void addField(String name, int type, String label) {
		addField(name, type, label, false, false);
	}

	public void addField(String name, int type, String label, boolean calField) {
		addField(name, type, label, calField, false);
	}

	/**
	 * A null name adds nothing. The new field stays nullable with precision and scale 0 and no
	 * default value, and a null label makes getLabel fall back to the name.
	 */
	public void addField(String name, int type, String label, boolean calField, boolean keyField) {
		if (name == null)
			return;
		BeanField field = new BeanField(name);
		field.setType(type);
		field.setLabel(label);
		field.setCalField(calField);
		field.setKeyField(keyField);
		addField(field);
	}

	public void clear() {
		fields.clear();
	}

	/**
	 * The fields are copied too, so flags set on the copy do not reach this schema.
	 */
	public Object clone() {
		try {
			BeanMetaData meta = (BeanMetaData) super.clone();
			meta.fields = new Vector<BeanField>();
			// Each field is cloned shallowly, which gives an independent copy because BeanField
			// holds only strings and primitives.
			for (BeanField field : fields)
				meta.fields.addElement((BeanField) field.clone());
			return meta;
		} catch (CloneNotSupportedException ex) {
			// Not reached while this class implements Cloneable.
			return null;
		}
	}

	public boolean exists(String fieldName) {
		return hasField(fieldName);
	}

	/**
	 * @param column the column number, from 1.
	 * @return the field, or null when there is no such column.
	 */
	public BeanFieldInterface getColumn(int column) {
		// Unlike the ResultSetMetaData methods below, an index out of range here gives null rather
		// than an exception.
		return field(column);
	}

	public BeanFieldInterface getColumn(String fieldName) {
		return field(fieldName);
	}

	public boolean hasField(String fieldName) {
		return field(fieldName) != null;
	}

	/**
	 * An unknown field is not a calculated one.
	 */
	public boolean isCalField(String fieldName) {
		BeanField field = field(fieldName);
		return field != null && field.isCalField();
	}

	public boolean isKeyField(String fieldName) {
		BeanField field = field(fieldName);
		return field != null && field.isKeyField();
	}

	/**
	 * Only the fields held now are changed; a field added afterwards keeps the flag it was built
	 * with.
	 */
	public void setAllCalFields(boolean calField) {
		for (BeanField field : fields)
			field.setCalField(calField);
	}

	public void setAllKeyFields(boolean keyField) {
		for (BeanField field : fields)
			field.setKeyField(keyField);
	}

	/**
	 * An unknown field is left as it is.
	 */
	public void setCalField(String fieldName, boolean calField) {
		BeanField field = field(fieldName);
		if (field != null)
			field.setCalField(calField);
	}

	/**
	 * Writes the schema as <fields><field name=".." label=".." type=".." .../></fields>.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder("<fields>");
		for (BeanField field : fields) {
			// Name, label and default go through BeanUtility.preserveXML, while the numbers and
			// booleans are written as they are. The label attribute is written for every field,
			// since getLabel falls back to the name.
			buf.append("<field name=\"").append(BeanUtility.preserveXML(field.getName())).append("\"");
			buf.append(" label=\"").append(BeanUtility.preserveXML(field.getLabel())).append("\"");
			buf.append(" type=\"").append(field.getType()).append("\"");
			buf.append(" precision=\"").append(field.getPrecision()).append("\"");
			buf.append(" scale=\"").append(field.getScale()).append("\"");
			buf.append(" nullable=\"").append(field.isNullable()).append("\"");
			buf.append(" key=\"").append(field.isKeyField()).append("\"");
			buf.append(" cal=\"").append(field.isCalField()).append("\"");
			// With no default value the attribute is left out.
			if (field.getDefaultValue() != null)
				buf.append(" default=\"").append(BeanUtility.preserveXML(field.getDefaultValue())).append("\"");
			buf.append("/>");
		}
		buf.append("</fields>");
		return buf.toString();
	}

	public String toString() {
		// Object's identity text followed by the Vector's list of each field as name(type).
		return super.toString() + fields;
	}

	private BeanField field(int column) {
		// With 3 fields, column 3 gives elementAt(2), while column 0 or 4 gives null.
		if (column < 1 || column > fields.size())
			return null;
		return fields.elementAt(column - 1);
	}

	private BeanField field(String fieldName) {
		if (fieldName == null)
			return null;
		for (BeanField field : fields)
			if (field.isNamed(fieldName))
				return field;
		return null;
	}

	/**
	 * Turns the null of a bad index into the SQLException that ResultSetMetaData callers expect.
	 */
	private BeanField column(int column) throws SQLException {
		BeanField field = field(column);
		if (field == null)
			throw new SQLException("Invalid column index " + column);
		return field;
	}

	// java.sql.ResultSetMetaData

	public String getCatalogName(int column) throws SQLException {
		// The index is only checked here; a bean schema has no catalog, so the result is an empty
		// string.
		column(column);
		return "";
	}

	public String getColumnClassName(int column) throws SQLException {
		// Only JAVA_OBJECT, a nested bean, is reported as java.lang.Object; every other type code
		// is reported as java.lang.String.
		return column(column).getType() == java.sql.Types.JAVA_OBJECT ? Object.class.getName() : String.class.getName();
	}

	public int getColumnCount() {
		return fields.size();
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		// The precision is used as the display size, so a field whose precision was never set
		// gives 0.
		return column(column).getPrecision();
	}

	public String getColumnLabel(int column) throws SQLException {
		return column(column).getLabel();
	}

	public String getColumnName(int column) throws SQLException {
		return column(column).getName();
	}

	public int getColumnType(int column) throws SQLException {
		return column(column).getType();
	}

	public String getColumnTypeName(int column) throws SQLException {
		try {
			// For example VARCHAR (12) gives "VARCHAR". JDBCType.valueOf throws
			// IllegalArgumentException for a code it does not know, which becomes an empty name.
			return JDBCType.valueOf(column(column).getType()).getName();
		} catch (IllegalArgumentException ex) {
			return "";
		}
	}

	public int getPrecision(int column) throws SQLException {
		return column(column).getPrecision();
	}

	public int getScale(int column) throws SQLException {
		return column(column).getScale();
	}

	public String getSchemaName(int column) throws SQLException {
		column(column);
		return "";
	}

	public String getTableName(int column) throws SQLException {
		column(column);
		return "";
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		column(column);
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		column(column);
		return false;
	}

	public boolean isCurrency(int column) throws SQLException {
		column(column);
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		// The writable, read-only and searchable answers all follow the calculated flag: a
		// calculated field is read-only, not writable and not searchable.
		return !column(column).isCalField();
	}

	public int isNullable(int column) throws SQLException {
		// Gives columnNullable or columnNoNulls and never columnNullableUnknown.
		return column(column).isNullable() ? columnNullable : columnNoNulls;
	}

	public boolean isReadOnly(int column) throws SQLException {
		return column(column).isCalField();
	}

	public boolean isSearchable(int column) throws SQLException {
		return !column(column).isCalField();
	}

	public boolean isSigned(int column) throws SQLException {
		column(column);
		// Every valid column is reported as signed, whatever its type.
		return true;
	}

	public boolean isWritable(int column) throws SQLException {
		return !column(column).isCalField();
	}

	public boolean isWrapperFor(Class<?> iface) {
		// True for any class or interface this object is an instance of; null gives false.
		return iface != null && iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (isWrapperFor(iface))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface);
	}
}
