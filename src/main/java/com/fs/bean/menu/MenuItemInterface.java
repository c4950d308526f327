/*
 * Declares how a menu item is seen: its program name, group, role, parameters and permits, and
 * links to its parent, child items and next and previous items. It can also render itself at a
 * given level as list items through a composer, as lists, as XML, or to a writer.
 */
package com.fs.bean.menu;

import com.fs.bean.gener.ComposeInterface;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Vector;

/**
 * menu item of a menu tree, as the tree and its users see it.
 * 
 */
public interface MenuItemInterface {

	public String getGroup();

	public String getItemname();

	public Vector getItems();

	public MenuItemInterface getNext();

	public String getParameters();

	public MenuItemInterface getParent();

	public Map getPermits();

	public String getRole();

	public boolean isLeap();

	public void setNext(MenuItemInterface item);

	public void setParent(MenuItemInterface parent);

	public void setPrevious(MenuItemInterface item);

	public String toListItems(int level, ComposeInterface composer);

	public String toLists(int level);

	public String toXML(int level);

	public void transform(Writer out, int level) throws IOException;

}
