package com.fs.bean.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLBeanInterface {

	public String toXML();

}
