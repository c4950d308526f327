/*
 * Tests the error-message lookup against a temporary XML file that the error.config system
 * property names. The file is written once before all tests and rewritten by one test. main prints
 * the text for a known code (e001 finds E001 here) or a not-found line for an unknown code, and
 * getError fills {0} from an argument array. The tests share one file, so after the reload test's
 * rewrite, later lookups see the new text.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ErrorConfigTest {

	private static File file;

	private static void write(String text) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		// Each write replaces the whole file, and reload="true" on the root is what the reload
		// test relies on.
		fos.write(("<errors reload=\"true\"><error code=\"E001\">" + text + "</error></errors>").getBytes("UTF-8"));
		fos.close();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		file = File.createTempFile("error_config", ".xml");
		file.deleteOnExit();
		write("Record {0} not found");
		// The property is set only after the file has content, and before any lookup reads it.
		System.setProperty("error.config", file.getPath());
	}

	@Test
	public void mainLooksUpACode() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ErrorConfig.main(new String[] { "e001" });
			ErrorConfig.main(new String[] { "X9" });
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("Record {0} not found"));
		assertTrue(s, s.contains("[X9] Error code not found"));
		assertEquals("Record 7 not found", ErrorConfig.getError("E001", null, new String[] { "7" }));
	}

	/** reload="true" reads the file again on each lookup */
	@Test
	public void reloadFlagRereadsTheFile() throws Exception {
		// This first lookup loads the file, so the next read after the rewrite shows a reread and
		// not a first load.
		ErrorConfig.getError("E001");
		write("Changed");
		assertEquals("Changed", ErrorConfig.getError("E001"));
	}
}
