package com.fs.dev.misc;

// PLACEHOLDER: to be filled with the members its callers use.
public class SimpleAuthenticator {
}
