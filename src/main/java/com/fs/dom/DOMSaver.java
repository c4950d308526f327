/*
 * Stores a DOM document as rows of a database table keyed by a category, and rebuilds a document
 * from those rows. saveDocument prepares one insert, and saveContent walks the elements depth
 * first, writing one row for each element and one for each attribute, each carrying its own node
 * id and its parent's id. The Counter tallies the inserted rows and supplies the next free id.
 * loadDocument reads a category's rows in node-id order and re-links the elements through a map
 * from id to element; deleteDocument removes a category's rows. The overloads without a category
 * argument use the stored category, and every statement names the table from getTable.
 */
package com.fs.dom;

import com.fs.bean.misc.DBConnection;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * <p><b>$Revision: 1.1 $</b>
 */
public class DOMSaver extends VersionAdapter implements Serializable
{
	private String table = null;
	private String category = null;
	/**
	 * <p><b>$Revision: 1.1 $</b>
	 */
	public class Counter
	{
		/**
		 * Running total of rows reported by executeUpdate; saveContent passes one instance through
		 * the whole recursion and reads it to choose each child's node id.
		 */
		private int counter = 0;

		/**
		 * Sets the counter.
		 * 
		 * @param counter The counter to set
		 */
		public void setCounter(int counter)
		{
			this.counter = counter;
		}

		/**
		 * Returns the counter.
		 * 
		 * @return int
		 */
		public int getCounter()
		{
			return counter;
		}
		public void increase(int increment)
		{
			counter += increment;
		}
		public void increase()
		{
			increase(1);
		}
		public void decrease(int decrement)
		{
			counter -= decrement;
		}
		public void decrease()
		{
			decrease(1);
		}
		public void reset()
		{
			counter = 0;
		}		
	}
	public DOMSaver()
	{
		this(null,null,"xml");
	}
	public DOMSaver(RelatableInterface parent)
	{
		this(parent,null,"xml");
	}
	public DOMSaver(RelatableInterface parent,String category)
	{
		this(parent,category,"xml");
	}
	/**
	 * Only this constructor passes parent on. The shorter forms default the table to "xml".
	 */
	public DOMSaver(RelatableInterface parent,String category,String tableName)
	{
		super(parent);
		setCategory(category);
		setTable(tableName);
	}
	public DOMSaver(String category)
	{
		this(category,"xml");
	}
	public DOMSaver(String category,String tableName)
	{
		setCategory(category);
		setTable(tableName);
	}

