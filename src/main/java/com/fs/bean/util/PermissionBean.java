package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>com.fs.bean.util.PermissionBean</code> class handling permission
 *
 */
public class PermissionBean extends VersionAdapter implements Cloneable, Serializable {

	private String program 				= null;		// program name
	private String parameters 		= null;		// program parameters
	private String role 					= null;		// project role
	private String group 					= null;		// group or project
	/**
	 * Keys are always lower-cased action names, so lookups ignore case. Stays null until the first
	 * permit is added.
	 */
	private Map		 <String,String> permits 
															= null;		// action name (lower case) to permission
	
	/**
	 * default constructor
	 */
	public PermissionBean() {
		super();
	}

	/**
	 * default constructor
	 * @param program program name
	 */
	public PermissionBean(String program) {
		super();
		this.program 			= program;
	}

	/**
	 * initializing properties
	 * @param root   root XML node
	 */
	@SuppressWarnings("deprecation")
	protected void init(Element root) {
    // Unknown elements are skipped, and a repeated element overwrites the earlier value. Only the
    // first child node's value is read. An empty element has no child, so that field keeps its
    // current value.
    NodeList children = root.getChildNodes();
    Node     child    = null;
    
    for (int i=0; i<children.getLength(); i++) {
      child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }

      if (child.getNodeName().equals("program")) {
        if (child.getFirstChild() != null) {
          setProgram(child.getFirstChild().getNodeValue());	// program name
        }
      }else if (child.getNodeName().equals("parameters")) {
        if (child.getFirstChild() != null) {
          setParameters(child.getFirstChild().getNodeValue());
        }
      }else if (child.getNodeName().equals("role")) {			// role of program
        if (child.getFirstChild() != null) {
          setRole(child.getFirstChild().getNodeValue());			// role
        }
      }else if (child.getNodeName().equals("group")) {			// group of program
        if (child.getFirstChild() != null) {
          setGroup(child.getFirstChild().getNodeValue());
        }
      }else if (child.getNodeName().equals("permits")) {
        initPermits((Element)child);
      }
    } // end for (int i=0; ...)

	}

	/**
	 * initialize permissions
	 * @param root   permits XML node
	 */
	@SuppressWarnings("deprecation")
	protected void initPermits(Element root) {
    // Each child element's name becomes the action and its text the permission. Several permits
    // blocks add to the same map.
    NodeList children = root.getChildNodes();
    Node     child    = null;
    
    for (int i=0; i<children.getLength(); i++) {
      child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      if (child.getFirstChild() != null) {
      	addPermit(child.getNodeName(),child.getFirstChild().getNodeValue());
      }
    } // end for (int i=0; ...)
    
	}

	/**
	 * list all able actions
	 * @return action list
	 */
	public Iterator actions() {
		// Returns null, not an empty iterator, until some permit has been added.
		if (permits == null) {
			return null;
		}
		return permits.keySet().iterator();
	}

	/**
	 * add a action and its permission
	 * @param action action name
	 * @param permit permission, null removes the action
	 */
	public void addPermit(String action,String permit) {
		if (action == null) {
			return;
		}
		// Created lazily. A Hashtable rejects null keys and values, which is why a null permit is
		// handled by removal instead of being put.
		if (permits == null) {
			permits = new Hashtable<String,String>();
		}
		// Removing first makes a null permit clear the action, while a non-null one replaces any
		// earlier value.
		permits.remove(action.toLowerCase());
		if (permit == null) {
			return;
		}
		permits.put(action.toLowerCase(),permit);
	}

	/**
	 * check alls command
	 * @return true if execution; otherwise false
	 */
	public boolean canAlls() {
		// Reads only the "all" entry; it is not combined with the per-action checks.
		return canDo("all");
	}

	/**
	 * check delete command
	 * @return true if execution; otherwise false
	 */
	public boolean canDelete() {
		return canDo("delete");
	}

	/**
	 * check given permission
	 * @param action action name
	 * @return true if execution; otherwise false
	 */
	public boolean canDo(String action) {
		// Allow by default: no map, a null action or an action with no entry all give true. Only
		// "false", "no", "f", "n" (any case) or exactly "0" deny, so "False" denies but "off"
		// allows.
		String p = null;

		if (permits != null) {
			if (action != null) {
			  p = getPermit(action);
			  if (p != null) {
			  	if (p.equalsIgnoreCase("false") || p.equalsIgnoreCase("no") || p.equalsIgnoreCase("f") || p.equalsIgnoreCase("n") || p.equals("0")) {
			  		return false;
			  	}
			  }
			}
		}
		return true;
	}

	/**
	 * check export command
	 * @return true if execution; otherwise false
	 */
	public boolean canExport() {
		return canDo("export");
	}

	/**
	 * check import command
	 * @return true if execution; otherwise false
	 */
	public boolean canImport() {
		return canDo("import");
	}

	/**
	 * check insert command
	 * @return true if execution; otherwise false
	 */
	public boolean canInsert() {
		return canDo("insert");
	}

	/**
	 * check retrieve command
	 * @return true if execution; otherwise false
	 */
	public boolean canRetrieve() {
		return canDo("retrieve");
	}

	/**
	 * check update command
	 * @return true if execution; otherwise false
	 */
	public boolean canUpdate() {
		return canDo("update");
	}

	/**
	 * check viewgroup command
	 * @return true if execution; otherwise false
	 */
	public boolean canViewgroup() {
		return canDo("viewgroup");
	}

	/**
	 * check viewhierarchy command
	 * @return true if execution; otherwise false
	 */
	public boolean canViewhierarchy() {
		return canDo("viewhierarchy");
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String fetchVersion() {
		// Adds this class's revision to the chain built by the superclass.
		return super.fetchVersion() + PermissionBean.class + "=$Revision: 1.3 $\n";
	}


	/**
	 * get alls permission
	 * @return all permission
	 */
	public String getAlls() {
		return getPermit("all");
	}

	/**
	 * get delete permission
	 * @return delete permission
	 */
	public String getDelete() {
		return getPermit("delete");
	}

	/**
	 * get program group or project
	 * @return group name
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * get insert permission
	 * @return insert permission
	 */
	public String getInsert() {
		return getPermit("insert");
	}

	/**
	 * get parameters
	 * @return program parameters
	 */
	public String getParameters() {
		return parameters;
	}

	/**
	 * get permission
	 * @param action action name
	 * @return permission
	 */
	public String getPermit(String action) {
		if (action == null) {
			return null;
		}
		if (permits == null) {
			return null;
		}
		return permits.get(action.toLowerCase());
	}

	/**
	 * get program name
	 * @return program name
	 */
	public String getProgram() {
		return program;
	}

	/**
	 * get retrieve
	 * @return retrieve permission
	 */
	public String getRetrieve() {
		return getPermit("retrieve");
	}

	/**
	 * get project role
	 * @return project role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * get update permission
	 * @return update permission
	 */
	public String getUpdate() {
		return getPermit("update");
	}

	/**
	 * load permit properties from XML format file
	 * @param is input stream for XML format file
	 * @throws Exception
	 */
	public void loadXML(InputStream is) throws Exception {
		// Parsed content is merged into the current state: nothing is cleared first, so fields and
		// permits absent from the XML keep their values.
		DOMReader 	dom = new DOMReader();

		Document 		doc = dom.parseXML(is);
		Element 		root= doc.getDocumentElement();

		init(root);
	}

	/**
	 * load content
	 * @param xml XML content
	 * @throws Exception
	 */
	public void loadXML(String xml) throws Exception {
		DOMReader 	dom = null;

		// Null or blank text leaves the bean unchanged without parsing.
		if (xml == null) {
			return;
		}
		if (xml.trim().length() <= 0) {
			return;
		}
		dom = new DOMReader();

		Document 		doc = dom.parseXML(xml);
		Element 		root= doc.getDocumentElement();

		init(root);
	}

	/**
	 * obtain permission from map
	 * @param permission permission map
	 */
	@SuppressWarnings("rawtypes")
	public void obtain(Map permission) {
		// Keys and values are turned into strings with toString. A null value removes that action,
		// and null keys are skipped.
		if (permission == null) {
			return;
		}

		Iterator 		it = permission.keySet().iterator();
		Object 			k  = null;
		Object 			v  = null;
		while (it.hasNext()) {
			k = it.next();
			if (k != null) {
			  v = permission.get(k);
				addPermit(k.toString(),v==null?null:v.toString());
			}
		}
	}

	/** 
	 * permits
	 * @return permission map
	 */
	public Map <String,String> permits() {
		// Returns the live map, or null. Entries put through it bypass the lower-casing done by
		// addPermit.
		return permits;
	}

	/**
	 * retain content from map
	 * @param map bean map
	 */
	@SuppressWarnings("rawtypes")
	public void retain(Map map) {
		// Only the five known keys are read; other keys are ignored. Values must be Strings, and
		// the permits value a Map, or the cast fails.
		if (map == null) {
			return;
		}
		Iterator 		it = map.keySet().iterator();
		Object 			k  = null;
		while (it.hasNext()) {
			k = it.next();
			if ("program".equals(k.toString())) {
				setProgram((String)map.get("program"));
			}else if ("parameters".equals(k.toString())) {
				setParameters((String)map.get("parameters"));
			}else if ("role".equals(k.toString())) {
				setRole((String)map.get("role"));
			}else if ("group".equals(k.toString())) {
				setGroup((String)map.get("group"));
			}else if ("permits".equals(k.toString())) {
				obtain((Map)map.get("permits"));
			}
		}
	}

	/**
	 * set alls permission
	 * @param alls alls permission
	 */
	public void setAlls(String alls) {
		addPermit("all",alls);
	}

	/**
	 * set delete permission
	 * @param delete delete permission
	 */
	public void setDelete(String delete) {
		addPermit("delete",delete);
	}

	/**
	 * set export permisssion
	 * @param action action permission
	 */
	public void setExport(String action) {
		addPermit("export",action);
	}

	/**
	 * set group
	 * @param group group name
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * set import permission
	 * @param action import permission
	 */
	public void setImport(String action) {
		addPermit("import",action);
	}

	/**
	 * set insert permission
	 * @param insert insert permission
	 */
	public void setInsert(String insert) {
		addPermit("insert",insert);
	}

	/**
	 * set parameters
	 * @param parameters program parameters
	 */
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * set program name
	 * @param program program name
	 */
	public void setProgram(String program) {
		this.program = program;
	}

	/**
	 * set retrieve permission
	 * @param retrieve retrieve permission
	 */
	public void setRetrieve(String retrieve) {
		addPermit("retrieve",retrieve);
	}

	/**
	 * set role
	 * @param role project role
	 */
	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * set update permission
	 * @param update update permission
	 */
	public void setUpdate(String update) {
		addPermit("update",update);
	}

	/**
	 * set viewgroup permission
	 * @param action viewgroup permission
	 */
	public void setViewgroup(String action) {
		addPermit("viewgroup",action);
	}

	/**
	 * set viewhierarchy permission
	 * @param action viewhierarchy permission
	 */
	public void setViewhierarchy(String action) {
		addPermit("viewhierarchy",action);
	}

	/**
	 * obtain class attributes value
	 * @return class attributes value for JSON format
	 */
	public String toJSON() {
		return toJSON("permission");
	}

	/**
	 * obtain class attributes value
	 * @return class attributes value for JSON format
	 */
	public String toJSON(String objectName) {
		// Null fields become empty strings. Permits are copied into a new map, so the map passed
		// to JSONUtility holds a snapshot.
		Map 			map  = new HashMap();
		Map 			pmap = new HashMap();

		if (permits != null) {
			pmap.putAll(permits);
		}

		map.put("program",program==null?"":program);
		map.put("parameters",parameters==null?"":parameters);
		map.put("role",role==null?"":role);
		map.put("group",group==null?"":group);
		map.put("permits",pmap);

		return JSONUtility.parseJSON(map,objectName);
	}

	/**
	 * obtain class attributes
	 * @return class attributes
	 */
	@Override
	public String toString() {
		// Only program and permits are shown; role, group and parameters are left out.
		return super.toString() + "{program=" + program + "," + permits + "}";
	}

	/**
	 * get class attributes in XML format
	 * @return XML string
	 */
	public String toXML() {
		Iterator 		it     = null;
		Object 			object = null;
		String 			key    = null;
		StringBuffer 	buf = new StringBuffer();

		buf.append("<permission>\n");
		// Null fields are written as empty elements. Reading them back through init leaves those
		// fields unchanged, because an empty element has no text child.
		buf.append("\t<program>" + BeanUtility.preserveXML(program==null?"":program) + "</program>\n");
		buf.append("\t<parameters>" + BeanUtility.preserveXML(parameters==null?"":parameters) + "</parameters>\n");
		buf.append("\t<role>" + BeanUtility.preserveXML(role==null?"":role) + "</role>\n");
		buf.append("\t<group>" + BeanUtility.preserveXML(group==null?"":group) + "</group>\n");
		buf.append("\t<permits>\n");
		if (permits != null) {
			it  = permits.keySet().iterator();
			while (it.hasNext()) {
				key	   = (String)it.next();
				object = permits.get(key);
				buf.append("\t\t<" + key + ">" + BeanUtility.preserveXML(object.toString()) + "</" + key + ">\n");
			}
		}
		buf.append("\t</permits>\n");
		buf.append("</permission>");

		return buf.toString();
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			PermissionBean  p = new PermissionBean("tso001");
			p.setAlls("true");
			p.setDelete("true");
			p.setExport("true");
			p.setGroup("ADMIN,TESTER");
			p.setImport("true");
			p.setInsert("true");
			p.setParameters("date=20120815&time=10:10:10");
			p.setRetrieve("true");
			p.setRole("ADMIN");
			p.setUpdate("true");
			p.setViewgroup("true");
			p.setViewhierarchy("true");

			// Round trip: serialize to XML, load into a fresh bean and print again to compare.
			String 	xml = p.toXML();
			System.out.println(xml);
			PermissionBean  b = new PermissionBean();
			b.loadXML(xml);
			System.out.println("===================");
			System.out.println(b.toXML());
		}catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
