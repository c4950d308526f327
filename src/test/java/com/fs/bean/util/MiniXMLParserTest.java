package com.fs.bean.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MiniXMLParserTest {

	/** an element's text by tag, then an attribute when no element has the name */
	@Test
	public void mainFindsTagAndAttribute() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			MiniXMLParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("value=sample") && s.contains("name=demo"));
	}
}
