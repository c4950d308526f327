package com.fs.bean.util;

import com.fs.bean.BeanException;
import com.fs.bean.SessionException;
import com.fs.bean.menu.MenuItemInterface;
import com.fs.bean.menu.MenuTree;
import com.fs.bean.misc.Trace;
import com.fs.dev.misc.URLReader;
import com.fs.dev.servlet.TheSession;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;
import com.jspsmart.upload.SmartUpload;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * AccessorBean class is the accessor holder object class
 */
public class AccessorBean extends VersionAdapter implements
		Cloneable, Serializable {
	private static String[] fields =
		new String[] {
			"fsUser",
			"fsBranch",
			"fsDate",
			"fsActivity",
			"fsSystemDate",
			"fsSystem",
			"fsSite",
			"fsLanguage" };
	/**
	 * accessor variable hashtable
	 */
	protected Hashtable fshat = new Hashtable();
	/**
	 * menu tree
	 */
	private MenuTree menuTree;
	/**
	 * UAM permit
	 */
	private Hashtable permits = new Hashtable();
	/**
	 * ignore keys
	 */
	private String[] ignorekeys = new String[] { "fsKey", "fsPassword" };

	public static void main(String[] args) {
		try {
			AccessorBean bean = new AccessorBean();
			if (args.length > 0) {
				bean.fshat.clear();
				bean.setFsKey(args[0]);
				bean.validate();
				System.out.println(bean.toXML());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Load permission bean
	 * 
	 * @param program
	 * @return
	 */
	protected PermissionBean loadPermission(String program) {
		String urlHandler =
			(String) GlobalVariable.getVariable("PERMISSION_URL_HANDLER");
		if (urlHandler == null
			|| urlHandler.trim().equals("")
			|| getFsKey() == null)
			return null;
		// invoke the permission URL handler
		try {
			if (urlHandler.indexOf("?") <= 0)
				urlHandler += "?";
			else if (!urlHandler.endsWith("?") && !urlHandler.endsWith("&"))
				urlHandler += "&";
			urlHandler +=
				"type="
					+ "xml"
					+ "&key="
					+ getFsKey()
					+ "&program="
					+ program
					+ "&seed="
					+ System.currentTimeMillis()
					+ "-"
					+ hashCode();
			Trace.debug(this, "invoke : " + urlHandler);
			URLReader reader = new URLReader();
			StringBuffer xml = reader.submit(urlHandler);
			Trace.debug(this, xml);
			// now load into permission bean
			PermissionBean result = new PermissionBean(program);
			result.loadXML(xml.toString().trim());
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Add permission bean
	 * 
	 * @param permit
	 */
	public void addPermission(PermissionBean permit) {
		if (permit == null)
			return;
		if (permit.getProgram() == null)
			return;

		permits.remove(permit.getProgram());
		permits.put(permit.getProgram(), permit);
	}

	/**
	 * Check if "can alls" is defined
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean canAlls() {
		String val = getFsVar("canAlls");
		Boolean bool = new Boolean(true);
		if (val != null)
			bool = new Boolean(val);
		return bool.booleanValue();
	}

	/**
	 * Check if "can delete" is defined
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean canDelete() {
		String val = getFsVar("canDelete");
		Boolean bool = new Boolean(true);
		if (val != null)
			bool = new Boolean(val);
		return bool.booleanValue();
	}

	/**
	 * Check if "can insert" is defined
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean canInsert() {
		String val = getFsVar("canInsert");
		Boolean bool = new Boolean(true);
		if (val != null)
			bool = new Boolean(val);
		return bool.booleanValue();
	}

	/**
	 * Check if "can retrieve" is defined
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean canRetrieve() {
		String val = getFsVar("canRetrieve");
		Boolean bool = new Boolean(true);
		if (val != null)
			bool = new Boolean(val);
		return bool.booleanValue();
	}

	/**
	 * Check if "can update" is defined
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean canUpdate() {
		String val = getFsVar("canUpdate");
		Boolean bool = new Boolean(true);
		if (val != null)
			bool = new Boolean(val);
		return bool.booleanValue();
	}

	public Object clone() {
		try {
			AccessorBean copy = (AccessorBean) super.clone();
			copy.fshat = (Hashtable) fshat.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * fetchVersion
	 * 
	 * @return String
	 */
	public String fetchVersion() {
		return super.fetchVersion()
			+ AccessorBean.class
			+ "="
			+ "$Revision: 1.13 $"
			+ "\n";
	}

	/**
	 * Get accessor's activity
	 * 
	 * @return
	 */
	public String getFsActivity() {
		return getFsVar("fsActivity");
	}

	/**
	 * Get accessor's authentication level
	 * 
	 * @return
	 */
	public int getFsAuthlevel() {
		String value = getFsVar("fsAuthlevel");
		if (value == null || value.trim().equals(""))
			return 0;
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Get accessor's branch
	 * 
	 * @return
	 */
	public String getFsBranch() {
		return getFsVar("fsBranch");
	}

	/**
	 * Get accessor's date
	 * 
	 * @return
	 */
	public String getFsDate() {
		return getFsVar("fsDate");
	}

	/**
	 * Get accessor's department
	 * 
	 * @return
	 */
	public String getFsDepartment() {
		return getFsVar("fsDepartment");
	}

	/**
	 * Get accessor's division
	 * 
	 * @return
	 */
	public String getFsDivision() {
		return getFsVar("fsDivision");
	}

	/**
	 * Get accessor's email
	 * 
	 * @return
	 */
	public String getFsEmail() {
		return getFsVar("fsEmail");
	}

	/**
	 * Get accessor's exchange market
	 * 
	 * @return
	 */
	public String getFsExchangeMarket() {
		return getFsVar("fsExchangeMarket");
	}

	/**
	 * Get accessor's from branch
	 * 
	 * @return
	 */
	public String getFsFrombranch() {
		String result = getFsVar("fsFrombranch");
		if (result == null) {
			if (!canAlls())
				return getFsBranch();
			return "00";
		}
		return result;
	}

	/**
	 * Get accessor's groups
	 * 
	 * @return
	 */
	public String getFsGroups() {
		return getFsVar("fsUserGroup");
	}

	/**
	 * Get accessor's guest
	 * 
	 * @return
	 */
	public String getFsGuest() {
		return getFsVar("fsGuest");
	}

	/**
	 * Get accessor's image name
	 * 
	 * @return
	 */
	public String getFsImage() {
		return getFsVar("fsImage");
	}

	/**
	 * Get accessor's key
	 * 
	 * @return <code>String</code>
	 */
	public String getFsKey() {
		return getFsVar("fsKey");
	}

	/**
	 * Get accessor's language
	 * 
	 * @return
	 */
	public String getFsLanguage() {
		return getFsVar("fsLanguage");
	}

	/**
	 * Get accessor's password
	 * 
	 * @return
	 */
	public String getFsPassword() {
		return getFsVar("fsPassword");
	}

	/**
	 * Get accessor's position
	 * 
	 * @return
	 */
	public String getFsPosition() {
		return getFsVar("fsPosition");
	}

	/**
	 * Get accessor's products
	 * 
	 * @return
	 */
	public String getFsProducts() {
		return getFsVar("fsUserProduct");
	}

	/**
	 * Get accessor's projects
	 * 
	 * @return
	 */
	public String getFsProjects() {
		return getFsVar("fsUserProject");
	}

	/**
	 * Get accessor's roles
	 * 
	 * @return
	 */
	public String getFsRoles() {
		return getFsVar("fsRoles");
	}

	/**
	 * Get accessor's site
	 * 
	 * @return
	 */
	public String getFsSite() {
		return getFsVar("fsSite");
	}

	/**
	 * Get accessor's status
	 * 
	 * @return
	 */
	public String getFsStatus() {
		return getFsVar("fsUserStatus");
	}

	/**
	 * Get accessor's supervisor
	 * 
	 * @return
	 */
	public String getFsSupervisor() {
		return getFsVar("fsSupervisor");
	}

	/**
	 * Get accessor's syncos
	 * 
	 * @return
	 */
	public String getFsSyncos() {
		return getFsVar("fsSyncos");
	}

	/**
	 * Get accessor's system
	 * 
	 * @return <code>String</code>
	 */
	public String getFsSystem() {
		return getFsVar("fsSystem");
	}

	/**
	 * Get accessor's system date
	 * 
	 * @return <code>String</code>
	 */
	public String getFsSystemDate() {
		return getFsVar("fsSystemDate");
	}

	/**
	 * Get accessor's to branch
	 * 
	 * @return <code>String</code>
	 */
	public String getFsTobranch() {
		String result = getFsVar("fsTobranch");
		if (result == null) {
			if (!canAlls())
				return getFsBranch();
			return "99";
		}
		return result;
	}

	/**
	 * Get accessor's user
	 * 
	 * @return <code>String</code>
	 */
	public String getFsUser() {
		return getFsVar("fsUser");
	}

	/**
	 * Get accessor's user name
	 * 
	 * @return
	 */
	public String getFsUserName() {
		return getFsVar("fsUserName");
	}

	/**
	 * Get accessor variable
	 * 
	 * @param key
	 * @return <code>String</code>
	 */
	public String getFsVar(String key) {
		if (key == null)
			return null;
		return (String) fshat.get(key);
	}

	/**
	 * Get accessor's wrapper
	 * 
	 * @return <code>String</code>
	 */
	public String getFsWrapper() {
		return getFsVar("fsWrapper");
	}

	/**
	 * Get menu tree
	 * 
	 * @return
	 */
	public MenuTree getMenuTree() {
		return menuTree;
	}

	/**
	 * getName overrides the method of VersionAdapter
	 * 
	 * @return String
	 */
	public String getName() {
		return getFsUser();
	}

	/**
	 * Get permission based on the program
	 * 
	 * @param program
	 * @return
	 */
	public PermissionBean getPermission(String program) {
		if (program == null)
			return null;
		Trace.debug(this, this + ", " + permits);
		PermissionBean result = (PermissionBean) permits.get(program);
		if (result == null) {
			if (getMenuTree() != null) {
				MenuItemInterface item = getMenuTree().findItem(program);
				if (item != null) {
					result = new PermissionBean(program);
					result.setParameters(item.getParameters());
					result.obtain(item.getPermits());
				} else {
					result = loadPermission(program);
					addPermission(result);
				}
			} else {
				result = loadPermission(program);
				addPermission(result);
			}
		}
		return result;
	}

	/**
	 * Get relatable
	 * 
	 * @return java.lang.String
	 */
	public String getRelatable() {
		return super.getRelatable() == null
			? (getFsUser() == null ? super.getName() : getFsUser())
			: super.getRelatable();
	}

	/**
	 * Load XML data into accessor
	 * 
	 * @param xml
	 */
	public void loadXML(String xml) throws Exception {
		if (xml == null || xml.trim().equals(""))
			return;
		DOMReader dom = new DOMReader();
		dom.loadXML(xml);
		obtain(dom.getRootAttributes());
	}

	/**
	 * New obtain method; the user is never taken from the request, only from validate()
	 * 
	 * @param uploader
	 */
	public void obtain(SmartUpload uploader) {
		if (uploader == null)
			return;
		Enumeration els = uploader.getRequest().getParameterNames();
		while (els.hasMoreElements()) {
			String name = (String) els.nextElement();
			for (int i = 0; i < fields.length; i++)
				if (name.equals(fields[i]) && !name.equals("fsUser")) {
					setFsVar(name, uploader.getRequest().getParameter(name));
					break;
				}
		}
	}
	/**
	 * Obtain rows
	 * 
	 * @param map
	 */
	public void obtain(Map map) {
		if (map == null)
			return;
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if ("fsKey".equals(key.toString()))
				continue;
			fshat.put(key, map.get(key));
		}
	}

	/**
	 * Remove permission bean
	 * 
	 * @param permit
	 */
	public void removePermission(PermissionBean permit) {
		if (permit == null)
			return;
		if (permit.getProgram() == null)
			return;

		permits.remove(permit.getProgram());
	}

	/**
	 * Set accessor's activity
	 * 
	 * @param activity
	 */
	public void setFsActivity(String activity) {
		setFsVar("fsActivity", activity);
	}

	/**
	 * Set accessor's branch
	 * 
	 * @param branch
	 */
	public void setFsBranch(String branch) {
		setFsVar("fsBranch", branch);
	}

	/**
	 * Set accessor's date
	 * 
	 * @param date
	 */
	public void setFsDate(String date) {
		setFsVar("fsDate", date);
	}

	/**
	 * Set exchangeMarket.
	 * 
	 * @param newFsExchangeMarket
	 *            The fsExchangeMarket to set
	 */
	public void setFsExchangeMarket(String newFsExchangeMarket) {
		setFsVar("fsExchangeMarket", newFsExchangeMarket);
	}

	/**
	 * Set from branch
	 * 
	 * @param branch
	 */
	public void setFsFrombranch(String branch) {
		setFsVar("fsFrombranch", branch);
	}

	/**
	 * Set accessor's guest
	 * 
	 * @param guest
	 */
	public void setFsGuest(String guest) {
		setFsVar("fsGuest", guest);
	}

	/**
	 * Set accessor's key
	 * 
	 * @param key
	 */
	public void setFsKey(String key) {
		setFsVar("fsKey", key);
	}

	/**
	 * Set language.
	 * 
	 * @param language
	 *            The fsLanguage to set
	 */
	public void setFsLanguage(String language) {
		setFsVar("fsLanguage", language);
	}

	/**
	 * Set accessor's site
	 * 
	 * @param site
	 */
	public void setFsSite(String site) {
		setFsVar("fsSite", site);
	}

	/**
	 * Set accessor's syncos
	 * 
	 * @param syncos
	 */
	public void setFsSyncos(String syncos) {
		setFsVar("fsSyncos", syncos);
	}

	/**
	 * Set accessor's system
	 * 
	 * @param system
	 */
	public void setFsSystem(String system) {
		setFsVar("fsSystem", system);
	}

	/**
	 * Set accessor's system date
	 * 
	 * @param systemDate
	 */
	public void setFsSystemDate(String systemDate) {
		setFsVar("fsSystemDate", systemDate);
	}

	/**
	 * Set to branch
	 * 
	 * @param branch
	 */
	public void setFsTobranch(String branch) {
		setFsVar("fsTobranch", branch);
	}

	/**
	 * Set accessor's user
	 * 
	 * @param user
	 */
	public void setFsUser(String user) {
		setFsVar("fsUser", user);
	}

	/**
	 * Set accessor variable
	 * 
	 * @param key
	 * @param value
	 */
	public void setFsVar(String key, String value) {
		if (key == null)
			return;
		fshat.remove(key);
		if (value == null)
			return;
		fshat.put(key, value);
	}

	/**
	 * Set accessor wrapper
	 * 
	 * @param wrapper
	 */
	public void setFsWrapper(String wrapper) {
		setFsVar("fsWrapper", wrapper);
	}

	/**
	 * Set ignore keys
	 * 
	 * @param keys
	 */
	public void setIgnoreKeys(String[] keys) {
		this.ignorekeys = keys;
	}

	/**
	 * Set menu tree
	 * 
	 * @param menuTree
	 */
	public void setMenuTree(MenuTree menuTree) {
		this.menuTree = menuTree;
	}

	/**
	 * Convert accessor variables to JSON string
	 * 
	 * @return String
	 */
	public String toJSON() {
		return toJSON("accessor");
	}
	/**
	 * Convert accessor variables to JSON string
	 * 
	 * @return String
	 */
	public String toJSON(String objectName) {
		return toJSON(objectName, ignorekeys);
	}

	/**
	 * Convert accessor variables to JSON string
	 * 
	 * @return String
	 */
	public String toJSON(String objectName, String[] ignorekeys) {
		Map map = new HashMap();
		map.putAll(fshat);
		if (ignorekeys != null)
			for (int i = 0; i < ignorekeys.length; i++)
				map.remove(ignorekeys[i]);
		return JSONUtility.parseJSON(map, objectName);
	}

	/**
	 * Method toString.
	 * 
	 * @return String
	 */
	public String toString() {
		return super.toString() + fshat;
	}
	/**
	 * Convert accessor variables to XML string
	 * 
	 * @return String
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<accessor>\n");
		if (fshat != null) {
			Iterator it = fshat.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object object = fshat.get(key);
				buf.append(
					"\t<"
						+ key
						+ ">"
						+ BeanUtility.preserveXML(object.toString())
						+ "</"
						+ key
						+ ">\n");
			}
		}
		buf.append("</accessor>");
		return buf.toString();
	}

	/**
	 * Convert accessor variables to XML string with ignore keys
	 * 
	 * @return String
	 */
	public String toXMLWithIgnoreKeys() {
		return toXMLWithIgnoreKeys(ignorekeys);
	}

	/**
	 * Convert accessor variables to XML string with ignore keys
	 * 
	 * @return String
	 */
	public String toXMLWithIgnoreKeys(String[] ignorekeys) {
		StringBuffer buf = new StringBuffer();
		buf.append("<accessor>\n");
		if (fshat != null) {
			Iterator it = fshat.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (ignorekeys != null) {
					boolean found = false;
					for (int i = 0; i < ignorekeys.length; i++)
						if (key.equals(ignorekeys[i])) {
							found = true;
							break;
						}
					if (found)
						continue;
				}
				Object object = fshat.get(key);
				buf.append(
					"\t<"
						+ key
						+ ">"
						+ BeanUtility.preserveXML(object.toString())
						+ "</"
						+ key
						+ ">\n");
			}
		}
		buf.append("</accessor>");
		return buf.toString();
	}

	/**
	 * Validate accessor's values
	 * 
	 * @throws Exception
	 */
	public void validate() throws Exception {
		// check session kicked out
		String fsExpired = getFsVar("fsExpired");
		if (fsExpired != null) {
			String msg = "Accessor's session was expired";
			if (!fsExpired.trim().equals(""))
				msg = fsExpired;
			String valid =
				(String) GlobalVariable.getVariable("VALID_KICKOUT");
			if (valid == null || !valid.equalsIgnoreCase("false"))
				throw new SessionException(msg, -4010);
		}
		// check if valid accessor
		String valid =
			(String) GlobalVariable.getVariable("VALID_ACCESSOR");
		if (valid != null && valid.equalsIgnoreCase("false"))
			return;
		// continue this section only in case of accessor validation
		Trace.info(getFsUser() + "-FsKey(" + getFsKey() + ")");
		if (getFsUser() == null || getFsUser().trim().length() <= 0) {
			// guest accessor needs no further validation
			if (getFsGuest() != null && getFsGuest().trim().length() > 0)
				return;
			AccessorBean bean = null;
			if (getFsKey() != null) {
				bean = TheSession.getAccessorByKey(getFsKey());
				Trace.info(bean);
				// wrap session
				wrap(bean);
			}
			Trace.info("accessor bean : " + bean);
			if (bean == null
				|| bean.getFsUser() == null
				|| bean.getFsUser().trim().length() <= 0) {
				Object accessorURLs =
					GlobalVariable.getVariable("ACCESSOR_URL_HANDLER");
				Trace.info(
					"validate : "
						+ this
						+ ", accessor-url : "
						+ accessorURLs);
				if (accessorURLs != null
					&& accessorURLs.toString().length() > 0) {
					StringTokenizer token =
						new StringTokenizer(accessorURLs.toString(), ",");
					while (token.hasMoreElements()) {
						String urlHandler = token.nextToken();
						if (getFsKey() == null
							|| (getFsUser() != null && getFsUser().trim().length() > 0)
							|| urlHandler == null || urlHandler.trim().length() <= 0)
							continue;
						// invoke the accessor URL handler
						try {
							if (urlHandler.indexOf("?") <= 0)
								urlHandler += "?";
							else if (!urlHandler.endsWith("?") && !urlHandler.endsWith("&"))
								urlHandler += "&";
							urlHandler +=
								"type="
									+ "xml"
									+ "&key="
									+ getFsKey()
									+ "&seed="
									+ System.currentTimeMillis()
									+ "-"
									+ hashCode();
							Trace.debug(this, "invoke : " + urlHandler);
							URLReader reader = new URLReader();
							StringBuffer xml = reader.submit(urlHandler);
							Trace.debug(this, xml);
							// now load to map
							DOMReader dom = new DOMReader();
							dom.loadXML(xml.toString().trim());
							obtain(dom.getRootAttributes());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		// final checking
		if (getFsUser() != null && getFsUser().trim().length() > 0)
			return;
		// otherwise error
		throw new BeanException("Accessor not valid", -4011);
	}

	/**
	 * Wrap session
	 * 
	 * @param bean
	 */
	public void wrap(AccessorBean bean) {
		if (bean == null)
			return;
		obtain(bean.fshat);
	}
}
