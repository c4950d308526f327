package com.fs.bean.gener;

import java.io.Serializable;

/**
 * One field of a bean schema. The label, when it is set and differs from the name, is the name
 * the field goes by in requests, XML and SQL parameters.
 */
public class BeanField implements BeanFieldInterface, Serializable, Cloneable {
	private String name = null;
	private String label = null;
	private int type = java.sql.Types.VARCHAR;
	private int precision = 0;
	private int scale = 0;
	private boolean nullable = true;
	private boolean keyField = false;
	private boolean calField = false;
	private String defaultValue = null;

	public BeanField(String name) {
		super();
		this.name = name;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @return the label, or the name when no label is set.
	 */
	public String getLabel() {
		return (label == null) ? name : label;
	}

	public String getName() {
		return name;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getType() {
		return type;
	}

	public boolean isCalField() {
		return calField;
	}

	public boolean isKeyField() {
		return keyField;
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * True when the name or the label is the given name, ignoring case.
	 */
	public boolean isNamed(String fieldName) {
		return fieldName != null && (fieldName.equalsIgnoreCase(name) || fieldName.equalsIgnoreCase(label));
	}

	public void setCalField(boolean calField) {
		this.calField = calField;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setKeyField(boolean keyField) {
		this.keyField = keyField;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		return new StringBuilder().append(name).append("(").append(type).append(")").toString();
	}
}
