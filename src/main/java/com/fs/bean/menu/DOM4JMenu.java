/*
 * Inserts a program entry into a menu XML document using dom4j. Callers set progid, progname, an
 * optional groupname and the permission flags, then call a process overload. That overload parses
 * the XML and looks up the group by its text attribute and the program by its itemname attribute.
 * It throws if the program already exists, creates the group under the root when it is not found,
 * appends the new item with an id built from its parent's id, and pretty-prints the result. main
 * performs the same insertion from command-line options, and the static helpers findElement and
 * getId serve every path.
 */
package com.fs.bean.menu;

import com.fs.dev.version.VersionAdapter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class DOM4JMenu extends VersionAdapter  implements Serializable{
	/**
	 * Input path read by process(OutputStream), and through it by process().
	 */
	private String		xmlfile		=	null					;
    /**
     * Output path written by process() and process(InputStream); it must be set before
     * process(InputStream), since a null path makes the FileOutputStream constructor throw.
     */
    private String		outfile		=	null					;
    private Document	document	=	null					;	
	private String      progid      =   null                    ;
	private String      progname    =   null                    ;
	private String      groupname   =   null                    ;
	/**
	 * Permission flags, all true by default; the stream overloads write each as the string true or
	 * false on the new item, with alls under the attribute name all.
	 */
	private boolean     insert      =   true                    ;
    private boolean     update      =   true                    ;
    private boolean     delete      =   true                    ;
    private boolean     retrieve    =   true                    ;
    private boolean     alls	     =   true                    ;
//-----------------------------------------------------------
//	*******
//	PUBLIC
//	*******
//-----------------------------------------------------------
	public String fetchVersion()
	{
		return super.fetchVersion() 		+
			   DOM4JMenu.class + 
			   "=$Revision: 1.1 $\n" ;
	}

	/**
	 * Depth-first, pre-order search: the attributes of elm itself are checked first, then each
	 * child subtree in document order. The first element holding an attribute named atrName whose
	 * text equals atrValue is returned, and null means no element in the subtree matched.
	 */
	public static Element findElement(Element elm,String atrName,String atrValue) {
		Element result =null;
		int isz = elm.attributeCount();
		for(int i = 0 ; i < isz ; i++) {
			Attribute atr = elm.attribute(i);
			// Both name and text must match exactly, so a difference in case or surrounding spaces
			// means no match.
			if(atr.getName().equals(atrName) && atr.getText().equals(atrValue)) {
				return elm;	
			} 
		}
		List list = elm.elements();
		int isz1 = list.size();
		for(int i = 0 ; i < isz1 ; i++) {

			Element e = (Element) list.get(i);
			  if(e.getNodeType() == Node.ELEMENT_NODE) {
			  	result = findElement(e,atrName,atrValue);
				if(result != null) {
					return result;
				}
			}
			
		}
		return result;
	}

	public String getGroupname() {
		return groupname;
	}

	/**
	 * Returns the next index among elm's child elements. It takes the highest number after the
	 * last underscore of any child id and adds one for every child element, whether or not that
	 * child has an id. For children i0_1 and i0_2 the trace is max 1 then 2, max stays 2 then 3,
	 * giving 3; with no children it returns 0.
	 */
	public static int getId(Element elm) {
		int maxid = 0;
		List list = elm.elements();
		int isz1 = list.size();
		for(int i = 0 ; i < isz1 ; i++) {
			Element e = (Element) list.get(i);
			  if(e.getNodeType() == Node.ELEMENT_NODE) {
			  	Attribute atr = e.attribute("id");
				if(atr != null) {
					String id = atr.getText();
					if(id != null) {
						int idx = id.lastIndexOf("_");
						// An id with no underscore, or one only at position 0, stays out of the
						// maximum, and a non-numeric suffix is dropped by the empty catch.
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
				}
				// Added for every child element, so children whose ids give no number still raise
				// the result.
				maxid = maxid+1;
			 }
		}
		return maxid;
	}
	public String getOutfile() {
		return outfile;
	}
	public String getProgid() {
		return progid;
	}
	public String getProgname() {
		return progname;
	}
	public String getXmlfile() {
		return xmlfile;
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
	/**
	 * Options: -f input file, -id program id, -n program name, -g group text, -o output file. Each
	 * takes the next argument as its value, a flag given last is ignored, and with no arguments
	 * nothing happens. Unlike process, an existing program only prints a message and the document
	 * is still written.
	 */
	public static void main(String[] args) {
		try {
			if(args.length > 0) {
				String xmlFile  =	null	,
					   pid      =   null    ,
					   pname    =   null    ,
					   group    =   null    ,
					   outFile  =   null    ;
				int isz = args.length;
				
			
	 			for(int i = 0 ; i < isz ; i++) {
	 			  String para = args[i];
	 			  if(para.equalsIgnoreCase("-f")) {
	 				if(args.length > i + 1) xmlFile  =  args[i+1];
	 			  } else if(para.equalsIgnoreCase("-id")) {
	 				if(args.length > i + 1) pid = args[i + 1];
	 			  } else if(para.equalsIgnoreCase("-n")) {
	 				if(args.length > i + 1) pname = args[i + 1];  
	 			  } else if(para.equalsIgnoreCase("-g")) {
	 				if(args.length > i + 1) group = args[i + 1];  
	 			  } else if(para.equalsIgnoreCase("-o")) {
	 				if(args.length > i + 1) outFile = args[i + 1];  
	 			  }
	 			}
	 			if((xmlFile != null)) {
	 				SAXReader reader = new SAXReader(DOMDocumentFactory.getInstance());
	 				// Both features turn off resolution of external entities, so reading the file
	 				// does not pull in external resources.
	 				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	 				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document  document = reader.read(xmlFile);
					// Without both an id and a name the document is left as read and only copied
					// to the output.
					if((pid != null) && (pname != null)) {
						Element ge = null;
						if(group != null) ge = findElement(document.getRootElement(),"text",group);
						Element elm = findElement(document.getRootElement(),"itemname",pid);
						System.out.println("PID = " + elm);
						if(elm == null) {
							if(ge == null) {
								// A new group is appended to the root, so when -g is omitted or
								// matches no element the item lands in a fresh group directly
								// under the root.
								ge = document.getRootElement().addElement("item");
								ge.addAttribute("text",group);
							// getId runs after the group is appended, so the new group, still
							// without an id, counts itself. With root children i0_1 and i0_2 it
							// returns 4, and the group gets i0_4 when the root has no id.
							int gmaxid = getId(ge.getParent()); 
							Attribute gatr = ge.getParent().attribute("id");
							
							if(gatr != null) {
								ge.addAttribute("id",gatr.getText() + "_" + gmaxid);
							} else {
								ge.addAttribute("id","i0"+ "_" + gmaxid);
							}
							}
								
							
							// The item is appended before getId(ge) for the same reason, so it
							// counts itself; in a new empty group with id i0_4 it becomes i0_4_1.
							elm = ge.addElement("item");
							int pmaxid = getId(ge);
							Attribute atr = ge.attribute("id");
							
							if(atr != null) {
								elm.addAttribute("id",atr.getText() + "_" + pmaxid);
							} else {
								elm.addAttribute("id","i0"+ "_" + pmaxid);
							}
							elm.addAttribute("text",pname);
							elm.addAttribute("itemname",pid);
							// The command line always grants all four permissions and writes no
							// all attribute.
							elm.addAttribute("insert","true");
							elm.addAttribute("update","true");
							elm.addAttribute("delete","true");
							elm.addAttribute("retrieve","true");
						} else {
							System.out.println(pid + " is already existed");
						}
					}
					// Without -o the changes exist only in memory and are lost when main returns.
					if(outFile != null) {
						FileOutputStream output = new FileOutputStream(outFile);
						XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
						writer.setOutputStream(output);
						writer.write(document);
					}
	 			}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The call resolves to process(OutputStream), so this reads xmlfile and writes outfile,
	 * closing the output afterwards; nothing runs when outfile is null.
	 */
	public void process() throws Exception {
		if(getOutfile() != null) {
			FileOutputStream output = new FileOutputStream(getOutfile());
			process(output);
			output.close();
		}
	}
	/**
	 * Parses input and writes to outfile through process(InputStream, OutputStream). The finally
	 * block closes the file even when that call throws, and the exception is passed on unchanged.
	 */
	public void process(InputStream input)
		throws Exception {
		if(input != null) {
			FileOutputStream output  = new FileOutputStream(getOutfile());
			try {
				process(input,output);
			} catch(Exception ex) {
				throw ex;
			} finally {
				output.close();
			}
		}
	}
	/**
	 * Core insertion for stream callers: the caller owns and closes output. A null output still
	 * parses and edits the document but writes nothing.
	 */
	public void process(InputStream input,OutputStream output)
		throws Exception {
		if(input != null) {
			SAXReader reader = new SAXReader(DOMDocumentFactory.getInstance());
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document  document = reader.read(input);
			
			if((getProgid() != null) && (getProgname() != null)) {
				Element ge = null;
				if(getGroupname() != null) ge = findElement(document.getRootElement(),"text",getGroupname());
				Element elm = findElement(document.getRootElement(),"itemname",getProgid());
				
				// Stops before any change, so a duplicate itemname leaves the output untouched;
				// the message carries both the name and the id.
				if(elm != null)  throw new Exception(getProgname()+"(" + getProgid() + ")" + " is already existed");
				
				if(ge == null) {
					ge = document.getRootElement().addElement("item");
					ge.addAttribute("text",getGroupname());
				int gmaxid = getId(ge.getParent()); 
				Attribute gatr = ge.getParent().attribute("id");
							
				if(gatr != null) {
					ge.addAttribute("id",gatr.getText() + "_" + gmaxid);
				} else {
					ge.addAttribute("id","i0"+ "_" + gmaxid);
				}
				}
								
								
				elm = ge.addElement("item");
				int pmaxid = getId(ge);
				Attribute atr = ge.attribute("id");
							
				if(atr != null) {
					elm.addAttribute("id",atr.getText() + "_" + pmaxid);
				} else {
					elm.addAttribute("id","i0"+ "_" + pmaxid);
				}
				elm.addAttribute("text",getProgname());
				elm.addAttribute("itemname",getProgid());
				elm.addAttribute("insert",isInsert() + "");
			    elm.addAttribute("update",isUpdate() + "");
			    elm.addAttribute("delete",isDelete() + "");
			    elm.addAttribute("retrieve",isRetrieve() + "");
			    elm.addAttribute("all" ,isAlls() + "");
							
			}
			if(output != null) {
				XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
				writer.setOutputStream(output);
				writer.write(document);
			}
		}
	}
	/**
	 * Same insertion as the stream overload, but it writes to a path it opens and closes itself; a
	 * null outfile means the edited document is discarded.
	 */
	public void process(InputStream input,String outfile)
		throws Exception {
		if(input != null) {
			SAXReader reader = new SAXReader(DOMDocumentFactory.getInstance());
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document  document = reader.read(input);
			
			if((getProgid() != null) && (getProgname() != null)) {
				Element ge = null;
				if(getGroupname() != null) ge = findElement(document.getRootElement(),"text",getGroupname());
				Element elm = findElement(document.getRootElement(),"itemname",getProgid());
				
				if(elm != null)  throw new Exception(getProgname()+"(" + getProgid() + ")" + " is already existed");
				
				if(ge == null) {
					ge = document.getRootElement().addElement("item");
					ge.addAttribute("text",getGroupname());
				int gmaxid = getId(ge.getParent()); 
				Attribute gatr = ge.getParent().attribute("id");
							
				if(gatr != null) {
					ge.addAttribute("id",gatr.getText() + "_" + gmaxid);
				} else {
					ge.addAttribute("id","i0"+ "_" + gmaxid);
				}
				}
								
								
				elm = ge.addElement("item");
				int pmaxid = getId(ge);
				Attribute atr = ge.attribute("id");
							
				if(atr != null) {
					elm.addAttribute("id",atr.getText() + "_" + pmaxid);
				} else {
					elm.addAttribute("id","i0"+ "_" + pmaxid);
				}
				elm.addAttribute("text",getProgname());
				elm.addAttribute("itemname",getProgid());
				elm.addAttribute("insert",isInsert() + "");
			    elm.addAttribute("update",isUpdate() + "");
			    elm.addAttribute("delete",isDelete() + "");
			    elm.addAttribute("retrieve",isRetrieve() + "");
			    elm.addAttribute("all" ,isAlls() + "");
							
			}
			if(outfile != null) {
				FileOutputStream fout = new FileOutputStream(outfile);
				XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
				writer.setOutputStream(fout);
				writer.write(document);
				fout.close();
			}
		}
	}
	/**
	 * Opens xmlfile and hands it to process(InputStream, OutputStream); a null xmlfile does
	 * nothing.
	 */
	public void process(OutputStream output)
		throws Exception {
		if(getXmlfile() != null) {
			process(new FileInputStream(getXmlfile()),output);
			
		}
	}
	/**
	 * Parses the XML at the infile path; its duplicate message names only the program id.
	 */
	public void process(String infile,String outfile)
		throws Exception {
		if(infile != null) {
			SAXReader reader = new SAXReader(DOMDocumentFactory.getInstance());
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document  document = reader.read(infile);
			
			if((getProgid() != null) && (getProgname() != null)) {
				Element ge = null;
				if(getGroupname() != null) ge = findElement(document.getRootElement(),"text",getGroupname());
				Element elm = findElement(document.getRootElement(),"itemname",getProgid());
				
				if(elm != null)  throw new Exception(getProgid() + " is already existed");
				
				if(ge == null) {
					ge = document.getRootElement().addElement("item");
					ge.addAttribute("text",getGroupname());
				int gmaxid = getId(ge.getParent()); 
				Attribute gatr = ge.getParent().attribute("id");
							
				if(gatr != null) {
					ge.addAttribute("id",gatr.getText() + "_" + gmaxid);
				} else {
					ge.addAttribute("id","i0"+ "_" + gmaxid);
				}
				}
								
								
				elm = ge.addElement("item");
				int pmaxid = getId(ge);
				Attribute atr = ge.attribute("id");
							
				if(atr != null) {
					elm.addAttribute("id",atr.getText() + "_" + pmaxid);
				} else {
					elm.addAttribute("id","i0"+ "_" + pmaxid);
				}
				elm.addAttribute("text",getProgname());
				elm.addAttribute("itemname",getProgid());
				// This variant writes no all attribute, unlike the stream variants.
				elm.addAttribute("insert",isInsert() + "");
			    elm.addAttribute("update",isUpdate() + "");
			    elm.addAttribute("delete",isDelete() + "");
			    elm.addAttribute("retrieve",isRetrieve() + "");
			}
			if(outfile != null) {
				FileOutputStream output = new FileOutputStream(outfile);
				XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());
				writer.setOutputStream(output);
				writer.write(document);
			}
		}
	}
	public void setAlls(boolean alls) {
		this.alls = alls;
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public void setInsert(boolean insert) {
		this.insert = insert;
	}
	public void setOutfile(String file) {
		outfile = file;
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
	public void setXmlfile(String file) {
		xmlfile = file;
	}
}
