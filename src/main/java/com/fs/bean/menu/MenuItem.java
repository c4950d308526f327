package com.fs.bean.menu;

import com.fs.bean.gener.ComposeEvent;
import com.fs.bean.gener.ComposeInterface;
import com.fs.bean.gener.MakeupInterface;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * menu item of a menu tree.
 * 
 */
public class MenuItem extends VersionAdapter implements MenuItemInterface,
		Cloneable, Serializable {
	/**
	 * line separator
	 */
	public static String LF = System.getProperty("line.separator");

	/**
	 * description.
	 */
	private String description = null;

	/**
	 * <code>itemname</code> nick name of menu item,
	 */
	private String itemname = null;

	/**
	 * is it has permission of insert.
	 */
	private boolean canInsert = true;

	/**
	 * is it has permission of update.
	 */
	private boolean canUpdate = true;

	/**
	 * is it has permission of delete.
	 */
	private boolean canDelete = true;

	/**
	 * is it has permission of retrieve.
	 */
	private boolean canRetrieve = true;

	/**
	 * is it has permission of all permit.
	 */
	private boolean canAlls = true;

	/**
	 * all childs.
	 */
	private Vector itemlist = null;

	/**
	 * parent item.
	 */
	private MenuItemInterface parentItem = null;

	/**
	 * <code>id</code> primary key, also is unique.
	 */
	private String id = null;

	/**
	 * is it expanded by default. true expands, false collapses
	 */
	private boolean expand = false;

	/**
	 * next item.
	 */
	private MenuItemInterface next;

	/**
	 * previous item.
	 */
	private MenuItemInterface previous;

	/**
	 * current adding sub menu item.
	 */
	private MenuItemInterface current;

	/**
	 * image of collapses.
	 */
	private String collapImage = MenuTree.getCollapImage();

	/**
	 * image of expand.
	 */
	private String expandImage = MenuTree.getExpandImage();

	/**
	 * image base path.
	 */
	private String imagePath = MenuTree.getImagePath();

	/**
	 * title.
	 */
	private String title = null;

	/**
	 * <code>url</code> url of menu item.
	 */
	private String url = null;

	/**
	 * <code>project</code> project in tree. It configures multi project or
	 * modules in tree.
	 */
	private String project = null;

	/**
	 * <code>group</code> group is belong to. It is weak secure.
	 */
	private String group = null;

	/**
	 * <code>role</code> role is belong to. It is strong secure.
	 */
	private String role = null;

	/**
	 * <code>icon</code> icon is belong to.
	 */
	private String icon = null;

	/**
	 * <code>parameters</code> user's parameters is belong to.
	 */
	private String parameters = null;

	/**
	 * <code>menutree</code> menu tree for composing url
	 */
	private MenuTree menuTree = null;

	/**
	 * permits. the key is action's key, and the value is its string value,
	 * conclude import,export,update and so on
	 */
	private Map permits = new HashMap();

	/**
	 * exception attributes, it is not action
	 */
	public final static String[] exceptAttributes = { "id", "text", "itemname",
			"url", "title", "project", "open", "action", "program", "group",
			"role", "parameters" };

	/**
	 * constructor.
	 */
	public MenuItem() {
		// The default description is "MenuItem", and the id becomes i0.
		this("MenuItem");
	}

	/**
	 * constructor.
	 * 
	 * @param root
	 *            root element which includes all node.
	 */
	public MenuItem(Element root) {
		// Without a menu tree, the element must have no item children, because init builds them
		// through the tree.
		init(root);
	}

	/**
	 * constructor.
	 * 
	 * @param root
	 *            root element which includes all node.
	 * @param group
	 *            for which is belong to.
	 */
	public MenuItem(Element root, String group) {
		// Set before init, so a blank group attribute keeps this value and a non-blank one
		// replaces it.
		this.group = group;

		init(root);
	}

	/**
	 * constructor.
	 * 
	 * @param menuTree
	 *            menu tree
	 */
	public MenuItem(MenuTree menuTree) {
		this(menuTree, "MenuItem");
	}

	/**
	 * constructor.
	 * 
	 * @param menuTree
	 *            menu tree
	 * @param root
	 *            root element which includes all node.
	 */
	public MenuItem(MenuTree menuTree, Element root) {
		this.menuTree = menuTree;
		init(root);
	}

	/**
	 * constructor.
	 * 
	 * @param menuTree
	 *            menu tree
	 * @param root
	 *            root element which includes all node.
	 * @param group
	 *            for which is belong to.
	 */
	public MenuItem(MenuTree menuTree, Element root, String group) {
		this.menuTree = menuTree;
		this.group = group;

		init(root);
	}

	/**
	 * constructor.
	 * 
	 * @param menuTree
	 *            menu tree
	 * @param description
	 *            description.
	 */
	public MenuItem(MenuTree menuTree, String description) {
		this(menuTree, description, null);
	}

	/**
	 * constructor
	 * 
	 * @param menuTree
	 *            menu tree
	 * @param description
	 *            description.
	 * @param itemname
	 *            nick name of menu item.
	 */
	public MenuItem(MenuTree menuTree, String description, String itemname) {
		this.menuTree = menuTree;

		setDescription(description);
		setItemname(itemname);

		// Items built from text all start with id i0; a distinct id has to be set afterwards.
		setId("i0");
	}

	/**
	 * constructor.
	 * 
	 * @param description
	 *            description.
	 */
	public MenuItem(String description) {
		this(description, null);
	}

	/**
	 * constructor
	 * 
	 * @param description
	 *            description.
	 * @param itemname
	 *            nick name of menu item.
	 */
	public MenuItem(String description, String itemname) {
		setDescription(description);
		setItemname(itemname);

		// Items built from text all start with id i0; a distinct id has to be set afterwards.
		setId("i0");
	}

	/**
	 * is it exception attributs.
	 * 
	 * @param tag
	 *            tag to be verifying
	 * @return true - it is in list of exceptAttributes false - otherwise.
	 */
	public static boolean isExcept(String tag) {
		// Compared without case; null is not an exception.
		if (tag == null)
			return false;

		for (int i = 0; i < exceptAttributes.length; i++) {
			if (tag.equalsIgnoreCase(exceptAttributes[i]))
				return true;
		}

		return false;
	}

	/**
	 * parse of boolean.
	 * 
	 * @param tag
	 *            tag to be verifying
	 * @return false - "n","no","f","false","0" true - otherwise (also null)
	 */
	public static boolean parseBoolean(String tag) {
		// Anything outside the false words counts as true, including null, blank and unknown text
		// such as "maybe".
		if (tag != null
				&& (tag.equalsIgnoreCase("false") || tag.equalsIgnoreCase("no")
						|| tag.equalsIgnoreCase("f")
						|| tag.equalsIgnoreCase("n") || tag.equals("0"))) {
			return false;
		}

		return true;
	}

	/**
	 * verify of boolean.
	 * 
	 * @param tag
	 *            tag to be verifying
	 * @return true - "y","yes","t","true","1","n","no","f","false","0" false -
	 *         otherwise
	 */
	public static boolean verifyBoolean(String tag) {
		// True for a recognized word of either polarity; null and any other text give false.
		if (tag == null
				|| !(tag.equalsIgnoreCase("true")
						|| tag.equalsIgnoreCase("false")
						|| tag.equalsIgnoreCase("yes")
						|| tag.equalsIgnoreCase("no")
						|| tag.equalsIgnoreCase("t")
						|| tag.equalsIgnoreCase("f")
						|| tag.equalsIgnoreCase("y")
						|| tag.equalsIgnoreCase("n") || tag.equals("1") || tag
						.equals("0"))) {
			return false;
		}

		return true;
	}

	/**
	 * add '\t' blank space
	 * <p>
	 * 
	 * @param out
	 *            writer
	 * @param level
	 *            level
	 * @exception IOException
	 *                IO exception
	 */
	void addblank(Writer out, int level) throws IOException {
		for (int i = 0; i < level; i++)
			out.write("\t");
	}

	/**
	 * add action to menu item
	 * <p>
	 * 
	 * @param action
	 *            action
	 * @param doing
	 *            operator
	 */
	protected void addAction(String action, String doing) {
		if (action == null)
			return;

		// permits starts as a HashMap; this only replaces a null map.
		if (permits == null)
			permits = new Hashtable();

		permits.remove(action.toLowerCase());
		// The value is stored as text, so a null doing becomes "null", which parseBoolean later
		// reads as true. Keys are lower-cased here and in getPermit, so lookups ignore case.
		permits.put(action.toLowerCase(), "" + doing);
	}

	/**
	 * fetch all leaf descendants of this item.
	 * <p>
	 * 
	 * @param menuItem
	 *            menu item
	 * @param vector
	 *            vector will be fetched with childs
	 */
	protected void fetchChilds(MenuItemInterface menuItem, Vector vector) {
		// Walks depth-first and collects leaves only, in list order; inner nodes are walked but
		// not added. For children A (leaf) and B (with leaves C and D), the vector gets A, C, D.
		if (menuItem == null)
			return;

		if (menuItem.getItems() == null)
			return;

		int isz = menuItem.getItems().size();
		for (int i = 0; i < isz; i++) {
			MenuItemInterface item = (MenuItemInterface) menuItem.getItems()
					.elementAt(i);
			if (item == null)
				continue;

			if (item.isLeap())
				vector.addElement(item);

			fetchChilds(item, vector);
		}
	}

	/**
	 * get id. This is primary key.
	 * <p>
	 * 
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * initialize from element attributes and child nodes.
	 * <p>
	 * 
	 * @param root
	 *            element of this item
	 */
	protected void init(Element root) {
		setDescription(root.getAttribute("text"));
		setItemname(root.getAttribute("itemname"));
		setId(root.getAttribute("id"));

		// The title defaults to the itemname attribute; a non-blank title attribute below
		// overrides it.
		setTitle(getItemname());

		if (id == null)
			id = "i0";

		// open
		String attr = root.getAttribute("open");
		if (attr != null && !attr.trim().equals(""))
			setExpand(parseBoolean(attr));

		// title
		attr = root.getAttribute("title");
		if (attr != null && !attr.trim().equals(""))
			setTitle(attr);

		// URL
		attr = root.getAttribute("url");
		if (attr != null && !attr.trim().equals(""))
			setURL(attr);

		// project
		attr = root.getAttribute("project");
		if (attr != null && !attr.trim().equals(""))
			setProject(attr);

		// group
		attr = root.getAttribute("group");
		if (attr != null && !attr.trim().equals(""))
			setGroup(attr);

		// role
		attr = root.getAttribute("role");
		if (attr != null && !attr.trim().equals(""))
			setRole(attr);

		// icon
		attr = root.getAttribute("icon");
		if (attr != null && !attr.trim().equals(""))
			setIcon(attr);

		// parameters
		attr = root.getAttribute("parameters");
		if (attr != null && !attr.trim().equals(""))
			setParameters(attr);

		// Every attribute not named in exceptAttributes lands in permits under its lower-cased
		// name, and icon is one of them. The test is on the attribute name, not its value. When
		// the name is itself a boolean word such as "yes", the value goes through parseBoolean and
		// is stored as "true" or "false". Otherwise the raw value is kept: delete="no" is stored
		// as "no", and canDelete() then answers false.
		int ksz = root.getAttributes().getLength();
		for (int k = 0; k < ksz; k++) {
			Node anode = root.getAttributes().item(k);
			if (isExcept(anode.getNodeName()) == false) {
				if (verifyBoolean(anode.getNodeName()))
					addPermit(anode.getNodeName(), parseBoolean(anode
							.getNodeValue()));
				else
					addAction(anode.getNodeName(), anode.getNodeValue());
			}
		}

		// furnish runs after all attributes are read and before any child is built. The role is
		// looked up in the tree's roles by group only when no role attribute was given.
		if (getMenuTree() != null) {
			getMenuTree().furnish(this);

			// group -> role
			if (getGroup() != null && getRole() == null) {
				Map rmap = getMenuTree().getRoles();
				if (rmap != null) {
					String rolename = (String) rmap.get(getGroup());
					if (rolename != null)
						setRole(rolename);
				}
			}
		}

		// Children are read last, so each one is created with this item's settled group and then,
		// through addItem, takes this item's group and role. An item child needs a menu tree,
		// because getMenuTree() is used here without a null check. An item built without a tree
		// must therefore have no item children.
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("item")) {
					addItem(getMenuTree().createMenuItem((Element) child,
							getGroup()));
				} else if (child.getNodeName().equals("userdata")) {
					Element achild = (Element) child;
					// A userdata element replaces itemname with the text of its first child node,
					// so it must have one, or getFirstChild() is null. The title was already taken
					// from the earlier itemname and is not updated.
					setItemname(achild.getFirstChild().getNodeValue());
				}
			}
		}

	}

	/**
	 * init menu tree
	 * <p>
	 * 
	 * @param menuTree
	 *            menu tree
	 */
	protected void setMenuTree(MenuTree menuTree) {
		this.menuTree = menuTree;
	}

	/**
	 * add item.
	 * <p>
	 * 
	 * @param item
	 *            item
	 */
	public MenuItemInterface addItem(MenuItemInterface item) {
		// An item already in the list, compared by equals, is returned as it is, without setting
		// its parent or relinking it. current always points at the last item added here, and that
		// is what keeps the next/previous chain in add order. insertItemAt and removeItemAt leave
		// both the chain and current untouched.
		if (item == null)
			return null;

		if (getItems().contains(item))
			return item;

		item.setParent(this);
		getItems().addElement(item);

		if (current != null) {
			current.setNext(item);
			item.setPrevious(current);
		}

		current = item;

		return item;
	}

	/**
	 * add permit.
	 * <p>
	 * 
	 * @param action
	 *            action.
	 * @param permit
	 *            permit.
	 */
	public void addPermit(String action, boolean permit) {
		addAction(action, "" + permit);
	}

	/**
	 * can it has permit of all operators (delete,insert,update,retrieve).
	 * <p>
	 * 
	 * @return true - can false - otherwise.
	 */
	public boolean canAlls() {
		// Reads only the "all" entry; it does not combine the insert, update, delete and retrieve
		// entries.
		return canDo("all");
	}

	/**
	 * can it has permit of delete
	 * <p>
	 * 
	 * @return true - can false - otherwise.
	 */
	public boolean canDelete() {
		return canDo("delete");
	}

	/**
	 * operator what it can do
	 * <p>
	 * 
	 * @param action
	 *            action
	 */
	public boolean canDo(String action) {
		// A missing entry means allowed: getPermit returns null and parseBoolean(null) is true.
		// Only an explicit false word denies, so canDo("delete") on a fresh item is true.
		if (permits == null || action == null)
			return true;

		String permit = getPermit(action);

		return parseBoolean(permit);
	}

	/**
	 * verify if it has export permition.
	 * <p>
	 */
	public boolean canExport() {
		return canDo("export");
	}

	/**
	 * verify if it has permition for importing
	 * <p>
	 */
	public boolean canImport() {
		return canDo("import");
	}

	/**
	 * can it has permit of insert
	 * <p>
	 * 
	 * @return true - can false - otherwise.
	 */
	public boolean canInsert() {
		return canDo("insert");
	}

	/**
	 * can it has permit of retrieve
	 * <p>
	 * 
	 * @return true - can false - otherwise.
	 */
	public boolean canRetrieve() {
		return canDo("retrieve");
	}

	/**
	 * can it has permit of update
	 * <p>
	 * 
	 * @return true - can false - otherwise.
	 */
	public boolean canUpdate() {
		return canDo("update");
	}

	/**
	 * it verifies to view group structures for selecting by the end user
	 */
	public boolean canViewgroup() {
		return canDo("viewgroup");
	}

	/**
	 * it verifies to view hierarchy for selecting by the end user
	 */
	public boolean canViewhierarchy() {
		return canDo("viewhierarchy");
	}

	/**
	 * clone myself.
	 * <p>
	 * 
	 * @return menu item
	 */
	public Object clone() {
		try {
			// Only the child list is copied here. The child items, the permits map and the parent
			// and sibling links are not copied by this method, so a permit change made through
			// either copy is seen by both.
			MenuItem copy = (MenuItem) super.clone();
			if (itemlist != null)
				copy.itemlist = (Vector) itemlist.clone();

			return copy;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * get version.
	 * <p>
	 */
	public String fetchVersion() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.fetchVersion());
		buf.append(MenuItem.class).append("=$Revision: 1.18 $").append('\n');

		return buf.toString();
	}

	/**
	 * find child.
	 * <p>
	 * 
	 * @param itemName
	 *            item's name
	 */
	public MenuItemInterface findItem(String itemName) {
		if (itemName == null || itemName.trim().equals(""))
			return null;

		// Only leaf descendants are searched, never this item or inner nodes. The first
		// depth-first match wins, compared without case.
		Vector vector = getAllChilds();
		if (vector == null)
			return null;

		int isz = vector.size();
		for (int i = 0; i < isz; i++) {
			MenuItemInterface item = (MenuItemInterface) vector.elementAt(i);
			if (item == null)
				continue;

			if (itemName.equalsIgnoreCase(item.getItemname()))
				return item;
		}

		return null;
	}

	/**
	 * find child.
	 * <p>
	 * 
	 * @param itemName
	 *            item's name
	 */
	public MenuItemInterface[] findItems(String itemName) {
		if (itemName == null || itemName.trim().equals(""))
			return null;

		Vector items = new Vector();

		Vector vector = getAllChilds();
		if (vector == null)
			return null;

		int isz = vector.size();
		for (int i = 0; i < isz; i++) {
			MenuItemInterface item = (MenuItemInterface) vector.elementAt(i);
			if (item == null)
				continue;

			if (itemName.equalsIgnoreCase(item.getItemname()))
				items.addElement(item);
		}

		// No match gives null, not an empty array.
		if (items.size() > 0) {
			MenuItemInterface[] result = new MenuItemInterface[items.size()];
			items.toArray(result);
			return result;
		} else
			return null;
	}

	/**
	 * get all leaf descendants of this item
	 * <p>
	 */
	public Vector getAllChilds() {
		Vector result = new Vector();

		fetchChilds(this, result);

		return result;
	}

	/**
	 * get the direct children which are leaves
	 * <p>
	 */
	public Vector getChilds() {
		Vector result = new Vector();

		// Only direct children that are leaves are returned; inner children are left out.
		if (itemlist != null) {
			int isz = itemlist.size();
			for (int i = 0; i < isz; i++) {
				MenuItemInterface item = (MenuItemInterface) itemlist
						.elementAt(i);
				if (item != null && item.isLeap())
					result.addElement(item);
			}

			return result;
		}

		return result;
	}

	/**
	 * get collaps's icon.
	 * <p>
	 * 
	 * @return icon.
	 */
	public String getCollapImage() {
		return collapImage;
	}

	/**
	 * get description.
	 * <p>
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * get expand's icon.
	 * <p>
	 * 
	 * @return icon.
	 */
	public String getExpandImage() {
		return expandImage;
	}

	/**
	 * group is belong to. It is weak secure.
	 * <p>
	 * 
	 * @return group name.
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * get item base path.
	 * <p>
	 * 
	 * @return item base path.
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * get item.
	 * <p>
	 * 
	 * @param index
	 *            index.
	 * @return item item
	 */
	public MenuItemInterface getItemAt(int index) {
		if (itemlist == null)
			return null;

		// Only the upper bound is checked; a negative index makes Vector throw.
		if (itemlist.size() > index)
			return (MenuItemInterface) itemlist.elementAt(index);

		return null;
	}

	/**
	 * get item's name.
	 * <p>
	 * 
	 * @return item's name
	 */
	public String getItemname() {
		return itemname;
	}

	/**
	 * get all elements of item list
	 * <p>
	 */
	public Vector getItems() {
		// Creates the list on first call. Afterwards itemlist is never null, but isLeap and
		// isEmpty stay true while the list is empty.
		if (itemlist == null)
			itemlist = new Vector();

		return itemlist;
	}

	/**
	 * get this item or the nearest ancestor that has a group attribute
	 * <p>
	 * 
	 * 
	 * @return MenuItemInterface item with group attribute
	 */
	public MenuItemInterface getMajorItem() {
		// A group counts only when it is non-empty. Returns null when neither this item nor any
		// ancestor has one.
		if (getGroup() != null && getGroup().length() > 0)
			return this;

		MenuItemInterface p = getParent();
		while (p != null) {
			if (p.getGroup() != null && p.getGroup().length() > 0)
				return p;

			p = p.getParent();
		}

		return null;
	}

	/**
	 * get menu tree.
	 * <p>
	 * 
	 * @return menu tree.
	 */
	public MenuTree getMenuTree() {
		return menuTree;
	}

	/**
	 * get next sibling item
	 * <p>
	 * 
	 * @return item item
	 */
	public MenuItemInterface getNext() {
		return next;
	}

	/**
	 * get parameters
	 * <p>
	 * 
	 * @return parameters
	 */
	public String getParameters() {
		return parameters;
	}

	/**
	 * get parent item.
	 * <p>
	 */
	public MenuItemInterface getParent() {
		return parentItem;
	}

	/**
	 * get permit of action
	 * <p>
	 * 
	 * @param action
	 *            action
	 * @return permit
	 */
	public String getPermit(String action) {
		if (action == null)
			return null;

		if (permits == null)
			return null;

		return (String) permits.get(action.toLowerCase());
	}

	/**
	 * get all permits.
	 * <p>
	 * 
	 * @return all permits.
	 */
	public Map getPermits() {
		return permits;
	}

	/**
	 * get previous sibling item
	 * <p>
	 * 
	 * @return item item
	 */
	public MenuItemInterface getPrevious() {
		return previous;
	}

	/**
	 * project is belong to.
	 * <p>
	 * 
	 * @return project name.
	 */
	public String getProject() {
		return project;
	}

	/**
	 * role is belong to. It is strong secure.
	 * <p>
	 * 
	 * @return role name.
	 */
	public String getRole() {
		return role;
	}

	/**
	 * get title.
	 * <p>
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * get URL.
	 * <p>
	 */
	public String getURL() {
		return url;
	}

	/**
	 * get icon.
	 * 
	 * @return icon.
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * set icon.
	 * 
	 * @param icon
	 *            icon.
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * insert item before index.
	 * <p>
	 * 
	 * @param index
	 *            index.
	 */
	public void insertItemAt(MenuItemInterface item, int index) {
		// Unlike addItem, this sets no parent and links no siblings. It does nothing until the
		// list exists, and the index must lie between 0 and the list size, or Vector throws.
		if (item == null)
			return;

		if (itemlist == null)
			return;

		itemlist.insertElementAt(item, index);
	}

	/**
	 * is it empty or not.
	 * <p>
	 * 
	 * @return true - empty false - otherwise
	 */
	public boolean isEmpty() {
		return itemlist == null ? true : itemlist.isEmpty();
	}

	/**
	 * is it expanded item.
	 * <p>
	 * 
	 * @return true - expanded false -otherwise
	 */
	public boolean isExpand() {
		return expand;
	}

	/**
	 * is leap item or simple item
	 * <p>
	 */
	public boolean isLeap() {
		// An item with an empty list counts as a leaf, so calling getItems(), which creates the
		// list, does not change the answer.
		return ((itemlist == null || (itemlist != null && itemlist.size() == 0)) ? true
				: false);
	}

	/**
	 * obtain user permission with external permissions, using '||' operator
	 * <p>
	 * 
	 * @param permission
	 *            external permissions in format Map as like permits
	 */
	public void obtain(Map permission) {
		if (permission == null)
			return;

		Iterator it = permission.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (key != null) {
				// canDo is true for a key this item lacks, so such a key always ends up "true"
				// here, whatever the incoming value. For example, {"export"="false"} on an item
				// without export stores export=true. Values must be non-null, because toString is
				// called on them.
				boolean can = this.canDo(key.toString());
				Object value = permission.get(key);
				this.addPermit(key.toString(), can
						|| parseBoolean(value.toString()));
			}
		}
	}

	/**
	 * remove item at index.
	 * <p>
	 * 
	 * @param index
	 *            index.
	 */
	public void removeItemAt(int index) {
		if (itemlist == null)
			return;

		// Only the upper bound is checked; a negative index makes Vector throw.
		if (itemlist.size() > index)
			itemlist.removeElementAt(index);
	}

	/**
	 * remove items.
	 * <p>
	 */
	public void removeItems() {
		if (itemlist == null)
			return;

		itemlist.removeAllElements();
	}

	/**
	 * retain user permission with external permissions, using '&&' operator
	 * <p>
	 * 
	 * @param permission
	 *            external permissions in format Map as like permits
	 */
	public void retain(Map permission) {
		if (permission == null)
			return;

		Iterator it = permission.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (key != null) {
				// For a key this item lacks, canDo is true, so the incoming value alone decides:
				// {"export"="no"} stores export=false. A key that is already false stays false
				// whatever comes in.
				boolean can = this.canDo(key.toString());
				Object value = permission.get(key);
				this.addPermit(key.toString(), can
						&& parseBoolean(value.toString()));
			}
		}
	}

	/**
	 * set canAlls.
	 * <p>
	 * 
	 * @param can
	 *            true - can false - otherwise
	 */
	public void setCanAlls(boolean can) {
		addPermit("all", can);
	}

	/**
	 * set can delete.
	 * <p>
	 * 
	 * @param can
	 *            true - can false - otherwise
	 */
	public void setCanDelete(boolean can) {
		addPermit("delete", can);
	}

	/**
	 * set can export
	 * <p>
	 */
	public void setCanExport(boolean can) {
		addPermit("export", can);
	}

	/**
	 * set can import
	 * <p>
	 */
	public void setCanImport(boolean can) {
		addPermit("import", can);
	}

	/**
	 * set can insert.
	 * <p>
	 * 
	 * @param can
	 *            true - can false - otherwise
	 */
	public void setCanInsert(boolean can) {
		addPermit("insert", can);
	}

	/**
	 * set can retrieve.
	 * <p>
	 * 
	 * @param can
	 *            true - can false - otherwise
	 */
	public void setCanRetrieve(boolean can) {
		addPermit("retrieve", can);
	}

	/**
	 * set can update.
	 * <p>
	 * 
	 * @param can
	 *            true - can false - otherwise
	 */
	public void setCanUpdate(boolean can) {
		addPermit("update", can);
	}

	/**
	 * set can Viewgroup
	 * <p>
	 */
	public void setCanViewgroup(boolean can) {
		addPermit("viewgroup", can);
	}

	/**
	 * set can Viewhierarchy
	 * <p>
	 */
	public void setCanViewhierarchy(boolean can) {
		addPermit("viewhierarchy", can);
	}

	/**
	 * set collaps's icon.
	 * <p>
	 * 
	 * @param image
	 *            icon.
	 */
	public void setCollapImage(String image) {
		this.collapImage = image;
	}

	/**
	 * set description.
	 * <p>
	 * 
	 * @param description
	 *            description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * set expand.
	 * <p>
	 * 
	 * @param expand
	 *            true - expanded false - otherwise
	 */
	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	/**
	 * set image.
	 * <p>
	 * 
	 * @param image
	 *            icon image file path.
	 */
	public void setExpandImage(String image) {
		this.expandImage = image;
	}

	/**
	 * set group is belong to. It is weak secure.
	 * <p>
	 * 
	 * @param group
	 *            group name.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * set id.
	 * <p>
	 * 
	 * @param ID
	 *            id
	 */
	public void setId(String ID) {
		id = ID;
	}

	/**
	 * set item base path.
	 * <p>
	 * 
	 * @param path
	 *            item base path.
	 */
	public void setImagePath(String path) {
		this.imagePath = path;
	}

	/**
	 * set itemname
	 * <p>
	 * 
	 * @param name
	 *            itemname
	 */
	public void setItemname(String name) {
		this.itemname = name;
	}

	/**
	 * set next sibling item.
	 * <p>
	 * 
	 * @param item
	 *            item
	 */
	public void setNext(MenuItemInterface item) {
		next = item;
	}

	/**
	 * set parameters
	 * <p>
	 * 
	 * @param parameters
	 *            parameters
	 */
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * set parent item.
	 * <p>
	 * 
	 * @param parent
	 *            parent item
	 */
	public void setParent(MenuItemInterface parent) {
		// When the parent has a group or a role, it replaces the one this item already holds, so
		// the parent's values always win. For example, an item holding group B that is added under
		// a parent holding group A ends up with group A.
		parentItem = parent;

		if (parent != null) {
			if (parent.getGroup() != null)
				setGroup(parent.getGroup());

			if (parent.getRole() != null)
				setRole(parent.getRole());
		}
	}

	/**
	 * set previous sibling item.
	 * <p>
	 * 
	 * @param item
	 *            item
	 */
	public void setPrevious(MenuItemInterface item) {
		previous = item;
	}

	/**
	 * project is belong to.
	 * <p>
	 * 
	 * @param project
	 *            project name.
	 */
	public void setProject(String project) {
		this.project = project;
	}

	/**
	 * role is belong to. It is strong secure.
	 * <p>
	 * 
	 * @param role
	 *            role name.
	 */
	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * set title.
	 * <p>
	 * 
	 * @param title
	 *            title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * set URL.
	 * <p>
	 * 
	 * @param url
	 *            url.
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * to string
	 * <p>
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(super.toString());
		buf.append("{").append("id=").append(id).append(",name=")
				.append(itemname).append(",desc=").append(description).append(
						",group=").append(group).append("}");

		return buf.toString();
	}

	/**
	 * get xml format.
	 * <p>
	 */
	public String toXML() {
		// The top level starts indented by one tab.
		return toXML(1);
	}

	/**
	 * get xml format.
	 * <p>
	 * 
	 * @param level
	 *            indent level
	 */
	public String toXML(int level) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < level; i++)
			buf.append('\t');
		buf
				.append("<item text=\"")
				.append(BeanUtility.preserveXML(getDescription())).append("\"");
		if (getId() != null && !getId().trim().equals("")) {
			buf.append(" id=\"").append(getId()).append("\"");
		}
		if (getGroup() != null && !getGroup().trim().equals("")) {
			buf.append(" group=\"").append(
					BeanUtility.preserveXML(getGroup())).append("\"");
		}
		if (getTitle() != null && !getTitle().trim().equals("")) {
			buf.append(" title=\"").append(
					BeanUtility.preserveXML(getTitle())).append("\"");
		}
		// open is written only when the item is expanded. On reading, an absent open leaves expand
		// false, and "1" parses as true.
		if (isExpand()) {
			buf.append(" open=\"1\"");
		}
		if (getItemname() != null && !getItemname().trim().equals("")) {
			buf
					.append(" itemname=\"")
					.append(BeanUtility.preserveXML(getItemname()))
					.append("\"");
		}
		if (getProject() != null && !getProject().trim().equals("")) {
			buf
					.append(" project=\"")
					.append(BeanUtility.preserveXML(getProject()))
					.append("\"");
		}
		if (getRole() != null && !getRole().trim().equals("")) {
			buf.append(" role=\"").append(
					BeanUtility.preserveXML(getRole())).append("\"");
		}
		// A URL is composed only when none is set and there is an itemname and a tree. A result
		// equal to the itemname is taken as no URL and omitted. Unlike transform, this does not
		// store the composed URL.
		if (getURL() != null && !getURL().trim().equals(""))
			buf.append(" url=\"").append(BeanUtility.preserveXML(getURL())).append("\"");

		// auto compose URL
		else if (getItemname() != null && !getItemname().trim().equals("")
				&& getMenuTree() != null) {
			String aURL = getMenuTree().compose(getItemname(), null,
					getMenuTree().getQualifier());
			if (aURL != null && !aURL.trim().equals("")
					&& !aURL.equals(getItemname())) {
				buf.append(" url=\"").append(BeanUtility.preserveXML(aURL)).append("\"");
			}
		}

		// Every permits entry is written as an attribute, and init reads these back into permits
		// when the XML is parsed again.
		Iterator it = permits.keySet().iterator();
		while (it.hasNext()) {
			String action = (String) it.next();
			Object permit = permits.get(action);
			buf.append(" ").append(action).append("=\"").append(BeanUtility.preserveXML((String) permit)).append(
					"\"");
		}

		if (getParameters() != null && !getParameters().trim().equals("")) {
			buf.append(" parameters=\"").append(BeanUtility.preserveXML(getParameters())).append("\"");
		}
		buf.append(">").append('\n');

		if (itemlist != null) {
			int isz = itemlist.size();
			for (int i = 0; i < isz; i++) {
				MenuItemInterface item = (MenuItemInterface) itemlist
						.elementAt(i);
				if (item == null)
					continue;

				buf.append(item.toXML(level + 1));
			}
		}

		for (int i = 0; i < level; i++)
			buf.append('\t');
		buf.append("</item>").append('\n');

		return buf.toString();
	}

	/**
	 * get classfull format like <li><a ... ></a><ul>...</ul></li> user should use
	 * it under inside <div></div> block
	 * <p>
	 */
	public String toLists() {
		return toLists(1);
	}

	/**
	 * get classfull format like <li><a ... ></a><ul>...</ul></li> user should use
	 * it under inside <div></div> block
	 * <p>
	 * 
	 * @param level
	 *            indent level
	 */
	public String toLists(int level) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < level; i++)
			buf.append('\t');
		// The href is a placeholder; the item's data travel in the attributes, with the itemname
		// written as pid.
		buf.append("<li><a href=\"#0\" ");

		if (getGroup() != null && !getGroup().trim().equals("")) {
			buf.append(" group=\"").append(
					BeanUtility.preserveXML(getGroup())).append("\"");
		}
		if (getTitle() != null && !getTitle().trim().equals("")) {
			buf.append(" title=\"").append(
					BeanUtility.preserveXML(getTitle())).append("\"");
		}
		if (isExpand()) {
			buf.append(" open=\"1\"");
		}
		if (getItemname() != null && !getItemname().trim().equals("")) {
			buf.append(" pid=\"").append(
					BeanUtility.preserveXML(getItemname())).append("\"");
		}
		if (getProject() != null && !getProject().trim().equals("")) {
			buf
					.append(" project=\"")
					.append(BeanUtility.preserveXML(getProject()))
					.append("\"");
		}
		if (getRole() != null && !getRole().trim().equals("")) {
			buf.append(" role=\"").append(
					BeanUtility.preserveXML(getRole())).append("\"");
		}
		if (getURL() != null && !getURL().trim().equals(""))
			buf.append(" url=\"").append(getURL()).append("\"");

		// auto compose URL
		else if (getItemname() != null && !getItemname().trim().equals("")
				&& getMenuTree() != null) {
			String aURL = getMenuTree().compose(getItemname(), null,
					getMenuTree().getQualifier());
			if (aURL != null && !aURL.trim().equals("")
					&& !aURL.equals(getItemname())) {
				buf.append(" url=\"").append(aURL).append("\"");
			}
		}

		Iterator it = permits.keySet().iterator();
		while (it.hasNext()) {
			String action = (String) it.next();
			Object permit = permits.get(action);
			buf.append(" ").append(action).append("=\"").append(permit).append(
					"\"");
		}

		if (getParameters() != null && !getParameters().trim().equals("")) {
			buf.append(" parameters=\"").append(getParameters()).append("\"");
		}
		buf.append(">");
		buf.append(BeanUtility.preserveXML(getDescription()));
		buf.append("</a>").append('\n');

		// A nested ul is emitted only for items that have children.
		if (itemlist != null && itemlist.size() > 0) {

			for (int i = 0; i < level; i++)
				buf.append('\t');
			buf.append("<ul>").append('\n');

			int isz = itemlist.size();
			for (int i = 0; i < isz; i++) {
				MenuItemInterface item = (MenuItemInterface) itemlist
						.elementAt(i);
				if (item == null)
					continue;

				buf.append(item.toLists(level + 1));
			}

			for (int i = 0; i < level; i++)
				buf.append('\t');
			buf.append("</ul>").append('\n');
		}

		for (int i = 0; i < level; i++)
			buf.append('\t');
		buf.append("</li>").append('\n');

		return buf.toString();
	}

	/**
	 * get flat list items like <li><a ... ></a></li> for named items, with
	 * hooks of the composer around each element
	 * <p>
	 * 
	 * @param level
	 *            indent level
	 * @param composer
	 *            composer for extra content, may be null
	 */
	public String toListItems(int level, ComposeInterface composer) {
		StringBuffer buf = new StringBuffer();

		// Items without an itemname get no li of their own, but their children are still listed
		// one level deeper. The result is a flat run of li elements for named items.
		if (getItemname() != null && getItemname().trim().length() > 0) {

			for (int i = 0; i < level; i++)
				buf.append('\t');

			// beginElement is called before the li is written, but its text is placed inside the
			// link, ahead of the description. The event flag is true around the item itself and
			// false around its children. The buffer passed in is the one being built.
			String before = (composer != null ? composer
					.beginElement(new ComposeEvent(this, level, true, buf))
					: null);
			buf.append("<li class=\"");
			buf.append("lilistclass");
			buf.append("\"");
			buf.append("><a href=\"#0\" class=\"");
			buf.append("lilinkclass");
			buf.append("\"");
			buf.append(" ");

			if (getGroup() != null && !getGroup().trim().equals("")) {
				buf.append(" group=\"").append(
						BeanUtility.preserveXML(getGroup())).append("\"");
			}
			if (getTitle() != null && !getTitle().trim().equals("")) {
				buf.append(" title=\"").append(
						BeanUtility.preserveXML(getTitle())).append("\"");
			}
			if (isExpand()) {
				buf.append(" open=\"1\"");
			}
			if (getItemname() != null && !getItemname().trim().equals("")) {
				buf.append(" pid=\"").append(
						BeanUtility.preserveXML(getItemname())).append("\"");
			}
			if (getProject() != null && !getProject().trim().equals("")) {
				buf
						.append(" project=\"")
						.append(BeanUtility.preserveXML(getProject()))
						.append("\"");
			}
			if (getRole() != null && !getRole().trim().equals("")) {
				buf.append(" role=\"").append(
						BeanUtility.preserveXML(getRole())).append("\"");
			}
			if (getURL() != null && !getURL().trim().equals(""))
				buf.append(" url=\"").append(getURL()).append("\"");

			// auto compose URL
			else if (getItemname() != null && !getItemname().trim().equals("")
					&& getMenuTree() != null) {
				String aURL = getMenuTree().compose(getItemname(), null,
						getMenuTree().getQualifier());
				if (aURL != null && !aURL.trim().equals("")
						&& !aURL.equals(getItemname())) {
					buf.append(" url=\"").append(aURL).append("\"");
				}
			}

			Iterator it = permits.keySet().iterator();
			while (it.hasNext()) {
				String action = (String) it.next();
				Object permit = permits.get(action);
				buf.append(" ").append(action).append("=\"").append(permit)
						.append("\"");
			}

			if (getParameters() != null && !getParameters().trim().equals("")) {
				buf.append(" parameters=\"").append(getParameters()).append(
						"\"");
			}
			buf.append(">");

			buf.append((before == null ? "" : before));
			buf.append(BeanUtility.preserveXML(getDescription()));
			String after = (composer != null ? composer
					.afterElement(new ComposeEvent(this, level, true, buf))
					: null);
			buf.append((after == null ? "" : after));

			buf.append("</a>").append('\n');
			for (int i = 0; i < level; i++)
				buf.append('\t');
			buf.append("</li>").append('\n');

			// afterMakeup runs once the li is closed, and only for composers that also implement
			// MakeupInterface.
			if (composer instanceof MakeupInterface) {
				((MakeupInterface) composer).afterMakeup(new ComposeEvent(this,
						level, true, buf));
			}
		}

		if (itemlist != null && itemlist.size() > 0) {
			String before = (composer != null ? composer
					.beginElement(new ComposeEvent(this, level, false, buf))
					: null);
			buf.append((before == null ? "" : before));

			int isz = itemlist.size();
			for (int i = 0; i < isz; i++) {
				MenuItemInterface item = (MenuItemInterface) itemlist
						.elementAt(i);
				if (item == null)
					continue;

				buf.append(item.toListItems(level + 1, composer));
			}
			String after = (composer != null ? composer
					.afterElement(new ComposeEvent(this, level, false, buf))
					: null);
			buf.append((after == null ? "" : after));
		}

		return buf.toString();
	}

	/**
	 * transform action list to html format.
	 * <p>
	 * 
	 * @param out
	 *            writer
	 * @exception IOException
	 *                IO exception
	 */
	public void transform(Writer out) throws IOException {
		transform(out, 1);
	}

	/**
	 * transform action list to html format.
	 * <p>
	 * 
	 * @param out
	 *            writer
	 * @param level
	 *            level
	 * @exception IOException
	 *                IO exception
	 */
	public void transform(Writer out, int level) throws IOException {

		// Any WINDOW_STYLE other than XP, compared without case, selects the numbered images.
		String windowStyle = (String) GlobalVariable.getVariable("WINDOW_STYLE");

		if (windowStyle == null)
			windowStyle = "XP";

		// .:main, head
		addblank(out, level);
		out
				.write("<TABLE style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" cellSpacing=\"0\" cellPadding=\"0\" border=\"0\" class=\"standardTreeTable\">"
						+ LF);
		addblank(out, level);
		out.write("	<TBODY>" + LF);
		addblank(out, level);
		out.write("		<TR id=\"" + getId()
				+ "\" class=\"standardRow\" leaf=\"" + isLeap() + "\"");

		// A missing image path is set to "../imgs/" on the item itself, so it stays for later
		// calls. The folder images below are defaulted the same way.
		if (this.getImagePath() == null || this.getImagePath().trim().equals("")) {

			setImagePath("../imgs/");
		}

		// The image suffix follows the item's place: 5 for the root, 2 for the last sibling (no
		// next), and 3 for the others. The XP style uses the plain images in every case.
		if (getParent() == null) {
			if (!windowStyle.equalsIgnoreCase("XP")) {
				out.write(" img1=\"" + getImagePath() + "minus5.gif\" img2=\""
						+ getImagePath() + "plus5.gif\"");
			} else {
				out.write(" img1=\"" + getImagePath() + "minus.gif\" img2=\""
						+ getImagePath() + "plus.gif\"");
			}
		} else {
			if (getNext() == null) {
				if (!windowStyle.equalsIgnoreCase("XP")) {
					out.write(" img1=\"" + getImagePath()
							+ "minus2.gif\" img2=\"" + getImagePath()
							+ "plus2.gif\"");
				} else {
					out.write(" img1=\"" + getImagePath() + "minus.gif\" img2=\""
							+ getImagePath() + "plus.gif\"");
				}

			} else {
				if (!windowStyle.equalsIgnoreCase("XP")) {
					out.write(" img1=\"" + getImagePath() + "minus3.gif\" img2=\""
							+ getImagePath() + "plus3.gif\"");
				} else {
					out.write(" img1=\"" + getImagePath() + "minus.gif\" img2=\""
							+ getImagePath() + "plus.gif\"");
				}
			}
		}
		out.write(">" + LF);

		// .: col[0]
		addblank(out, level);
		out.write("			<TD class=\"standartTreeImage\">");
		if (isLeap()) {
			if (getNext() != null) {

				if (!windowStyle.equalsIgnoreCase("XP")) {
					out
							.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
									+ getImagePath()
									+ "line3.gif\" border=0></IMG>");
				} else {
					out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				}
			} else {
				if (!windowStyle.equalsIgnoreCase("XP")) {
					out
							.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
									+ getImagePath()
									+ "line2.gif\" border=0></IMG>");
				} else {
					out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				}
			}

		} else {
			if (getParent() == null) {
				if (isExpand()) {

					if (windowStyle.equalsIgnoreCase("XP")) {

						out
								.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
										+ getImagePath()
										+ "minus.gif\" border=0></IMG>");
					} else {
						out
								.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
										+ getImagePath()
										+ "minus5.gif\" border=0></IMG>");
					}
				} else {
					if (windowStyle.equalsIgnoreCase("XP")) {
						out
								.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
										+ getImagePath()
										+ "plus.gif\" border=0></IMG>");
					} else {
						out
								.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
										+ getImagePath()
										+ "plus5.gif\" border=0></IMG>");
					}
				}
			} else {
				if (getNext() == null) {
					if (isExpand()) {
						if (windowStyle.equalsIgnoreCase("XP")) {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "minus.gif\" border=0></IMG>");
						} else {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "minus2.gif\" border=0></IMG>");
						}
					} else {
						if (windowStyle.equalsIgnoreCase("XP")) {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "plus.gif\" border=0></IMG>");
						} else {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "plus2.gif\" border=0></IMG>");
						}
					}
				} else {
					if (isExpand()) {
						if (windowStyle.equalsIgnoreCase("XP")) {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "minus.gif\" border=0></IMG>");
						} else {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "minus3.gif\" border=0></IMG>");
						}
					} else {

						if (windowStyle.equalsIgnoreCase("XP")) {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "plus.gif\" border=0></IMG>");
						} else {
							out
									.write("<IMG onclick=\"folderClick(this)\" style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-TOP: 0px\" src=\""
											+ getImagePath()
											+ "plus3.gif\" border=0></IMG>");
						}
					}
				}
			}
		}

		out.write("</TD>" + LF);

		// .: col[1]
		addblank(out, level);
		out.write("			<TD class=\"standartTreeImage\">");
		if (isLeap()) {
			out
					.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; WIDTH: 18px; PADDING-TOP: 0px; HEIGHT: 18px\" src=\""
							+ getImagePath() + "leaf.gif\" border=0></IMG>");
		} else {
			if (isExpand()) {
				if (getExpandImage() == null || getExpandImage().trim().equals("")) {
					setExpandImage("folderOpen.gif");
				}
				out.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; WIDTH: 18px; PADDING-TOP: 0px; HEIGHT: 18px\" src=\""
						+ getImagePath() + getExpandImage() + "\" border=0></IMG>");
			} else {
				if (getCollapImage() == null || getCollapImage().trim().equals("")) {
					setCollapImage("folderClosed.gif");
				}
				out.write("<IMG style=\"PADDING-RIGHT: 0px; PADDING-LEFT: 0px; PADDING-BOTTOM: 0px; MARGIN: 0px; WIDTH: 18px; PADDING-TOP: 0px; HEIGHT: 18px\" src=\""
						+ getImagePath() + getCollapImage() + "\" border=0></IMG>");
			}
		}
		out.write("</TD>" + LF);

		// .: col[2]
		addblank(out, level);
		out.write("			<TD ");
		if (getTitle() != null && !getTitle().equals(""))
			out.write(" title=\"" + getTitle() + "\" ");
		out
				.write("ondblclick=\"selectedDoubleClick(this)\" class=\"standartTreeRow\" style=\"FONT-SIZE: 10pt; WIDTH: 100%; CURSOR: pointer\" noWrap>");
		out
				.write("<SPAN mid=\""
						+ getId()
						+ "\" onclick=\"selectedClick(this)\"  ondblclick=\"selectedDoubleClick(this)\"  class=\"standartTreeRow\" style=\"PADDING-LEFT: 5px; paddinRight: 5px\"");
		if (getItemname() != null && getItemname().length() > 0)
			out.write(" pid=\"" + getItemname() + "\"");
		if (getGroup() != null && getGroup().length() > 0)
			out.write(" group=\"" + getGroup() + "\"");
		if (getRole() != null && getRole().length() > 0)
			out.write(" role=\"" + getRole() + "\"");
		if (getURL() != null && !getURL().trim().equals(""))
			out.write(" url=\"" + getURL() + "\"");

		// auto compose URL
		else if (isLeap() && getMenuTree() != null) {
			String aURL = getMenuTree().compose(this, null,
					getMenuTree().getQualifier());
			if (aURL != null && !aURL.trim().equals("")) {
				out.write(" url=\"" + aURL + "\"");
				setURL(aURL);
			}
		}

		// Permits and parameters are written on leaves only.
		if (isLeap()) {
			Iterator it = permits.keySet().iterator();
			while (it.hasNext()) {
				String action = (String) it.next();
				Object permit = permits.get(action);
				out.write(" " + action + "=\"" + permit + "\"");
			}

			if (getParameters() != null && getParameters().length() > 0)
				out.write(" parameters=\"" + getParameters() + "\"");
		}
		out.write(">" + getDescription() + "</SPAN>");

		out.write("</TD>" + LF);

		addblank(out, level);
		out.write("		</TR>" + LF);

		if (itemlist != null && itemlist.size() > 0) {
			int isz = itemlist.size();
			for (int i = 0; i < isz; i++) {
				MenuItemInterface item = (MenuItemInterface) itemlist
						.elementAt(i);
				if (item == null)
					continue;

				addblank(out, level);
				// Rows for the root's children are shown; deeper rows start hidden.
				if (getParent() == null)
					out.write("		<TR class=\"standardRow\">" + LF);
				else
					out
							.write("		<TR style=\"DISPLAY: none\" class=\"standardRow\">"
									+ LF);
				addblank(out, level);

				if (item.isLeap()) {
					// item.getParent() is this item when the child was added through addItem. In
					// non-XP style the vertical line image continues while this item has a next
					// sibling.
					if (item.getParent() != null
							&& item.getParent().getNext() != null) {

						if (windowStyle.equalsIgnoreCase("XP")) {
							out
									.write("			<TD class=\"standardColumn\">&nbsp;</TD>"
											+ LF);
						} else {
							out
									.write("			<TD style=\"BACKGROUND-IMAGE: url("
											+ getImagePath()
											+ "line1.gif); BACKGROUND-REPEAT: repeat-y\" class=\"standardColumn\"></TD>"
											+ LF);
						}
					} else {
						out
								.write("			<TD class=\"standardColumn\">&nbsp;</TD>"
										+ LF);
					}

				} else {
					if (getParent() == null)
						out
								.write("			<TD class=\"standardColumn\">&nbsp;</TD>"
										+ LF);
					else {
						if (item.getParent() != null
								&& item.getParent().getNext() != null) {

							if (windowStyle.equalsIgnoreCase("XP")) {
								out
										.write("			<TD class=\"standardColumn\">&nbsp;</TD>"
												+ LF);
							} else {
								out
										.write("			<TD style=\"BACKGROUND-IMAGE: url("
												+ getImagePath()
												+ "line1.gif); BACKGROUND-REPEAT: repeat-y\" class=\"standardColumn\"></TD>"
												+ LF);
							}
						} else {
							out
									.write("			<TD class=\"standardColumn\">&nbsp;</TD>"
											+ LF);
						}
					}
				}

				addblank(out, level);
				out
						.write("			<TD colSpan=\"3\" class=\"standardColumn\">"
								+ LF);
				// The nested table starts three tabs deeper, at the indentation of the enclosing
				// TD line.
				item.transform(out, level + 3);

				addblank(out, level);
				out.write("			</TD>" + LF);
				addblank(out, level);
				out.write("		</TR>" + LF);
			}
		}

		addblank(out, level);
		out.write("	</TBODY>" + LF);
		addblank(out, level);
		out.write("</TABLE>" + LF);
	}
}
