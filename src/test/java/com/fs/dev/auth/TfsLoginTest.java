/*
 * Runs TfsLogin's main against a JAAS KeyStore login that is set up once per class. keystore()
 * builds a JKS keystore with keytool and points the JVM's login configuration at it. login() feeds
 * the prompted answers through a swapped standard input and captures standard output. Each test
 * then checks the captured text, one for a granted login and one for a refused one.
 */
package com.fs.dev.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TfsLoginTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** a JKS keystore (store password storepw, key jdoe with password userpw1) behind KeyStoreLoginModule */
	@BeforeClass
	public static void keystore() throws Exception {
		File ks = new File(tmp.getRoot(), "users.jks");
		// Uses the keytool of the running JVM, so no tool on the path is needed; the alias,
		// passwords and distinguished name here are the ones the tests answer and look for.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
				"-storetype", "JKS", "-storepass", "storepw", "-keypass", "userpw1", "-alias", "jdoe", "-keyalg", "EC",
				"-dname", "CN=John Doe, O=Test").inheritIO().start();
		// A non-zero exit means no keystore was made, and every later login would then fail for
		// that reason instead of the one under test.
		assertEquals(0, p.waitFor());
		File conf = tmp.newFile("jaas.conf");
		Files.write(conf.toPath(), ("KeyStore {\n com.sun.security.auth.module.KeyStoreLoginModule required keyStoreURL=\""
				+ ks.toURI() + "\" keyStoreType=\"JKS\";\n};\n").getBytes("UTF-8"));
		// Set after the file is written and before any test runs, because JAAS finds the KeyStore
		// entry through this property.
		System.setProperty("java.security.auth.login.config", conf.getPath());
	}

	/** runs TfsLogin with the context name, answering alias, store password and key password on standard input */
	private static String login(String answers) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		InputStream in = System.in;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(answers.getBytes("UTF-8")));
		try {
			TfsLogin.main(new String[] { "KeyStore" });
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void logsInAndPrintsPrincipals() throws Exception {
		String s = login("jdoe\nstorepw\nuserpw1\n");
		assertTrue(s, s.contains("Authenticated user has the following Principals:\n\tCN=John Doe, O=Test"));
		assertTrue(s, s.contains("Privileged action runs as [CN=John Doe, O=Test]"));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		String s = login("jdoe\nstorepw\nwrong\n");
		assertTrue(s, s.contains("Authentication Failed"));
		assertFalse(s, s.contains("Principals"));
	}
}
