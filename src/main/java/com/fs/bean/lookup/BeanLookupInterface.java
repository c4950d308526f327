package com.fs.bean.lookup;

// PLACEHOLDER: to be filled with the members its callers use.
public interface BeanLookupInterface {
}
