package com.fs.bean.ctrl;

import java.sql.Types;

/**
 * A data bean of table emp for the tests: its key is named in mixed case, each member maps to the
 * schema field of the same name.
 */
public class EmpTable extends BeanTable {

	public EmpTable() {
		super("emp");
		addSchema("empno", Types.VARCHAR);
		addSchema("ename", Types.VARCHAR);
		addSchema("salary", Types.DECIMAL);
		addSchema("hired", Types.DATE);
		addSchema("age", Types.INTEGER);
		setKeyField("EmpNo");
		for (String field : new String[] { "empno", "ename", "salary", "hired", "age" })
			map(field, field);
	}
}
