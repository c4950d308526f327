package com.fs.bean.gener;

// PLACEHOLDER: to be filled with the members its callers use.
public class BeanMapping {
}
