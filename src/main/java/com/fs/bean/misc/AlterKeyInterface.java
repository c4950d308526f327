package com.fs.bean.misc;

/**
 * Maps a field key to the column name it has under the event's dialect.
 */
public interface AlterKeyInterface {
	public String alterKey(AlterEvent event);
}
