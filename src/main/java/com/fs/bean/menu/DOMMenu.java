/*
 * Inserts a program entry into a menu XML document through the W3C DOM, with parsing and writing
 * done by a lazily created DOMWriter. The parsed document is kept in doc: open or the first
 * process call loads it, later process calls reuse it and ignore their input, and saveAs writes it
 * out. Each insertion finds the group by its text attribute and refuses a duplicate itemname. It
 * creates the group under the root if needed and appends the item with an id built from its
 * parent's id and getId.
 */
package com.fs.bean.menu;

import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMMenu extends VersionAdapter  implements Serializable {
	private String 	    filename  = null;
	/**
	 * Once set, process no longer reads its input, so repeated calls add several items to the same
	 * document.
	 */
	private Document    doc       = null;
	private String      progid    =   null                    ;
	private String      progname  =   null                    ;
	private String      groupname =   null                    ;
	private boolean     insert    =   true                    ;
    private boolean     update    =   true                    ;
    private boolean     delete    =   true                    ;
    private boolean     retrieve  =   true                    ;
	private	boolean     alls      =   true                    ;
    private DOMWriter   writer    =   null                    ;
    public String fetchVersion()
	{
		return super.fetchVersion() 		+
			   DOMMenu.class + 
			   "=$Revision: 1.2 $\n" ;
	}
	/**
	 * Depth-first, pre-order search on one attribute. getAttribute yields an empty string when the
	 * attribute is absent, so an empty value would match the first element lacking it. value must
	 * not be null, since value.equals is called on it.
	 */
	public Element findElement(Element root,String name,String value) {
		if(root == null) return null;
		Element result = null;
		String  atr = root.getAttribute(name);
		if(value.equals(atr)) {
			return root;
		}
		NodeList list = root.getChildNodes();
		int isz = list.getLength();
		for(int i = 0 ; i < isz ; i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				result = findElement((Element)node,name,value);
				if(result != null) {
					return result;
				}
			}
		}
		return result;
	}
	public String getFilename() {
		return filename;
	}
	public String getGroupname() {
		return groupname;
	}
	/**
	 * Counts the same way as the dom4j getId. A missing id comes back as an empty string, which
	 * has no underscore and so only adds one; children i0_1 and i0_2 give 3.
	 */
	public int getId(Element root) {
		int maxid = 0;
		NodeList list = root.getChildNodes();
		int isz = list.getLength();
		for(int i = 0 ; i < isz ; i++) {
			Node node = list.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				
				  	String id = e.getAttribute("id");
					if(id != null) {
						
						int idx = id.lastIndexOf("_");
						if(idx > 0) {
							String val = id.substring(idx+1);
							try {
  							  int curid = Integer.parseInt(val);
  							  if(curid > maxid) {
							  	maxid = curid;	
							  }
						    } catch(Exception ex) {
						          
						    }
						}
					}
					maxid = maxid+1;
			 }
		}
		return maxid;
	}
	public String getProgid() {
		return progid;
	}
	public String getProgname() {
		return progname;
	}
	public DOMWriter getWriter() {
		if(writer == null) {
			writer = new DOMWriter();
		}
		return writer;
	}
	public boolean isAlls() {
		return alls;
	}
	public boolean isDelete() {
		return delete;
	}
	
	public boolean isInsert() {
		return insert;
	}
	public boolean isRetrieve() {
		return retrieve;
	}
	public boolean isUpdate() {
		return update;
	}
	protected Document loadXML(InputStream is)
		throws Exception {
		 return getWriter().loadXML(is);
	}
	/**
	 * Options: -f input file, -s save-as file, and -id, -n and -g feeding the matching setters.
	 * Work is done only when -s is given; then the file named by -f is processed and saved there.
	 * With no arguments a usage message is printed.
	 */
	public static void main(String[] args) {
		try {
			if(args.length > 0) {
				String  asfile = null;
				DOMMenu menu         = new DOMMenu();
				int isz = args.length;
				for(int i = 0 ; i < isz ; i++) {
					String para = args[i];
					if(para.equalsIgnoreCase("-f")) {
						if(args.length > i + 1) menu.setFilename(args[i+1]);
			  		} else if(para.equalsIgnoreCase("-s")) {
			  			if(args.length > i + 1) asfile = args[i + 1];
	 			 	} else if(para.equalsIgnoreCase("-id")) {
	 			 		if(args.length > i + 1) menu.setProgid(args[i + 1]);
	 			  	} else if(para.equalsIgnoreCase("-n")) {
	 				   if(args.length > i + 1) menu.setProgname(args[i + 1]);  
	 			  	} else if(para.equalsIgnoreCase("-g")) {
	 			  		if(args.length > i + 1) menu.setGroupname(args[i + 1]);
	 			  	}									
						
				}
				if(asfile != null) menu.process(asfile);
			} else {
				System.out.println("USAGE : " + DOMMenu.class);
				System.out.println("-f file-name");
				System.out.println("-s save as");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Loading here makes later process calls edit this document instead of reading their input.
	 */
	public void open()
		throws Exception {
		doc = loadXML(new FileInputStream(getFilename()));
	}
	/**
	 * Passes a null output, so nothing is written; call saveAs to store the result.
	 */
	public void process()
		throws Exception {
		OutputStream output = null;
		process(new FileInputStream(getFilename()),output);		
	}
	public void process(InputStream input)
	throws Exception {
	OutputStream output = null;
	process(input,output);
	}
	public void process(InputStream input,OutputStream output)
		throws Exception {
		// Only the first call parses input; after that the input argument is ignored.
		if(doc == null) {
			doc = loadXML(input);
			
		}
		if(doc != null) {
			if((getProgid() != null) && (getProgname() != null)) {
				Element ge = null;
				if(getGroupname() != null) ge = findElement(doc.getDocumentElement(),"text",getGroupname());
				Element elm = findElement(doc.getDocumentElement(),"itemname",getProgid());
				
				if(elm != null)  throw new Exception(getProgname() + "(" + getProgid() + ")" + " is already existed");
				
				if(ge == null) {
					ge = doc.createElement("item");
					doc.getDocumentElement().appendChild(ge);
					// Values are stored as given; the writer escapes them once on saving.
					ge.setAttribute("text",getGroupname());
				// The parent is the document element, since ge was just appended to it, and ge
				// counts itself in getId. With existing children i0_1 and i0_2 the group becomes
				// i0_4.
				Element pge = (Element) ge.getParentNode();
				int gmaxid = getId(pge); 
				String gid = pge.getAttribute("id");
							
				// DOM returns an empty string for a missing attribute
				if(gid != null && gid.length() > 0) {
					ge.setAttribute("id",gid + "_" + gmaxid);
				} else {
					ge.setAttribute("id","i0"+ "_" + gmaxid);
				}
				}
								
								
				elm = doc.createElement("item");
				ge.appendChild(elm);
				
				
				// elm is already a child of ge, so it counts itself; the first item in a new group
				// gets suffix 1.
				int pmaxid = getId(ge);
				String pid = ge.getAttribute("id");
							
				if(pid != null && pid.length() > 0) {
					elm.setAttribute("id",pid + "_" + pmaxid);
				} else {
					elm.setAttribute("id","i0"+ "_" + pmaxid);
				}
				elm.setAttribute("text",getProgname());
				elm.setAttribute("itemname",getProgid());
				elm.setAttribute("insert",isInsert() + "");
			    elm.setAttribute("update",isUpdate() + "");
			    elm.setAttribute("delete",isDelete() + "");
			    elm.setAttribute("retrieve",isRetrieve() + "");
			    elm.setAttribute("all" ,isAlls() + "");
							
			}
			if(output != null) {
				getWriter().setOutputStream(output);
				getWriter().write(doc);
			}
		}
	}
	/**
	 * Edits through process(input), then writes doc to outfile with saveAs.
	 */
	public void process(InputStream input,String outfile)
	throws Exception {
	process(input);
	saveAs(outfile);
	}
	public void process(String outfile)
		throws Exception {
		process(new FileInputStream(getFilename()),outfile);
	}
	/**
	 * Throws when no document was loaded; otherwise writes the current doc, including every item
	 * added so far.
	 */
	public void saveAs(String asfilename)
	throws Exception {
		if(doc == null) throw new Exception("Document is null");
		System.out.println("save as " + asfilename);
		getWriter().setOutputStream(new FileOutputStream(asfilename));
		getWriter().write(doc);
	}

	
	public void setAlls(boolean alls) {
		this.alls = alls;
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public void setInsert(boolean insert) {
		this.insert = insert;
	}
	public void setProgid(String progid) {
		this.progid = progid;
	}
	public void setProgname(String progname) {
		this.progname = progname;
	}
	public void setRetrieve(boolean retrieve) {
		this.retrieve = retrieve;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}

}
