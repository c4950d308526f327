package com.jspsmart.upload;

// PLACEHOLDER: to be filled with the members its callers use.
public class SmartUpload {
}
