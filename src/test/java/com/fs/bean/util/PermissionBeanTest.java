/*
 * Checks PermissionBean's XML form. main's output is split at its separator line into two dumps
 * that must hold the same lines, in any order. loadXML must read the program and the permit flags
 * from a hand-written document.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class PermissionBeanTest {

	/** main writes the bean as XML, reads it back into a new bean and writes that again */
	@Test
	public void xmlRoundTrip() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			PermissionBean.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] parts = buf.toString("UTF-8").split("===================");
		assertEquals(2, parts.length);
		// The & between parameters is escaped as &amp; inside the element.
		assertTrue(parts[0], parts[0].contains("<parameters>date=20120815&amp;time=10:10:10</parameters>"));
		// \R matches any line break, so platform line endings don't matter.
		String[] a = parts[0].trim().split("\\R");
		String[] b = parts[1].trim().split("\\R");
		// Sorting both sides makes the comparison ignore the order of the elements.
		Arrays.sort(a);
		Arrays.sort(b);
		assertEquals(Arrays.asList(a), Arrays.asList(b));

		PermissionBean p = new PermissionBean();
		p.loadXML("<permission><program>p1</program><permits><delete>no</delete></permits></permission>");
		assertEquals("p1", p.getProgram());
		// A delete value of no reads as refused, and insert, which is absent, is allowed.
		assertTrue(!p.canDelete() && p.canInsert());
	}
}
