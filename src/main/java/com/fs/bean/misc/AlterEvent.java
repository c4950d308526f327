package com.fs.bean.misc;

/**
 * Asks an AlterKeyInterface for the name a key takes under a dialect. The key may be null.
 */
public class AlterEvent {
	private String key = null;

	private String dialect = null;

	public AlterEvent(String key, String dialect) {
		this.key = key;
		this.dialect = dialect;
	}

	public String getDialect() {
		return dialect;
	}

	public String getKey() {
		return key;
	}
}
