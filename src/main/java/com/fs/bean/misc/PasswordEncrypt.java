/*
 * Hands the plain password to a new PasswordLibrary on every call and returns its encrypted text;
 * fetchVersion appends this class's revision to the inherited version text.
 */
package com.fs.bean.misc;

import com.fs.dev.version.VersionAdapter;
import com.fs.smart.bean.PasswordLibrary;

import java.io.Serializable;

public class PasswordEncrypt extends VersionAdapter implements Serializable {
    public String encrypt(String password) throws Exception {
        PasswordLibrary lib = new PasswordLibrary();
        return lib.encrypt(password);
    }
    public String fetchVersion() {
        return super.fetchVersion() + PasswordEncrypt.class + "=$Revision: 1.3 $\n";
    }
}
