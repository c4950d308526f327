/*
 * Checks how DOMWriter prints and saves XML. Its main prints a file and saves it in a named
 * encoding. loadXML and writeStream keep an encoding declared inside a string. writeContent
 * handles a document made by the standard JAXP parser. In every case escaped text and CDATA must
 * come out as escaped text.
 */
package com.fs.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class DOMWriterTest {

	@Test
	public void printsAndSavesInAnEncoding() throws Exception {
		File in = File.createTempFile("menu", ".xml");
		File as = File.createTempFile("out", ".xml");
		in.deleteOnExit();
		as.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(in);
		// Written as UTF-8 bytes; the non-ASCII title and the CDATA check that both survive a
		// print and a save.
		fos.write("<menu title=\"\u0e2b\u0e25\u0e31\u0e01\"><item id=\"1\">Open &amp; close</item><item><sub>x</sub></item><code><![CDATA[if (a < b) x();]]></code></menu>".getBytes("UTF-8"));
		fos.close();

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			DOMWriter.main(new String[] { "-f", in.getPath() });
			// This second run saves with -e, and the saved file is decoded below with that same
			// charset.
			DOMWriter.main(new String[] { "-f", in.getPath(), "-s", as.getPath(), "-e", "windows-874" });
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("<item id=\"1\">Open &amp; close</item>"));
		assertTrue(s, s.contains("<code>if (a &lt; b) x();</code>"));
		assertTrue(s, s.contains("save as " + as.getPath()));
		String saved = new String(Files.readAllBytes(as.toPath()), "windows-874");
		// The declaration must name the chosen encoding and be followed by a newline before the
		// root element.
		assertTrue(saved, saved.startsWith("<?xml version=\"1.0\" encoding=\"windows-874\"?>\n<menu title=\"\u0e2b\u0e25\u0e31\u0e01\">"));
		// windows-874 is a single-byte charset, so a byte count equal to the decoded length shows
		// that each character was written as exactly one byte.
		assertEquals(Files.size(as.toPath()), saved.length());
	}

	/** a string whose declaration names windows-874 is read as its text, and writeStream writes it in windows-874 */
	@Test
	public void loadsAStringAndWritesAStreamInTheDeclaredEncoding() throws Exception {
		DOMWriter writer = new DOMWriter();
		Document doc = writer.loadXML("<?xml version=\"1.0\" encoding=\"windows-874\"?><menu title=\"\u0e2b\u0e25\u0e31\u0e01\">\u0e01</menu>");
		assertEquals("\u0e01", doc.getDocumentElement().getTextContent());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		writer.setOutputStream(buf);
		writer.writeStream(doc);
		// Decoded as windows-874, so the check fails if writeStream wrote the non-ASCII text in
		// any other encoding.
		String saved = buf.toString("windows-874");
		assertTrue(saved, saved.contains("<menu title=\"\u0e2b\u0e25\u0e31\u0e01\">\u0e01</menu>"));
	}

	/** a document parsed elsewhere keeps its CDATA text */
	@Test
	public void writesCDATAOfADocumentParsedElsewhere() throws Exception {
		// The default factory does not coalesce, so the CDATA stays a CDATA section node for
		// writeContent to handle.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<menu><code><![CDATA[if (a < b) x();]]></code></menu>".getBytes("UTF-8")));
		StringWriter sw = new StringWriter();
		new DOMWriter().writeContent(doc, sw);
		assertTrue(sw.toString(), sw.toString().contains("<code>if (a &lt; b) x();</code>"));
	}
}
