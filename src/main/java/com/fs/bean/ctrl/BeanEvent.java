package com.fs.bean.ctrl;

import java.util.EventObject;

/**
 * Carries a data bean member (the source) and its field name to a BeanFilterListener.
 */
public class BeanEvent extends EventObject {
	private String id = null;

	public BeanEvent(Object source, String id) {
		super(source);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
