/*
 * Points the -D properties for global, center, XML and mapping settings at the util test
 * resources, some at the directory and some at the file itself. The tests then check values read
 * through GlobalVariable, CenterVariable, GlobalConfig, XMLConfig and GlobalMapping. They also
 * reload XMLConfig from a stream and map JDBC URLs to dialect names.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** settings files named by -D properties: a directory or the file itself */
public class SettingsPathTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// The parent of a known resource file gives the directory that the other properties use.
		File dir = new File(SettingsPathTest.class.getResource("/util/global_config.xml").toURI()).getParentFile();
		System.setProperty("global.config", dir.getPath());
		System.setProperty("center.config", new File(dir, "center_config.xml").getPath());
		System.setProperty("xml.config", dir.getPath());
		System.setProperty("global.mapping", new File(dir, "global_mapping.properties").getPath());
	}

	@Test
	public void loadsSettingsFromTheNamedPaths() {
		// The value comes back as an Integer, not text.
		assertEquals(Integer.valueOf(60), GlobalVariable.getVariable("timeout"));
		// PASSWORD="@DBPASS" is read from center_config.xml
		assertEquals("s3cret", GlobalVariable.getVariable("password"));
		assertEquals("s3cret", CenterVariable.getVariable("dbpass"));
		assertEquals("postgre", GlobalConfig.getDataSource((String) null));
		Map codes = (Map) XMLConfig.getConfig("codes");
		// The keys come in numeric order, 9 before 10, where string order would put "10" first.
		assertEquals("[9, 10]", codes.keySet().toString());
		// The section was looked up as MAIL, in a different case from mail in the classpath test.
		assertEquals("{host=smtp, port=25}", XMLConfig.getConfig("MAIL").toString());
		assertEquals("hello", GlobalMapping.getProperty("greeting"));
	}

	/** a section named internal_reload is a section like any other */
	@Test
	public void sectionNamedInternalReload() {
		XMLConfig.reload(new java.io.ByteArrayInputStream(
				"<config><section name=\"internal_reload\"><item name=\"on\" value=\"true\"/></section></config>".getBytes()));
		assertEquals("{on=true}", XMLConfig.getConfig("internal_reload").toString());
		// The MAIL section from the file is still present after the reload.
		assertEquals("{host=smtp, port=25}", XMLConfig.getConfig("MAIL").toString());
	}

	@Test
	public void dialectFromUrl() {
		assertEquals("mysql", GlobalConfig.getDataSourceFromUrl("jdbc:mysql://127.0.0.1:3306/stock"));
		assertEquals("sqlserver", GlobalConfig.getDataSourceFromUrl("jdbc:sqlserver://h;databaseName=x"));
		assertEquals("oracle", GlobalConfig.getDataSourceFromUrl("jdbc:oracle:thin:@h:1521:x"));
		assertEquals("postgre", GlobalConfig.getDataSourceFromUrl("jdbc:postgresql://h/x"));
		// A URL with no known driver gives null.
		assertEquals(null, GlobalConfig.getDataSourceFromUrl("jdbc:h2:mem:x"));
	}
}
