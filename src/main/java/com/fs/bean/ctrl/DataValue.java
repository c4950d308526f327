package com.fs.bean.ctrl;

import java.io.Serializable;

/**
 * The value of one data bean field: a String, a boxed number, a java.sql date or time, or a nested
 * data bean.
 */
public class DataValue implements Cloneable, Serializable {
	private Object value = null;

	public DataValue() {
		super();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the value's text, or an empty string for no value.
	 */
	public String toString() {
		return (value == null) ? "" : value.toString();
	}
}
