/*
 * Declares two hooks, beginElement and afterElement, each taking a ComposeEvent and returning a
 * string.
 */
package com.fs.bean.gener;

public interface ComposeInterface {

	public String afterElement(ComposeEvent event);
	
	public String beginElement(ComposeEvent event);
	
}
