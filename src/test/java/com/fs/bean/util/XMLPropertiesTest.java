/*
 * Runs XMLProperties' command line against props.xml from the test resources, with -f and the file
 * path first and the query flags after, and captures what it prints. The test walks the query
 * forms: a dotted key path, an attribute of an element, a list of repeated elements, child
 * elements as a map, and XPath-style node queries, singly and as a list.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class XMLPropertiesTest {

	private static String run(String... flags) throws Exception {
		// Going through toURI turns the resource URL into a file path, decoding escapes such as
		// %20.
		String file = new File(XMLPropertiesTest.class.getResource("/util/props.xml").toURI()).getPath();
		String[] args = new String[flags.length + 2];
		args[0] = "-f";
		args[1] = file;
		System.arraycopy(flags, 0, args, 2, flags.length);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			XMLProperties.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void queriesByPathAttributeListMapAndNode() throws Exception {
		String s = run("-key", "db.driver");
		assertTrue(s, s.contains("result is : org.h2.Driver"));
		s = run("-key", "db", "-attr", "url");
		assertTrue(s, s.contains("attribute is : jdbc:h2:mem:x"));
		s = run("-key", "hosts.host", "-list");
		// Each list line ends with the platform line separator, so the expected \n is swapped for
		// it.
		assertTrue(s, s.contains("list result is : \nalpha\nbeta\n".replace("\n", System.lineSeparator())));
		s = run("-key", "db", "-list", "-map");
		assertTrue(s, s.contains("java.util.Map is : {driver=org.h2.Driver, user=sa}"));
		s = run("-key", "/config/db/user", "-node");
		assertTrue(s, s.contains("result node is : sa"));
		// //host matches host elements at any depth, so both hosts are printed.
		s = run("-key", "//host", "-node", "-list");
		assertTrue(s, s.contains("host=alpha") && s.contains("host=beta"));
	}
}
