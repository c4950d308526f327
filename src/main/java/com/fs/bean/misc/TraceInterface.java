package com.fs.bean.misc;

/**
 * A source that names itself in Trace lines.
 */
public interface TraceInterface {
	public String getInfo();
}
