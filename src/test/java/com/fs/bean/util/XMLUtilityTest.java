/*
 * Checks the map-to-XML writer. main's demo output must start with an empty data element. Numbers
 * must carry xtype="number", and dates xtype="udate" written as two digits, two digits and four
 * digits. parseXML must wrap a map under the given root element and escape markup characters in
 * values.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class XMLUtilityTest {

	@Test
	public void mainWritesMapsAndCollections() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			XMLUtility.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.startsWith("<data></data>"));
		assertTrue(s, s.contains("<TOS xtype=\"number\">300</TOS>"));
		// Either child may come first, so the check accepts either order.
		assertTrue(s, s.contains("<RENT><BBL xtype=\"number\">3000</BBL>") || s.contains("<RENT><SCB"));
		assertTrue(s, s.contains("<GS><GOLD xtype=\"number\">58900</GOLD>") || s.contains("<GS><SPOT"));
		assertTrue(s, s.matches("(?s).*<effdate xtype=\"udate\">\\d\\d/\\d\\d/\\d{4}</effdate>.*"));
	}

	@Test
	public void valuesAreEscaped() {
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("name", "R&D <1>");
		// &, < and > are each replaced by their entity.
		assertEquals("<d><name>R&amp;D &lt;1&gt;</name></d>", XMLUtility.parseXML(map, "d"));
	}
}
