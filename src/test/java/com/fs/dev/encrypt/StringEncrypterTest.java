/*
 * Drives StringEncrypter's main as a command line and captures its printed result. It checks that
 * encrypting then decrypting gives the input back, with the default settings, with a DESede key
 * and in hex form.
 */
package com.fs.dev.encrypt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StringEncrypterTest {

	/** the text between the brackets of "source => [result]" */
	private static String run(String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			StringEncrypter.main(args);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8").trim();
		// Takes the text after the last '[' up to the final character, so the printed line must
		// end with ']'.
		return s.substring(s.lastIndexOf('[') + 1, s.length() - 1);
	}

	@Test
	public void encryptsAndDecryptsFromTheCommandLine() throws Exception {
		String thai = "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35";
		assertEquals(thai, run("-d", run("-e", thai)));
		String key = "0123456789abcdefghijklmnop";
		String cipher = run("-e", "secret", "-a", "DESede", "-k", key);
		assertEquals("secret", run("-d", cipher, "-a", "DESede", "-k", key));
		assertEquals("68656c6c6f", run("-e", "hello", "-hex"));
		assertEquals("hello", run("-d", "68656c6c6f", "-hex"));
	}
}
