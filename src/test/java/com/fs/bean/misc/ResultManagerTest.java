package com.fs.bean.misc;

import static org.junit.Assert.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ResultManagerTest {

	/** a RecordList registered under a key is read back as XML rows in schema order */
	@Test
	public void recordListAsXml() {
		Map row = new LinkedHashMap();
		row.put("name", "Ann");
		row.put("id", "1");
		RecordList list = new RecordList(new String[] { "ID", "NAME" });
		list.add(row);
		ResultManager.put("emp", list);
		assertEquals("<row>\n<id>1</id><name>Ann</name></row>\n", ResultManager.get("EMP"));
		assertSame(list, ResultManager.getObject("Emp"));
	}
}
