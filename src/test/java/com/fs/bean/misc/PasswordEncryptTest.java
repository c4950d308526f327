package com.fs.bean.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordEncryptTest {

	/** one-way: the SHA-256 hex of the password */
	@Test
	public void encryptsToDigest() throws Exception {
		assertEquals("2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b", new PasswordEncrypt().encrypt("secret"));
	}
}
