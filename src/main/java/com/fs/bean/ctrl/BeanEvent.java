package com.fs.bean.ctrl;

// PLACEHOLDER: to be filled with the members its callers use.
public class BeanEvent {
}
