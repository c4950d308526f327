package com.fs.dev.misc;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * An Authenticator that answers every request (e.g. a proxy's) with one user and password.
 */
public class SimpleAuthenticator extends Authenticator {

    private String                username   = null;
    private String                password   = null;

    public SimpleAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
    }

}
