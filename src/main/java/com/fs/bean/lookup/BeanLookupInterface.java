package com.fs.bean.lookup;

/**
 * Marks a lookup bean: its transports are not tracked and read uncommitted data.
 */
public interface BeanLookupInterface {
}
