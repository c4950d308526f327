package com.fs.bean.misc;

// PLACEHOLDER: to be filled with the members its callers use.
public class FilterStatement {
}
