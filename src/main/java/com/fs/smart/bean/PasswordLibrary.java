package com.fs.smart.bean;

// PLACEHOLDER: to be filled with the members its callers use.
public class PasswordLibrary {
}
