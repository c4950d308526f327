package com.fs.bean.ctrl;

/**
 * Turns a data bean member into the text handed back to the schema bean.
 */
public interface BeanFilterListener {

	public String filterBean(BeanEvent event);

}
