package com.fs.bean.ctrl;

/**
 * Marks a bean whose fields are read back as typed results (getString, getInt, getDate, ...).
 */
public interface BeanResultInterface {
}
