package com.fs.bean.util;

import java.util.Map;

/**
 * Puts variable values into a text: each ${name} is replaced by the value of name in the map
 * (looked up as written, then lower-cased). A variable not in the map stays as written.
 */
public class ScriptParser {
	public static Object translateVariables(String text, Map vars) {
		if (text == null || vars == null) return text;
		StringBuilder buf = new StringBuilder();
		int start = 0, open;
		while ((open = text.indexOf("${", start)) >= 0) {
			int close = text.indexOf('}', open + 2);
			if (close < 0) break;
			String name = text.substring(open + 2, close).trim();
			String key = vars.containsKey(name) ? name : name.toLowerCase();
			buf.append(text, start, open);
			if (vars.containsKey(key)) buf.append(vars.get(key));
			else buf.append(text, open, close + 1);
			start = close + 1;
		}
		return buf.append(text.substring(start)).toString();
	}
}
