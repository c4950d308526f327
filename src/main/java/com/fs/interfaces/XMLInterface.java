/*
 * An object whose content can be read and set as XML text.
 */
package com.fs.interfaces;

public interface XMLInterface {

    public String getXml();

    public void setXml(String xml);

}