	/**
	 * Method deleteDocument
	 * 
	 * @param category
	 * @param connection
	 * @return int
	 * @throws Exception
	 */
	public int deleteDocument(String category,Connection connection) throws Exception
	{
		// A blank category deletes nothing and returns 0, so this method never clears the whole
		// table.
		if (category == null || category.trim().equals("")) return 0;
		if (connection == null) return 0;
		StringBuffer sql = new StringBuffer();
		sql.append("delete from " + getTable());
		sql.append(" where category=? ");
		System.out.println(sql);
		PreparedStatement stm = connection.prepareStatement(sql.toString());
		try
		{
			stm.setString(1,category);
			return stm.executeUpdate();
		}
		finally
		{
			stm.close();
		}
	}
	public String fetchVersion()
	{
		return super.fetchVersion() + DOMSaver.class + "=$Revision: 1.1 $\n";
	}
	/**
	 * Returns the category.
	 * 
	 * @return String
	 */
	public String getCategory()
	{
		return category;
	}
	public String getTable()
	{
		return table;
	}
	/**
	 * Method loadDocument
	 * 
	 * @param category
	 * @param connection
	 * @return Document
	 * @throws Exception
	 */
	public Document loadDocument(String category,Connection connection) throws Exception
	{
		if (connection == null) return null;
		if (category == null || category.trim().equals("")) return null;
		Document document = DOMReader.createDocument();
		StringBuffer sql = new StringBuffer();
		// Ordering by node puts each parent before its children, because saveContent always gives
		// a child a higher id than its parent; the map lookups below rely on that.
		sql.append("select * from " + getTable() +  " where category=? ");
		sql.append("order by node,parent ");
		System.out.println(sql);
		PreparedStatement stm = connection.prepareStatement(sql.toString());
		stm.setString(1,category);
		ResultSet rs = stm.executeQuery();
		int node,parent;
		Map map = new Hashtable();
		String tag,attr;
		String content;
		Element root = null;
		while (rs.next())
		{
			node = rs.getInt("node");
			parent = rs.getInt("parent");
			tag = rs.getString("tag");
			attr = rs.getString("attribute");
			content = rs.getString("content");
			// A non-null attribute column marks an attribute row, whose parent column holds the
			// owning element's id; an attribute whose element is not in the map is dropped.
			if (attr != null)
			{
				Element parentNode = (Element)map.get(new Integer(parent));
				if (parentNode != null) parentNode.setAttribute(attr,content);
			}	
			else
			{
				Element parentNode = (Element)map.get(new Integer(parent));
				Element element = document.createElement(tag);
				// Only one text node is restored, matching saveContent, which stores just the
				// element's leading text, trimmed.
				if (content != null)
				{
					Text text = document.createTextNode(content);
					element.appendChild(text);
				}	
				map.put(new Integer(node),element);
				if (parentNode != null)	parentNode.appendChild(element);
				// The first element row, which is node 1 for rows written by saveDocument, becomes
				// the document root. Any later element whose parent id is not in the map stays
				// detached from the document.
				if (root == null) 
				{
					document.appendChild(element);
					root = element;
				}
			}	
		}	
		rs.close();
		stm.close();
		return document;
	}
	public Document loadDocument(Connection connection) throws Exception
	{
		return loadDocument(getCategory(),connection);
	}
	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				String filename = null;
				String category = null;
				String saveas = null;
				String driver = null;
				String url = null;
				String user = null;
				String password = null;
				int converter = DOMReader.TO_UNICODE;
				String action = null;
				String para;
				// Each flag takes the next argument as its value, and unknown arguments are
				// ignored. A non-numeric -t value throws from parseInt and ends up in the catch
				// below.
				for (int i=0,I=args.length; i < I; i++)
				{
					para = args[i];
					if (para.equalsIgnoreCase("-f"))
					{
						if (args.length > i + 1) filename = args[i+1];
					}	
					else
					if (para.equalsIgnoreCase("-c"))
					{
						if (args.length > i + 1) category = args[i+1];
					}
					else
					if (para.equalsIgnoreCase("-s"))
					{
						if (args.length > i + 1) saveas = args[i+1];
					}
					else
					if (para.equalsIgnoreCase("-d"))
					{
						if (args.length > i + 1) driver = args[i+1];
					}
					else
					if (para.equalsIgnoreCase("-url"))
					{
						if (args.length > i + 1) url = args[i+1];
					}
					else	
					if (para.equalsIgnoreCase("-u"))
					{
						if (args.length > i + 1) user = args[i+1];
					}
					else
					if (para.equalsIgnoreCase("-p"))
					{
						if (args.length > i + 1) password = args[i+1];
					}
					else
					if (para.equalsIgnoreCase("-t"))
					{
						if (args.length > i + 1) converter = Integer.parseInt(args[i+1]);
					}
					else	
					if (para.equalsIgnoreCase("-a"))
					{
						if (args.length > i + 1) action = args[i+1];
					}
				}				
				if (filename != null)
				{
					File file = new File(filename);
					if (file.exists())
					{
						FileInputStream fis = new FileInputStream(file);
						
						DOMReader reader = new DOMReader();
						reader.setConverter(converter);
						Document doc = reader.parseXML(fis);
						Connection conn = null;
						// An explicit connection is used only when all four of -d, -url, -u and -p
						// are given; otherwise the shared DBConnection is used.
						if (user != null && password != null && driver != null && url != null)
						{
							Class.forName(driver);
							conn = DriverManager.getConnection(url,user,password);
						}
						else
							conn = DBConnection.getConnection();
						// With auto-commit off, every insert made by saveDocument is committed
						// together by the commit below. If -c was not given, saveDocument returns
						// 0 and nothing is inserted.
						conn.setAutoCommit(false);	
						DOMSaver saver = new DOMSaver();
						int rows = saver.saveDocument(category,doc,conn);						
						conn.commit();
						System.out.println("effected " + rows + " rows.");

					}
				}
				else
				if (category != null)
				{
					Connection conn = null;
					if (user != null && password != null && driver != null && url != null)
					{
						Class.forName(driver);
						conn = DriverManager.getConnection(url,user,password);
					}
					else
						conn = DBConnection.getConnection();
					DOMSaver saver = new DOMSaver();
					// Without -f, the -a value decides the action: "d" or "delete" removes the
					// category's rows, and any other value loads them and writes them to -s or to
					// standard output.
					if ("d".equalsIgnoreCase(action) || "delete".equalsIgnoreCase(action))
					{
						int rows = saver.deleteDocument(category,conn);						
						System.out.println("effected " + rows + " records.");
					}
					else
					{	
						Document doc = saver.loadDocument(category,conn);
						if (doc != null)
						{
							DOMWriter writer = new DOMWriter();
							if (saveas != null) writer.saveAs(doc,saveas);
							else
							{	
								// Standard output always uses TO_UNICODE, whatever -t was.
								writer.setConverter(DOMReader.TO_UNICODE);
								writer.writeContent(doc.getDocumentElement(),System.out);
							}	
						}	
					}	
				}
			}
			else usage();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	protected void saveContent(Node node,PreparedStatement stm,String category,int parentId,int nodeId,Counter count) throws Exception
	{
		if (node == null) return;
		String attribute = null;
		int rows;
		String value = null;
		Node first = node.getFirstChild();
		// Only a text node in the first child position becomes the element's content; text that
		// comes after a child element is not stored.
		if (first != null && first.getNodeType() == Node.TEXT_NODE)
		{
			value = first.getNodeValue();
		}	
		if (value != null) value = value.trim();
		stm.setString(1,category);
		stm.setInt(2,nodeId);
		stm.setInt(3,parentId);
		stm.setString(4,node.getNodeName());
		// attribute is still null here, which is how loadDocument tells an element row from an
		// attribute row.
		stm.setString(5,attribute);
		stm.setString(6,value);
		rows = stm.executeUpdate();
		count.increase(rows);
		parentId = nodeId;
		// From here on, parentId holds this element's own id, so each attribute row and each child
		// element points back to it.
		int attrCount = node.getAttributes().getLength();
		for (int k=0; k < attrCount; k++)
		{
			Node attr = node.getAttributes().item(k);
			value = attr.getNodeValue();
			// A null attribute value is stored as "".
			if (value == null) value = "";
			stm.setString(1,category);
			nodeId++;
			stm.setInt(2,nodeId);
			stm.setInt(3,parentId);
			// Attribute rows repeat the owning element's tag in the tag column.
			stm.setString(4,node.getNodeName());
			stm.setString(5,attr.getNodeName());
			stm.setString(6,value);
			rows = stm.executeUpdate();
			count.increase(rows);
		}	
		Node child;
		int childCount = node.getChildNodes().getLength();
		for (int i=0; i < childCount; i++)
		{	
			child = node.getChildNodes().item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{	
				// The next id is the row total plus one, so ids stay unique as long as each insert
				// reports one row. For example, with <a x="1"><b/></a>, a gets id 1 with parent 0,
				// x gets id 2 with parent 1, the counter reaches 2, and b gets id 3 with parent 1.
				saveContent(child,stm,category,parentId,count.getCounter() + 1,count);
			}	
		}
	}
	/**
	 * Method saveDocument
	 * 
	 * @param category
	 * @param document
	 * @param connection
	 * @return int
	 * @throws Exception
	 */
	public int saveDocument(String category,Document document,Connection connection) throws Exception
	{
		if (category == null || category.trim().equals("")) return 0;
		if (connection == null) return 0;
		if (document == null) return 0;
		Counter count = new Counter();
		StringBuffer sql = new StringBuffer();
		sql.append("insert into " + getTable() + "(category,node,parent,tag,attribute,content) ");
		sql.append("values(?,?,?,?,?,?)");
		System.out.println(sql);
		PreparedStatement stm = connection.prepareStatement(sql.toString());
		try
		{
			// The root element starts at id 1 with parent 0; loadDocument finds no element for id
			// 0, so the root is attached as the document element.
			saveContent(document.getDocumentElement(),stm,category,0,1,count);
		}
		finally
		{
			stm.close();
		}
		// The result counts element rows and attribute rows together.
		return count.getCounter();
	}
	public int saveDocument(Document document,Connection connection) throws Exception
	{
		return saveDocument(getCategory(),document,connection);
	}
	/**
	 * Sets the category.
	 * 
	 * @param category The category to set
	 */
	public void setCategory(String category)
	{
		this.category = category;
	}
	public void setTable(String tableName)
	{
		table = tableName;
	}
	/**
	 * Method usage
	 */
	public static void usage()
	{
		System.out.println("USAGE : " + DOMSaver.class);
		System.out.println("\t-c category");
		System.out.println("\t-f input xml file");
		System.out.println("\t-s save as file name");
		System.out.println("\t-u user");
		System.out.println("\t-p password");
		System.out.println("\t-d driver ");
		System.out.println("\t-url url");
	}
}
