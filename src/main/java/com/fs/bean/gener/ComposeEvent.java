/*
 * An EventObject that carries a position index and a leaf flag, which the shorter constructor sets
 * to false. It also holds a StringBuffer by reference, so text appended through getBuffer lands in
 * the creator's buffer.
 */
package com.fs.bean.gener;

import java.util.EventObject;

public class ComposeEvent extends EventObject {

	private StringBuffer buffer = null;
	private int index = 0;
	private boolean leaf = false;

	public ComposeEvent(Object source, int index, StringBuffer buffer) {
		this(source, index, false, buffer);
	}

	public ComposeEvent(Object source, int index, boolean leaf, StringBuffer buffer) {
		super(source);
		this.index = index;
		this.leaf = leaf;
		this.buffer = buffer;
	}
	
	public StringBuffer getBuffer() {
		return buffer;
	}

	public int getIndex() {
		return index;
	}
	
	public boolean isLeaf() {
		return leaf;
	}

}
