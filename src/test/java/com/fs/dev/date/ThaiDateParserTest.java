/*
 * Checks that ThaiDateParser's main reads the same day from a Buddhist-era year, from a Christian
 * year and from a spelled-out month, by capturing what it prints.
 */
package com.fs.dev.date;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ThaiDateParserTest {

	private static String run(String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ThaiDateParser.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/** a Buddhist-era year (Y) and a Christian year (y) give the same day, at its midnight */
	@Test
	public void parsesBuddhistAndChristianYears() throws Exception {
		String be = run("25/12/2567", "dd/MM/YYYY");
		String ce = run("25/12/2024", "dd/MM/yyyy");
		String th = run("25 \u0e18\u0e31\u0e19\u0e27\u0e32\u0e04\u0e21 2567", "dd mmmm YYYY");
		for (String s : new String[] { be, ce, th }) {
			// Date.toString puts the time zone between the time and the year, so the check matches
			// the start and the trailing year separately and skips the zone.
			assertTrue(s, s.contains("parse date = Wed Dec 25 00:00:00 ") && s.trim().endsWith("2024"));
		}
	}
}
