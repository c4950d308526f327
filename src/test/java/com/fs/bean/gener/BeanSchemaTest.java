/*
 * Tests BeanSchema through Item, a bean of three fields whose gathered rows are Items as well. The
 * bean is filled from mock requests, grid parameters and XML, then sorted, compared, cloned and
 * rendered back as JSON and XML. request builds a proxy that answers the three parameter methods
 * from a map. rows turns code/amount pairs into numbered parameters and fills an Item with obtain,
 * and codes renders just the code column of each row. The config and mapping properties set in
 * BeforeClass must be in place before any bean is built.
 */
package com.fs.bean.gener;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

public class BeanSchemaTest {

	/**
	 * Each addSchema call declares one field with its java.sql.Types code;
	 * collectClass(Item.class) makes the rows gathered in the bean Items, which is why tests can
	 * cast getBeanAt results to Item.
	 */
	public static class Item extends BeanSchema {
		protected void initialize() {
			super.initialize();
			addSchema("code", Types.VARCHAR);
			addSchema("name", Types.VARCHAR);
			addSchema("amount", Types.DECIMAL);
			collectClass(Item.class);
		}
	}

	@BeforeClass
	public static void settings() {
		System.setProperty("global.config", "src/test/resources/beans/global_config.xml");
		System.setProperty("global.mapping", "src/test/resources/beans/global_mapping.properties");
	}

