package com.fs.bean.menu;

// PLACEHOLDER: to be filled with the members its callers use.
public class MenuTree {
}
