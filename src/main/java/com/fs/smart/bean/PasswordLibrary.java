package com.fs.smart.bean;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Password encryption is one way: the SHA-256 digest of the password's UTF-8 bytes as lower-case
 * hex. A stored password is checked by encrypting the one typed and comparing; nothing decrypts it.
 */
public class PasswordLibrary {

    public String encrypt(String password) throws Exception {
        return DigestUtils.sha256Hex(password);
    }

}
