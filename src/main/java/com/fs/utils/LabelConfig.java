package com.fs.utils;

// PLACEHOLDER: to be filled with the members its callers use.
public class LabelConfig {
}
