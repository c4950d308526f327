package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

	/** each call goes on after the tag it found, so a loop until null ends */
	@Test
	public void nextTagResumesAfterSelfClosingTag() {
		MiniXMLParser p = new MiniXMLParser();
		String xml = "<list><item/><item/></list>";
		assertEquals("<item/>", p.parseNextTag(xml, "item", true));
		assertEquals("", p.parseNextTag(xml, "item"));
		assertNull(p.parseNextTag(xml, "item"));
	}
}
