/*
 * Resolves a VariableEvent by substituting a stored object when the event has no source. It checks
 * a variable map keyed by name first, then a transformer map keyed by class; the apply methods
 * create both maps lazily. A non-null source is returned untouched. factor is only stored and
 * returned, never used when resolving.
 */
package com.fs.bean.gener;

import java.util.HashMap;
import java.util.Map;

public class VariableAdapter implements VariableInterface {
	private Map<String, Object> applyer = null;
	private Map<Class, Object> transformer = null;
	private String factor = null;

	public VariableAdapter() {
	}

	public VariableAdapter(Map<String, Object> map) {
		this.applyer = map;
	}

	public VariableAdapter(String factor) {
		this.factor = factor;
	}

	public void applyTransformer(Class clazz, Object value) {
		if (transformer == null)
			transformer = new HashMap<Class, Object>();
		if (clazz != null) {
			transformer.remove(clazz);
			transformer.put(clazz, value);
		}
	}

	public void applyTransformer(Map<Class, Object> transform) {
		if (transform == null)
			return;
		if (transformer == null)
			transformer = new HashMap<Class, Object>();
		transformer.putAll(transform);
	}

	public void applyVariable(Map<String, Object> map) {
		if (map == null)
			return;
		if (applyer == null)
			applyer = new HashMap<String, Object>();
		applyer.putAll(map);
	}

	public void applyVariable(String factor, Object source) {
		if (applyer == null)
			applyer = new HashMap<String, Object>();
		// The map is created even for a null factor, though nothing is stored then.
		if (factor != null) {
			applyer.remove(factor);
			applyer.put(factor, source);
		}
	}

	public void clearTransformers() {
		if (transformer == null)
			return;
		transformer.clear();
	}

	public void clearVariables() {
		if (applyer == null)
			return;
		applyer.clear();
	}

	public String getFactor() {
		return factor;
	}

	public Object parseVariable(VariableEvent event) {
		if (event != null) {
			/**
			 * <pre>
			 * Fetch the mapped variable if and only if the source is 
			 * null.
			 * </pre>
			 */
			if (event.getSource() == null) {
				if (this.applyer != null) {
					Object value = this.applyer.get(event.getFactor());
					// containsKey, not a null check, lets a variable mapped to null win. After
					// applyVariable("x", null), an event with no source and factor "x" yields null
					// without reaching the transformer map.
					if (this.applyer.containsKey(event.getFactor()))
						return value;
				}
				if (this.transformer != null) {
					Object value = this.transformer.get(event.getTransformer());
					if (this.transformer.containsKey(event.getTransformer()))
						return value;
				}
			}
			// Reached with a null source only when neither map has a matching entry, so the result
			// is null then.
			return event.getSource();
		}
		return null;
	}

	public void removeTrasformer(Class clazz) {
		if (transformer == null)
			return;
		if (clazz != null)
			transformer.remove(clazz);
	}

	public void removeVariable(String factor) {
		if (applyer == null)
			return;
		if (factor != null)
			applyer.remove(factor);
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}

}
