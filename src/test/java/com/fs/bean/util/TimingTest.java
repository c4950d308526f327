/*
 * Runs Timing's command line on a fixed span, with extra flags appended, and captures what it
 * prints. The span runs from 2024-01-01 08:00:00.000 to 2024-01-31 17:30, and month arguments
 * count from zero. A second test checks serializeTo with and without a day separator.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TimingTest {

	private static String run(String... flags) throws Exception {
		String[] span = { "-y1", "2024", "-m1", "0", "-d1", "1", "-hh1", "8", "-mm1", "0", "-ss1", "0", "-ms1", "0",
				"-y2", "2024", "-m2", "0", "-d2", "31", "-hh2", "17", "-mm2", "30" };
		// The span comes first and the flags follow it.
		String[] args = new String[span.length + flags.length];
		System.arraycopy(span, 0, args, 0, span.length);
		System.arraycopy(flags, 0, args, span.length, flags.length);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			Timing.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/** 2024-01-01 08:00 to 2024-01-31 17:30: 30 days, 22 of them working, 23 working dates */
	@Test
	public void spanWorkingTimeAndWorkingDays() throws Exception {
		String s = run();
		// From 1 January 08:00 to 31 January 17:30 is 30 days and 9 hours 30 minutes.
		assertTrue(s, s.contains("differ time = 30, 9:30:0"));
		s = run("-wk");
		// With -wk, only working days count, so 22 of the 30 days remain.
		assertTrue(s, s.contains("working time = 22, 9:30:0 @8"));
		s = run("-wk", "-wkd");
		assertTrue(s, s.contains("working days = 23"));
	}

	/** without a day separator the day count is left out */
	@Test
	public void serializeToWithoutDays() {
		// Shown below as 2 days and 05:03:12.
		Timing t = new Timing(2, 5, 3, 12, 0);
		// A null day separator drops the day count, and the hours are padded to two digits.
		assertEquals("05h03m12s", t.serializeTo(null, "h", "m", "s"));
		assertEquals("2 05:03:12", t.serializeTo(" ", ":", ":", ""));
	}
}
