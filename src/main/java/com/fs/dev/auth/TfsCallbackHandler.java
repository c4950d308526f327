package com.fs.dev.auth;

// PLACEHOLDER: to be filled with the members its callers use.
public class TfsCallbackHandler {
}
