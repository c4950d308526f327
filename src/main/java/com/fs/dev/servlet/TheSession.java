package com.fs.dev.servlet;

// PLACEHOLDER: to be filled with the members its callers use.
public class TheSession {
}