	/** a request whose parameters (each with one or more values) come from a map */
	private static HttpServletRequest request(final Map<String, String[]> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(BeanSchemaTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					// Only the first value is returned, as a servlet does for a parameter with
					// several values.
					case "getParameter": return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
					case "getParameterValues": return params.get(args[0]);
					case "getParameterNames": return Collections.enumeration(params.keySet());
					// Any other request method answers null.
					default: return null;
					}
				});
	}

	private static Item rows(String... codeAmount) {
		// LinkedHashMap keeps insertion order, so getParameterNames lists parameters in the order
		// they were put.
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		for (int i = 0; i < codeAmount.length; i += 2) {
			// Pairs are numbered from 1: ("B","1,200.00","A","300.00") gives code_1=B,
			// amount_1=1,200.00 at i=0 and code_2=A, amount_2=300.00 at i=2.
			params.put("code_" + (i / 2 + 1), new String[] { codeAmount[i] });
			params.put("amount_" + (i / 2 + 1), new String[] { codeAmount[i + 1] });
		}
		Item bean = new Item();
		bean.obtain(request(params));
		return bean;
	}

	private static String codes(Item bean) {
		return bean.toJSONArray("items", 0, new String[] { "code" });
	}

	/** one record by field name; numbered rows name_1, name_2 ...; repeated parameters, one row per value, up to a cap */
	@Test
	public void fillFromRequest() throws Exception {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		params.put("code", new String[] { "A1", "A2" });
		params.put("name", new String[] { "Apple" });
		params.put("other", new String[] { "x" });
		Item one = new Item();
		one.obtainFrom(request(params));
		// other is not an Item field and is left out; only the first of the two code values fills
		// the single record.
		assertEquals("{\"code\":\"A1\",\"name\":\"Apple\"}", one.jsonData(0, new String[] { "code", "name", "other" }));
		// Two entries, one for each field that had a parameter: code and name.
		assertTrue(one.datas().size() == 2);

		Item list = rows("B", "1,200.00", "A", "300.00");
		assertEquals(2, list.size());
		// Amounts stay as the text given, grouping comma included.
		assertEquals("{\"items\":[[\"B\",\"1,200.00\"],\n[\"A\",\"300.00\"]]}",
				list.toJSONArray("items", 0, new String[] { "code", "amount" }));

		Item repeated = new Item();
		repeated.obtain(request(params));
		// Without numbered names, each value of the repeated code parameter becomes a row; name
		// has one value, so it fills only the first row.
		assertEquals(2, repeated.size());
		assertEquals("{\"items\":[[\"A1\",\"Apple\"],\n[\"A2\"]]}", repeated.toJSONArray("items", 0, new String[] { "code", "name" }));
		Item capped = new Item();
		// The second argument caps the rows at one.
		capped.obtain(request(params), 1);
		assertEquals(1, capped.size());
	}

	/** grid parameters gridbox_row_col, columns named by the properties, fsAction + and - */
	@Test
	public void fillGridFromRequest() throws Exception {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		params.put("gridbox_1_1", new String[] { "G1" });
		params.put("gridbox_1_2", new String[] { "-" });
		params.put("gridbox_0_1", new String[] { "G0" });
		params.put("gridbox_0_2", new String[] { "+" });
		params.put("gridbox_0_3", new String[] { "unmapped" });
		Properties columns = new Properties();
		columns.setProperty("1", "code");
		columns.setProperty("2", "fsAction");
		List<BeanSchemaInterface> grid = new Item().obtainElements(request(params), columns, Item.class);
		// Row 0 with + becomes insert and row 1 with - becomes delete; column 3 has no entry in
		// columns and is dropped; rows come out by row number even though gridbox_1 was put first.
		assertEquals(2, grid.size());
		assertEquals("insert", grid.get(0).getAction());
		assertEquals("{\"code\":\"G0\"}", ((Item) grid.get(0)).jsonData(0, new String[] { "code", "name" }));
		assertEquals("delete", grid.get(1).getAction());

		// onto the rows held: row 0 signals +, row 1 (the end of the held list) is a new row of its own
		Item held = rows("A", "1");
		held.shadowMasters();
		params.clear();
		params.put("gridbox_0_1", new String[] { "A2" });
		params.put("gridbox_0_2", new String[] { "+" });
		params.put("gridbox_1_1", new String[] { "N" });
		held.obtain(request(params), columns);
		// Row 0 of the held list takes A2 and keeps no action, an inserted copy of A2 follows it,
		// and N is appended as another insert.
		assertEquals("{\"items\":[[\"A2\"],\n[\"A2\"],\n[\"N\"]]}", codes(held));
		assertNull(held.getBeanAt(0).getAction());
		assertEquals("insert", held.getBeanAt(1).getAction());
		assertEquals("insert", held.getBeanAt(2).getAction());
	}

	/** the first datas element fills the fields, each row element becomes a row */
	@Test
	public void loadXML() throws Exception {
		Item bean = new Item();
		bean.loadXML("<schema><datas><code>Z</code><name>Zed &amp; co</name></datas>"
				+ "<collects><row><code>R1</code></row><row><code>R2</code><amount>5</amount></row></collects></schema>");
		// The &amp; entity is decoded on load; amount, absent from datas, reads as an empty
		// string.
		assertEquals("Zed & co", bean.getMember("name"));
		assertEquals("", bean.getMember("amount"));
		assertEquals(2, bean.size());
		// R1 has no amount, so its array holds only the code.
		assertEquals("{\"items\":[[\"R1\"],\n[\"R2\",\"5\"]]}", bean.toJSONArray("items", 0, new String[] { "code", "amount" }));
	}

	/** JSON and XML of fields and rows; a page of rows with its page number and total; text escaped */
	@Test
	public void renderJSONAndXML() throws Exception {
		Item bean = rows("A", "1", "B&", "2", "C", "3");
		bean.setMember("name", "N\"1");
		bean.setTag("items");
		// The quote in N"1 is escaped, and the output ends with a newline.
		assertEquals("{\"name\":\"N\\\"1\"}\n", bean.toJSON(0, BeanSchemaProcess.XML_DATAS));
		// Page 2 at 2 rows per page over 3 rows holds only the third row, C; total still counts
		// all 3.
		assertEquals("{\"page\":\"2\",\"total\":\"3\",\"items\":[[\"C\"]]}",
				bean.toJSONArrayWithLimit(2, 2, 0, new String[] { "code" }));
		Item only = rows("A", "1");
		only.setTag("items");
		assertTrue(only.toJSON(0), only.toJSON(0).startsWith("{\"items\":[{\""));
		assertTrue(only.toJSONString("items", "masters").startsWith("{\"items\":[{\""));
		String row = "<row class=\"" + Item.class.getName() + "\" id=";
		// Page 1 of size 2 gives rows A and B&, each row tag carrying the class name and a counter
		// id, with & written as &amp;.
		assertEquals("<root><page>1</page><total>3</total>" + row + "\"0\"><code>A</code></row>"
				+ row + "\"1\"><code>B&amp;</code></row></root>",
				bean.toXMLDatasWithLimit(1, 2, 0, new String[] { "code" }));
		// the caller's beforeTag starts each row, with or without the counter
		String[] code = { "code" };
		assertEquals("<root>" + row + "\"0\"><b/><code>A</code></row>" + row + "\"1\"><b/><code>B&amp;</code></row>"
				+ row + "\"2\"><b/><code>C</code></row></root>", bean.toXMLDatas("root", null, null, code, false, "<b/>"));
		assertEquals("<root><page>2</page><total>3</total>" + row + "\"0\"><b/><code>C</code></row></root>",
				bean.toXMLDatasWithLimit(2, 2, "root", null, null, code, false, "<b/>"));
		String xml = bean.toXML(0);
		// The schema tag carries the bean class, the collect class and the transaction count,
		// followed by the field list.
		assertTrue(xml, xml.startsWith("<schema name=\"" + Item.class.getName() + "\" collectclass=\"" + Item.class.getName()
				+ "\" transactions=\"0\"><fields><field name=\"code\""));
		assertTrue(xml, xml.contains("<datas><name>N&quot;1</name></datas><collects>" + row + "\"0\">"));
		assertTrue(xml, xml.endsWith("</collects></schema>"));
	}

	/** unicode and native Thai text: identify 0 writes unicode, 1 native */
	@Test
	public void renderUnicodeAndNative() throws Exception {
		Item bean = new Item();
		bean.setMember("name", "\u0e01");
		assertEquals("{\"name\":\"\u0e01\"}", bean.jsonData(0, new String[] { "name" }));
		// identify 1 turns the same character into a different single-character form.
		assertEquals("{\"name\":\"\u00a1\"}", bean.jsonData(1, new String[] { "name" }));
	}

	/** numbers (with grouping commas) sort by value; sort(field) turns the order round on each call */
	@Test
	public void sortAndCompare() throws Exception {
		Item bean = rows("B", "1,200.00", "A", "300.00", "C", "25.50", "D", "300");
		// Amounts compare as numbers, with 1,200.00 read as 1200. The first call gives B (1200), A
		// and D (both 300), then C (25.50), that is descending. The second call reverses to
		// ascending. The tied A and D keep their order both times.
		bean.sort("amount");
		assertEquals("{\"items\":[[\"B\"],\n[\"A\"],\n[\"D\"],\n[\"C\"]]}", codes(bean));
		bean.sort("amount");
		assertEquals("{\"items\":[[\"C\"],\n[\"A\"],\n[\"D\"],\n[\"B\"]]}", codes(bean));
		// With true, amount and then code both descend, so the 300 tie is broken as D before A.
		bean.sort(new String[] { "amount", "code" }, true);
		assertEquals("{\"items\":[[\"B\"],\n[\"D\"],\n[\"A\"],\n[\"C\"]]}", codes(bean));

		// After that sort, index 2 holds A and index 1 holds D.
		Item a = (Item) bean.getBeanAt(2), d = (Item) bean.getBeanAt(1);
		assertTrue(a.compareTo(d) < 0);
		assertTrue(d.compareTo(a) > 0);
		// A clone compares equal to its source.
		assertEquals(0, a.compareTo(a.clone()));
		// a clone holds values of its own
		Item copy = (Item) a.clone();
		copy.setMember("code", "Z");
		assertEquals("A", a.getMember("code"));
		assertEquals("Z", copy.getMember("code"));
	}

	/** the data beans of a schema bean, by its class name or by the class a facade wraps */
	@Test
	public void mapping() throws Exception {
		List<String> expect = Arrays.asList("com.fs.bean.ctrl.BeanTable", "com.fs.bean.ctrl.BeanData");
		// The mapping file from BeforeClass lists BeanTable then BeanData for Item; a facade is
		// resolved through the Item it wraps, and a plain BeanSchema has no entry, so it gets
		// null.
		assertEquals(expect, BeanMapping.requestMapElements(new Item()));
		assertEquals(expect, BeanMapping.requestMapElements(new BeanSchemaFacade(new Item())));
		assertNull(BeanMapping.requestMapElements(new BeanSchema()));
	}
}
