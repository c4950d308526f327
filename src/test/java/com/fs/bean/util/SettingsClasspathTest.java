/*
 * Points the thread's context class loader at the util directory under test resources, then checks
 * that global, XML and mapping settings are read from there.
 */
package com.fs.bean.util;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/** with no -D property the settings files are found by the context class loader */
public class SettingsClasspathTest {

	@BeforeClass
	public static void setUp() throws Exception {
		URL dir = SettingsClasspathTest.class.getResource("/util/");
		// A null parent leaves only the bootstrap loader above it, so resources on the application
		// class path are not found through this loader.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir }, null));
	}

	@Test
	public void loadsSettingsFromTheClasspath() {
		assertEquals("jdbc:postgresql://localhost/demo", GlobalVariable.getVariable("URL"));
		assertEquals("s3cret", GlobalVariable.getVariable("PASSWORD"));
		assertEquals("smtp", ((java.util.Map) XMLConfig.getConfig("mail")).get("host"));
		assertEquals("hello", GlobalMapping.getProperty("greeting"));
	}
}
