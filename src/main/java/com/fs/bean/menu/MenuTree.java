package com.fs.bean.menu;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * menu tree read from a menu XML document: the root element is the root item and its item
 * elements, at any depth, become its menu items. The tree also maps groups to roles and composes
 * the URL of a program.
 * <p>
 * Images and the URL pattern come from the global variables MENU_COLLAP_IMAGE,
 * MENU_EXPAND_IMAGE, MENU_IMAGE_PATH and MENU_QUALIFIER.
 */
public class MenuTree extends VersionAdapter implements Serializable {
	/**
	 * group name to role name, taken from the items that name both.
	 */
	private Map roles = new HashMap();

	/**
	 * URL pattern of a program: {0} is the itemname, {1} the parameters.
	 */
	private String qualifier = (String) GlobalVariable.getVariable("MENU_QUALIFIER");

	/**
	 * root item.
	 */
	private MenuItem root = null;

	/**
	 * constructor.
	 * 
	 * @param input
	 *            menu XML document
	 * @exception Exception
	 *                when the document can not be read
	 */
	public MenuTree(InputStream input) throws Exception {
		root = new MenuItem(this, new DOMReader().parseXML(input)
				.getDocumentElement());
	}

	/**
	 * get image of collapses.
	 */
	public static String getCollapImage() {
		return (String) GlobalVariable.getVariable("MENU_COLLAP_IMAGE");
	}

	/**
	 * get image of expand.
	 */
	public static String getExpandImage() {
		return (String) GlobalVariable.getVariable("MENU_EXPAND_IMAGE");
	}

	/**
	 * get image base path.
	 */
	public static String getImagePath() {
		return (String) GlobalVariable.getVariable("MENU_IMAGE_PATH");
	}

	/**
	 * compose URL of a program.
	 * <p>
	 * 
	 * @param itemname
	 *            program
	 * @param parameters
	 *            parameters, may be null
	 * @param qualifier
	 *            URL pattern
	 * @return URL, or the itemname itself when there is no pattern
	 */
	public String compose(String itemname, String parameters, String qualifier) {
		if (itemname == null)
			return null;

		return BeanUtility.replaceMessage(qualifier, new String[] { itemname,
				parameters }, itemname);
	}

	/**
	 * compose URL of an item.
	 * <p>
	 * 
	 * @param item
	 *            menu item
	 * @param parameters
	 *            parameters, may be null
	 * @param qualifier
	 *            URL pattern
	 * @return URL, or null when the item has no itemname or there is no pattern
	 */
	public String compose(MenuItem item, String parameters, String qualifier) {
		if (item.getItemname() == null || item.getItemname().trim().equals(""))
			return null;

		String url = compose(item.getItemname(), parameters, qualifier);

		return url.equals(item.getItemname()) ? null : url;
	}

	/**
	 * create menu item of an item element.
	 * <p>
	 * 
	 * @param element
	 *            item element
	 * @param group
	 *            group of the parent item
	 */
	public MenuItemInterface createMenuItem(Element element, String group) {
		return new MenuItem(this, element, group);
	}

	/**
	 * get version.
	 * <p>
	 */
	public String fetchVersion() {
		return super.fetchVersion() + MenuTree.class + "=$Revision$\n";
	}

	/**
	 * find program.
	 * <p>
	 * 
	 * @param itemname
	 *            program
	 * @return the first leaf item of the program, or null
	 */
	public MenuItemInterface findItem(String itemname) {
		return root.findItem(itemname);
	}

	/**
	 * take the role of an item that names its group and role, for the items of that group that
	 * name no role.
	 * <p>
	 * 
	 * @param item
	 *            item read
	 */
	public void furnish(MenuItem item) {
		if (item.getGroup() != null && item.getRole() != null)
			roles.put(item.getGroup(), item.getRole());
	}

	/**
	 * get URL pattern.
	 */
	public String getQualifier() {
		return qualifier;
	}

	/**
	 * get group to role names.
	 */
	public Map getRoles() {
		return roles;
	}

	/**
	 * get root item.
	 */
	public MenuItem getRoot() {
		return root;
	}
}
