/*
 * Tests the menu tools on conf/menu.xml. DOM4JMenu and DOMMenu add a program under a group,
 * through their mains or their process methods, and MenuTree parses the result back to check ids,
 * descriptions, roles and rights. Output files go to a temporary directory made once for the
 * class. main runs a tool's main with out and err sent to one UTF-8 buffer, so refusal messages
 * can be searched. Later tests render a loaded tree as HTML, lists and XML, and read a program's
 * permission through AccessorBean. The WINDOW_STYLE and MENU_QUALIFIER variables set up front
 * shape that rendered output.
 */
package com.fs.bean.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.bean.gener.ComposeEvent;
import com.fs.bean.gener.MakeupInterface;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.PermissionBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	private static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("menu").toFile();
		GlobalVariable.setVariable("WINDOW_STYLE", "CLASSIC");
		// {0} takes the program id, giving ../jsp/sal001.jsp for sal001 in the rendered tree.
		GlobalVariable.setVariable("MENU_QUALIFIER", "../jsp/{0}.jsp");
	}

	private static MenuTree load(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			// The finally closes the stream even when parsing fails.
			return new MenuTree(in);
		} finally {
			in.close();
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String main(boolean dom4j, String... args) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		// err points at the new out, so both write to buf.
		System.setErr(System.out);
		try {
			if (dom4j)
				DOM4JMenu.main(args);
			else
				DOMMenu.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Decoded as UTF-8, the charset the capture stream was given.
		return buf.toString("UTF-8");
	}

	/** DOM4JMenu adds a program under an existing group, which keeps its id */
	@Test
	public void dom4jMenuAddsAProgram() throws Exception {
		File out = new File(dir, "dom4j.xml");
		main(true, "-f", "conf/menu.xml", "-id", "stk002", "-n", "Issue", "-g", "Stock", "-o", out.getPath());
		MenuTree tree = load(out);
		MenuItem stock = (MenuItem) tree.getRoot().getItemAt(0);
		// The existing Stock group keeps id 0_1, and the new program takes 0_1_3 under it.
		assertEquals("0_1", stock.getId());
		MenuItem issue = (MenuItem) tree.findItem("stk002");
		assertEquals("0_1_3", issue.getId());
		assertEquals("Issue", issue.getDescription());
		// No role was given, yet the program takes the group's role, stock.
		assertEquals("stock", issue.getRole());
		String again = main(true, "-f", out.getPath(), "-id", "stk002", "-n", "Issue", "-g", "Stock");
		// A second run on the output finds stk002 already there and says so instead of adding it.
		assertTrue(again, again.contains("stk002 is already existed"));
	}

	/** DOMMenu adds programs under a new group once, and refuses a known program */
	@Test
	public void domMenuAddsAProgram() throws Exception {
		File out = new File(dir, "dom1.xml"), out2 = new File(dir, "dom2.xml");
		// The & in both names is escaped in the file and reads back as P&L and R&D.
		main(false, "-f", "conf/menu.xml", "-id", "acc001", "-n", "P&L", "-g", "R&D", "-s", out.getPath());
		main(false, "-f", out.getPath(), "-id", "acc002", "-n", "Ledger", "-g", "R&D", "-s", out2.getPath());
		MenuTree tree = load(out2);
		// R&D sits at index 2 of the root's three children, yet its first program's id is 0_4_1.
		MenuItem group = (MenuItem) tree.getRoot().getItemAt(2);
		assertEquals("R&D", group.getDescription());
		assertEquals(3, tree.getRoot().getItems().size());
		assertEquals("0_4_1", ((MenuItem) group.getItemAt(0)).getId());
		assertEquals("P&L", ((MenuItem) tree.findItem("acc001")).getDescription());
		// The second run reused the R&D group from the first instead of making another, which
		// keeps the root at three children.
		assertEquals(group, tree.findItem("acc002").getParent());
		// No -g is given here; the known acc002 is still refused.
		String again = main(false, "-f", out2.getPath(), "-id", "acc002", "-n", "Ledger", "-s", out.getPath());
		assertTrue(again, again.contains("Ledger(acc002) is already existed"));
	}

	/** a program added through the stream and file calls keeps its existing group's id */
	@Test
	public void existingGroupKeepsItsId() throws Exception {
		DOM4JMenu menu = new DOM4JMenu();
		menu.setProgid("stk004");
		menu.setProgname("Count");
		menu.setGroupname("Stock");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The stream form writes the updated menu XML into buf, which MenuTree parses back
		// directly.
		menu.process(new FileInputStream("conf/menu.xml"), buf);
		MenuTree tree = new MenuTree(new ByteArrayInputStream(buf.toByteArray()));
		assertEquals("0_1", ((MenuItem) tree.getRoot().getItemAt(0)).getId());
		assertEquals("0_1_3", ((MenuItem) tree.findItem("stk004")).getId());
		File out = new File(dir, "dom4j-file.xml");
		// The path form reads from one file and writes to the other.
		menu.process("conf/menu.xml", out.getPath());
		assertEquals("0_1", ((MenuItem) load(out).getRoot().getItemAt(0)).getId());
		DOMMenu dom = new DOMMenu();
		dom.setProgid("stk004");
		dom.setProgname("Count");
		dom.setGroupname("Stock");
		buf = new ByteArrayOutputStream();
		dom.process(new FileInputStream("conf/menu.xml"), buf);
		tree = new MenuTree(new ByteArrayInputStream(buf.toByteArray()));
		assertEquals("0_1", ((MenuItem) tree.getRoot().getItemAt(0)).getId());
		assertEquals("0_1_3", ((MenuItem) tree.findItem("stk004")).getId());
	}

	/** a program added with the all right denied is read back as denied */
	@Test
	public void allRightWrittenIsRead() throws Exception {
		DOM4JMenu menu = new DOM4JMenu();
		menu.setProgid("stk003");
		menu.setProgname("Adjust");
		menu.setGroupname("Stock");
		// Only the all right is denied; delete stays granted.
		menu.setAlls(false);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		menu.process(new FileInputStream("conf/menu.xml"), buf);
		MenuItem item = (MenuItem) new MenuTree(new ByteArrayInputStream(buf.toByteArray())).findItem("stk003");
		assertFalse(item.canAlls());
		assertTrue(item.canDelete());
	}

	/** the HTML tree, the lists and the XML of a loaded menu */
	@Test
	public void renderLoadedMenu() throws Exception {
		MenuItem root = load(new File("conf/menu.xml")).getRoot();
		StringWriter w = new StringWriter();
		// transform writes HTML table rows, one TR per item, with expand and line images taken
		// from the ../imgs folder.
		root.transform(w);
		String html = w.toString();
		assertTrue(html, html.contains("<TR id=\"0_1\" class=\"standardRow\" leaf=\"false\" img1=\"../imgs/minus3.gif\""));
		assertTrue(html, html.contains("src=\"../imgs/line2.gif\""));
		assertTrue(html, html.contains("pid=\"sal001\" url=\"../jsp/sal001.jsp\">Order</SPAN>"));
		String lists = root.toLists();
		assertTrue(lists, lists.contains("<ul>\n\t\t\t<li><a href=\"#0\"  group=\"stk\" title=\"stk001\" pid=\"stk001\""));
		final StringBuffer made = new StringBuffer();
		// Only program items reach afterMakeup, in menu order: the names gathered are stk001
		// sal001 stk009. The other two hooks return null.
		String items = root.toListItems(0, new MakeupInterface() {
			public String beginElement(ComposeEvent event) { return null; }
			public String afterElement(ComposeEvent event) { return null; }
			public void afterMakeup(ComposeEvent event) { made.append(((MenuItem) event.getSource()).getItemname()).append(' '); }
		});
		assertEquals("stk001 sal001 stk009 ", made.toString());
		assertTrue(items, items.contains("pid=\"stk009\" role=\"stock\" url=\"../jsp/stk009.jsp\">Stock report</a>"));
		String xml = root.toXML();
		// The & in the parameters is written as &amp;.
		assertTrue(xml, xml.contains("parameters=\"date=20120815&amp;time=10:10:10\""));
		// The XML parsed back renders to the same text.
		assertEquals(xml, new MenuTree(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getRoot().toXML());
	}

	/** a program's permits through the accessor, and a group's role given to its other items */
	@Test
	public void permissionFromMenuTree() throws Exception {
		MenuTree tree = load(new File("conf/menu.xml"));
		// The upper-case id still finds stk009.
		assertEquals("stock", tree.findItem("STK009").getRole());
		AccessorBean accessor = new AccessorBean();
		accessor.setMenuTree(tree);
		// The permission carries the item's parameters with & unescaped, and its rights: all and
		// delete denied, insert allowed.
		PermissionBean p = accessor.getPermission("stk001");
		assertEquals("date=20120815&time=10:10:10", p.getParameters());
		assertFalse(p.canAlls());
		assertFalse(p.canDelete());
		assertTrue(p.canInsert());
	}
}
