package com.fs.bean.xml;

/**
 * A bean that writes its data as XML.
 */
public interface DOMBeanInterface extends XMLBeanInterface {

	public String toXMLData();

}
