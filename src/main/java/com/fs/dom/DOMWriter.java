package com.fs.dom;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p><b>$Revision: 1.4 $</b>
 */
public class DOMWriter extends VersionAdapter implements Serializable
{
	/**
	 * Defaults for output. converter and culture go to DOMReader.convert for every attribute and
	 * text value. encoding names both the output charset of write and the charset in the XML
	 * declaration.
	 */
	private int converter = -1;
	private String culture = "TH";
	private String encoding = "windows-874";
	private OutputStream output  = null;
	/**
	 * <p><b>$Revision: 1.4 $</b>
	 */
	private static class DOMErrorHandler implements ErrorHandler
	{
		/**
		 * Warnings are printed. Errors and fatal errors become SAXException, so parsing stops at
		 * the first one, reporting its URI and line.
		 */
		private PrintWriter out;

		DOMErrorHandler(PrintWriter out)
		{
			this.out = out;
		}
		private String getParseExceptionInfo(SAXParseException spe)
		{
			String systemId = spe.getSystemId();
			if (systemId == null)
			{
				systemId = "null";
			}
			return "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
		}
		public void warning(SAXParseException spe) throws SAXException
		{
			out.println("Warning: " + getParseExceptionInfo(spe));
		}
		public void error(SAXParseException spe) throws SAXException
		{
			String message = "Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
		public void fatalError(SAXParseException spe) throws SAXException
		{
			String message = "Fatal Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
	}	
	public DOMWriter()
	{
	}	
	public DOMWriter(RelatableInterface parent)	
	{
		super(parent);
	} 
	public String fetchVersion()
	{
		return super.fetchVersion() + DOMWriter.class + "=$Revision: 1.4 $\n";
	}
	public int getConverter()
	{
		return converter;
	}
	/**
	 * Returns the culture.
	 * 
	 * @return String
	 */
	public String getCulture()
	{
		return culture;
	}
	/**
	 * Returns the encoding.
	 * 
	 * @return String
	 */
	public String getEncoding()
	{
		return encoding;
	}
	public OutputStream getOutputStream()
	{
		return output;
	}
	/**
	 * Method loadXML
	 * 
	 * @param is
	 * @return Document
	 * @throws Exception
	 */
	public Document loadXML(InputStream is) throws Exception
	{
		DOMReader reader = new DOMReader();
		return reader.parseXML(is);
	}
	/**
	 * Method loadXML
	 * 
	 * @param xml
	 * @return Document
	 * @throws Exception
	 */
	public Document loadXML(String xml) throws Exception
	{
		if (xml == null) return null;
		// The text is parsed as characters, so an encoding its declaration names does not apply.
		return new DOMReader().parseXML(xml);
	}
	public static void main(String[] args)
	{
		try
		{
			// Options: -f input file, -s output file, -e encoding. Without -s the document goes to
			// standard output with no XML declaration, because writeContent writes elements only.
			if (args.length > 0)
			{
				String infile = null;
				String asfile = null;
				DOMWriter writer = new DOMWriter();
				String para;
				for (int i=0,I=args.length; i < I; i++)
				{
					para = args[i];
					if (para.equalsIgnoreCase("-f"))
					{
						if (args.length > i + 1) infile = args[i+1];
					}	
					else
					if (para.equalsIgnoreCase("-s"))
					{
						if (args.length > i + 1) asfile = args[i+1];
					}
					else
					if (para.equalsIgnoreCase("-e"))
					{
						if (args.length > i + 1) writer.setEncoding(args[i+1]);
					}
				}					
				if (infile != null)
				{
					Document doc = writer.loadXML(new FileInputStream(infile));
					if (asfile != null)
					{
						System.out.println("save as " + asfile);
						writer.setOutputStream(new FileOutputStream(asfile));
						writer.write(doc);
					}	
					else
					{	
						StringWriter sw = new StringWriter();
						writer.writeContent(doc,sw);
						System.out.println(sw);
					}	
				}	
			}
			else
			{
				System.out.println("USAGE : " + DOMWriter.class);
				System.out.println("\t-f file-name");
				System.out.println("\t-s save as");
				System.out.println("\t-e encoding");
			}	
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	/**
	 * Method parseXML
	 * 
	 * @param xml
	 * @return String
	 */
	public static String parseXML(String xml)
	{
		// Escapes the five XML special characters; the tokenizer returns each delimiter as its own
		// token. Existing entities are escaped again, so "a&lt;b" becomes "a&amp;lt;b". Null gives
		// an empty string, and empty input comes back unchanged.
		if (xml == null) return "";
		StringBuffer buf = new StringBuffer();
		StringTokenizer token = new StringTokenizer(xml,"'\"><&",true);
		String key;
		while (token.hasMoreTokens())
		{
			key = token.nextToken();
			if (key.equals("'")) buf.append("&apos;");
			else
			if (key.equals("\"")) buf.append("&quot;");
			else
			if (key.equals(">")) buf.append("&gt;");
			else
			if (key.equals("<")) buf.append("&lt;");
			else
			if (key.equals("&")) buf.append("&amp;");
			else	
				buf.append(key);
		}
		if (!buf.toString().equals("")) return buf.toString();
		else
			return xml;	
	}
	/**
	 * Method saveAs
	 * 
	 * @param document
	 * @param filename
	 * @throws Exception
	 */
	public void saveAs(Document document,String filename) throws Exception
	{
		// The file stream becomes the output stream, and write closes it when done.
		System.out.println("save as " + filename);
		FileOutputStream fos = new FileOutputStream(filename);
		setOutputStream(fos);
		write(document);
	}
	/**
	 * Sets the converter.
	 * 
	 * @param converter The converter to set
	 */
	public void setConverter(int converter)
	{
		this.converter = converter;
	}
	/**
	 * Sets the culture.
	 * 
	 * @param culture The culture to set
	 */
	public void setCulture(String culture)
	{
		this.culture = culture;
	}

	/**
	 * Sets the encoding.
	 * 
	 * @param encoding The encoding to set
	 */
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Sets the output.
	 * 
	 * @param output The output to set
	 */
	public void setOutputStream(OutputStream output)
	{
		this.output = output;
	}

	/**
	 * Method write
	 * 
	 * @param document
	 * @throws Exception
	 */
	public void write(Document document) throws Exception
	{
		// With no output stream, nothing is written and no error is raised. A null document
		// throws.
		if (getOutputStream() == null) return;
		if (document == null) throw new Exception("Document is null");
		if (encoding == null) encoding = "UTF-8";
		BufferedWriter wr = null; 
		// A blank encoding writes with the platform default charset.
		if (encoding != null && !encoding.trim().equals(""))
			wr = new BufferedWriter(new OutputStreamWriter(getOutputStream(),encoding));
		else
			wr = new BufferedWriter(new OutputStreamWriter(getOutputStream()));
		wr.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		Element root = document.getDocumentElement();
		writeContent(root,wr,0);
		// Closing the writer also closes the output stream, so a new stream must be set before the
		// next write.
		wr.close();
	}
	/**
	 * Method writeContent
	 * 
	 * @param document
	 * @param ps
	 * @throws Exception
	 */
	public void writeContent(Document document,PrintStream ps) throws Exception
	{
		if (document == null) throw new Exception("Document is null");
		writeContent(document.getDocumentElement(),ps,0);
	}
	/**
	 * Method writeContent
	 * 
	 * @param document
	 * @param wr
	 * @throws Exception
	 */
	public void writeContent(Document document,Writer wr) throws Exception
	{
		if (document == null) throw new Exception("Document is null");
		writeContent(document.getDocumentElement(),wr,0);
	}
	/**
	 * Method writeContent
	 * 
	 * @param root
	 * @param ps
	 * @throws Exception
	 */
	public void writeContent(Element root,PrintStream ps) throws Exception
	{
		writeContent(root,ps,0);
	}
	protected void writeContent(Element root,PrintStream ps,int level) throws Exception
	{
		// Indents with one tab per level. An element with more than one child node gets a newline
		// after its opening tag and an indented closing tag. A single text child stays inline, as
		// in <a>text</a>.
		if (root == null) return;
		String value;
		for (int i=0; i < level; i++)
			ps.print("\t");
		ps.print("<" + root.getNodeName());
		if (root.getNodeType() == Node.ELEMENT_NODE)
		{
			int attrCount = root.getAttributes().getLength();
			Node attr;
			for (int k=0; k < attrCount; k++)
			{
				attr = root.getAttributes().item(k);
				value = attr.getNodeValue();
				value = DOMReader.convert(value,getConverter(),getCulture());
				if (value == null) value = "";
				ps.print(" " + attr.getNodeName() + "=\"" + parseXML(value) + "\"");
			}
		}	
		NodeList children = root.getChildNodes();
		int length = children.getLength();
		Node firstNode;
		if (length > 1)
		{
			ps.println(">");
		}	
		else
		{
			firstNode = root.getFirstChild();
			// With one child that itself has several child nodes, length takes that count, so the
			// closing tag still goes on its own indented line.
			if (firstNode != null && firstNode.getChildNodes().getLength() > 1)
			{	
				length = firstNode.getChildNodes().getLength();
				ps.println(">");
			}	
			else	
				ps.print(">");
		}
		level++;
		Node child;
		for (int i=0; i < children.getLength(); i++)
		{
			child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				writeContent((Element)child,ps,level);
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				// Text and CDATA are converted, trimmed and escaped, so whitespace-only text between
				// elements prints nothing. Node types other than element, text, CDATA and comment are
				// skipped.
				value = child.getNodeValue();
				value = DOMReader.convert(value,getConverter(),getCulture());
				if (value == null) value = "";
				value = value.trim();
				ps.print(parseXML(value));
			}
			else if (child.getNodeType() == Node.COMMENT_NODE)	
			{
				value = child.getNodeValue();
				ps.print("<!--");
				// Comment text is escaped as well, so a < inside a comment comes out as &lt;.
				ps.print(parseXML(value));
				ps.println("-->");
			}
		}
		if (length > 1)
		{	
			// level was already raised for the children, so level-1 tabs line the closing tag up
			// with its opening tag.
			for (int i=0; i < level-1; i++)
				ps.print("\t");
		}	
		ps.println("</" + root.getNodeName() + ">");
	}
	/**
	 * Method writeContent
	 * 
	 * @param root
	 * @param wr
	 * @throws Exception
	 */
	public void writeContent(Element root, Writer wr) throws Exception
	{
		writeContent(root,wr,0);
	}
	/**
	 * Method writeContent
	 * 
	 * @param root
	 * @param wr
	 * @param level
	 * @throws Exception
	 */
	protected void writeContent(Element root, Writer wr, int level) throws Exception
	{
		// Same layout as the PrintStream version, but newlines are written as "\n" rather than by
		// println; keep the two in step.
		if (root == null) return;
		String value;
		for (int i=0; i < level; i++)
			wr.write("\t");
		wr.write("<" + root.getNodeName());
		if (root.getNodeType() == Node.ELEMENT_NODE)
		{
			int attrCount = root.getAttributes().getLength();
			Node attr;
			for (int k=0; k < attrCount; k++)
			{
				attr = root.getAttributes().item(k);
				value = attr.getNodeValue();
				value = DOMReader.convert(value,getConverter(),getCulture());
				if (value == null) value = "";
				wr.write(" " + attr.getNodeName() + "=\"" + parseXML(value) + "\"");
			}
		}	
		NodeList children = root.getChildNodes();
		int length = children.getLength();
		Node firstNode;
		if (length > 1)
		{
			wr.write(">");
			wr.write("\n");
		}	
		else
		{
			firstNode = root.getFirstChild();
			if (firstNode != null && firstNode.getChildNodes().getLength() > 1)
			{	
				length = firstNode.getChildNodes().getLength();
				wr.write(">");
				wr.write("\n");
			}	
			else	
				wr.write(">");
		}
		level++;
		Node child;
		for (int i=0; i < children.getLength(); i++)
		{
			child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				writeContent((Element)child,wr,level);
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				value = child.getNodeValue();
				value = DOMReader.convert(value,getConverter(),getCulture());
				if (value == null) value = "";
				value = value.trim();
				wr.write(parseXML(value));
			}
			else if (child.getNodeType() == Node.COMMENT_NODE)	
			{
				value = child.getNodeValue();
				wr.write("<!--");
				wr.write(parseXML(value));
				wr.write("-->");
				wr.write("\n");
			}	
		}
		if (length > 1)
		{	
			for (int i=0; i < level-1; i++)
				wr.write("\t");
		}	
		wr.write("</" + root.getNodeName() + ">");
		wr.write("\n");
	}
	public void writeStream(Document document) throws Exception
	{
		if (getOutputStream() == null) return;
		if (document == null) throw new Exception("Document is null");
		if (encoding == null) encoding = "UTF-8";
		// As in write, the text is encoded in encoding (a blank one: the platform default charset).
		// Closing the print stream also closes the output stream.
		PrintStream ps = null;
		if (!encoding.trim().equals(""))
			ps = new PrintStream(getOutputStream(),false,encoding);
		else
			ps = new PrintStream(getOutputStream());
		ps.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		Element root = document.getDocumentElement();
		writeContent(root,ps,0);
		ps.close();
	}
}
