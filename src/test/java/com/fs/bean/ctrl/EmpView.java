package com.fs.bean.ctrl;

/**
 * EmpTable whose SQL the tests override in query_config.xml and EmpView.xml.
 */
public class EmpView extends EmpTable {
}
