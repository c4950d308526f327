/*
 * Carries an optional source object, a variable name and a class. VariableAdapter.parseVariable
 * uses the name and class as keys into its maps when the source is null. toString lists all three
 * after the default identity string.
 */
package com.fs.bean.gener;

import java.io.Serializable;

public class VariableEvent implements Serializable {
	private Object source = null;
	private String factor = null;
	private Class clazz = null;

	public VariableEvent(Object source, String factor, Class clazz) {
		super();
		this.source = source;
		this.factor = factor;
		this.clazz = clazz;
	}

	public String getFactor() {
		return factor;
	}

	public Object getSource() {
		return source;
	}
	
	public Class getTransformer() {
		return clazz;
	}
	
	public String toString() {
		return new StringBuffer().append(super.toString()).append("{").append(this.factor)
			.append(",").append(this.source).append(",").append(this.clazz).append("}").toString();
	}
}
