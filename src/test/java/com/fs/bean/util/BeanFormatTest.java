/*
 * Checks the amount-in-words formatter. Running main on 12.29 must print three expected
 * renderings: a native-digit form, the native wording and the English wording. The output is
 * caught by swapping System.out for a UTF-8 buffer and putting it back in finally. Direct calls
 * then pin English teens and tens in formatInterDecimal, and an amount below one baht in
 * formatNativeWording.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BeanFormatTest {

	@Test
	public void mainWordsAnAmount() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush is on and the charset is UTF-8, so the buffer holds all of the non-ASCII
		// output and decodes with the same charset below.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			BeanFormat.main(new String[] { "12.29" });
		} finally {
			// Restoring in finally keeps a failing main from leaving later tests writing into this
			// buffer.
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("\u0e51\u0e52.\u0e52\u0e59\u0e50\u0e50\u0e50\u0e50"));
		// สิบสองบาทยี่สิบเก้าสตางค์
		assertTrue(s, s.contains("\u0e2a\u0e34\u0e1a\u0e2a\u0e2d\u0e07\u0e1a\u0e32\u0e17"
				+ "\u0e22\u0e35\u0e48\u0e2a\u0e34\u0e1a\u0e40\u0e01\u0e49\u0e32\u0e2a\u0e15\u0e32\u0e07\u0e04\u0e4c"));
		assertTrue(s, s.contains("inter = TWELVE BAHT AND TWENTY NINE STANG"));
	}

	/** a teen is one word, with no repeated ones digit */
	@Test
	public void englishTeens() {
		BeanFormat f = new BeanFormat();
		// A whole amount ends in BAHT ONLY and has no satang part.
		assertEquals("FIFTEEN BAHT ONLY", f.formatInterDecimal(15));
		assertEquals("ONE HUNDRED AND ELEVEN BAHT AND NINETEEN STANG", f.formatInterDecimal(111.19));
		// The double 1.20 is stored just below 1.2, so this pins that the satang part comes out as
		// twenty and not nineteen.
		assertEquals("ONE BAHT AND TWENTY STANG", f.formatInterDecimal(1.20));
		assertEquals("SEVEN BAHT AND THIRTY STANG", f.formatInterDecimal(7.30));
		assertEquals("SEVEN BAHT AND NINETY NINE STANG", f.formatInterDecimal(7.99));
	}

	/** an amount under one baht has no baht word before its satang */
	@Test
	public void thaiAmountUnderOneBaht() {
		// ห้าสิบสตางค์
		assertEquals("\u0e2b\u0e49\u0e32\u0e2a\u0e34\u0e1a\u0e2a\u0e15\u0e32\u0e07\u0e04\u0e4c",
				new BeanFormat().formatNativeWording(0.50));
	}
}
