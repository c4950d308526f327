package com.fs.dev.exim;

// PLACEHOLDER: to be filled with the members its callers use.
public class ExportExpress {
}
