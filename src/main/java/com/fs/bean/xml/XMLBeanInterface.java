package com.fs.bean.xml;

// PLACEHOLDER: to be filled with the members its callers use.
public interface XMLBeanInterface {
}
