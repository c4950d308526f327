package com.fs.bean.gener;

/**
 * A composer that is also told once an element is made up in full, so it can append to the
 * event's buffer after the element is closed.
 */
public interface MakeupInterface extends ComposeInterface {

	public void afterMakeup(ComposeEvent event);

}
