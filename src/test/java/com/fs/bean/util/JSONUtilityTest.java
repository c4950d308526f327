/*
 * Checks the JSON writer. main's printed demo must start with an empty data object and must hold
 * nested maps and a list that begins with an empty map. parseJSON must wrap a map under the given
 * root key and escape quotes and newlines in values.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class JSONUtilityTest {

	@Test
	public void mainWritesMapsAndCollections() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			JSONUtility.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.startsWith("{\"data\":{}}"));
		assertTrue(s, s.contains("\"TOS\":\"300\""));
		assertTrue(s, s.contains("\"RENT\":{"));
		// List entries are separated by a comma followed by a newline.
		assertTrue(s, s.contains("\"root\":[{},\n{"));
		assertTrue(s, s.contains("{\"GS\":[{"));
	}

	@Test
	public void stringsAreEscaped() {
		// A TreeMap fixes key order for the exact-string comparison.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("a", "say \"hi\"\n");
		assertEquals("{\"d\":{\"a\":\"say \\\"hi\\\"\\n\"}}", JSONUtility.parseJSON(map, "d"));
	}
}
