package com.fs.bean.util;

// PLACEHOLDER: to be filled with the members its callers use.
public class ScriptParser {
}
