/*
 * Exercises the per-request global bean, built by fromRequest from request parameters through a
 * SmartUpload over a WebRequest proxy. The tests check action parsing, mode flags, which
 * parameters are taken, the error code and message taken from exceptions, permission checks
 * against an AccessorBean, the branch range and XML/JSON output. Messages for error codes come
 * from the error_config.xml under test resources, named before any test runs.
 */
package com.fs.bean.util;

import static org.junit.Assert.*;

import com.fs.bean.BeanException;
import com.fs.bean.rmi.BeanRemoteException;
import com.jspsmart.upload.SmartUpload;

import java.rmi.ServerException;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class GlobalBeanTest {

	@BeforeClass
	public static void settings() {
		// A path relative to the working directory, so the tests expect to run from the project
		// root.
		System.setProperty("error.config", "src/test/resources/web/error_config.xml");
	}

	private static GlobalBean fromRequest(String... pairs) {
		WebRequest web = new WebRequest();
		// Pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		for (int i = 0; i < pairs.length; i += 2)
			web.parameters.put(pairs[i], pairs[i + 1]);
		SmartUpload uploader = new SmartUpload();
		uploader.initialize(web.request());
		GlobalBean fsGlobal = new GlobalBean();
		fsGlobal.obtain(uploader);
		return fsGlobal;
	}

	@Test
	public void requestGivesActionAndParameters() {
		// fsUser is sent but is not taken from the request, and the text "10" for fsChapter
		// becomes the int 10.
		GlobalBean fsGlobal = fromRequest("fsAction", "erase", "fsProg", "stk001", "fsChapter", "10",
				"fsException", "true", "fsUser", "intruder");
		assertEquals(GlobalBean.ERASE_ACTION, fsGlobal.parseAction());
		assertTrue(fsGlobal.deleteMode());
		assertEquals("stk001", fsGlobal.getFsProg());
		assertEquals(10, fsGlobal.getFsChapter());
		assertTrue(fsGlobal.isException());
		assertNull(fsGlobal.getFsUser());
		// parseAction also maps the numeric code "2553" to delete, maps unknown words to a
		// user-defined action, and maps null to an action that keyMode accepts.
		assertEquals(GlobalBean.DELETE_ACTION, GlobalBean.parseAction("2553"));
		assertEquals(GlobalBean.USER_DEFINED_ACTION, GlobalBean.parseAction("approve"));
		assertTrue(GlobalBean.keyMode(GlobalBean.parseAction(null)));
	}

	@Test
	public void throwableGivesErrorcodeAndMessage() {
		GlobalBean fsGlobal = new GlobalBean();
		// The vendor code 1062 becomes the error code, and the configured text replaces the
		// exception's own message.
		fsGlobal.setThrowable(new SQLException("unique index violated", "23000", 1062));
		assertTrue(fsGlobal.isException());
		assertEquals(1062, fsGlobal.getFsErrorcode());
		assertEquals("Duplicate record", fsGlobal.getFsMessage());

		fsGlobal = new GlobalBean();
		BeanRemoteException bex = new BeanRemoteException("locked", "S1", -3001, new String[] { "42", "jdoe" });
		// The bean looks inside the ServerException at its cause, reads -3001 from it, and fills
		// the arguments 42 and jdoe into that code's message.
		fsGlobal.setThrowable(new ServerException("remote", bex));
		assertEquals(-3001, fsGlobal.getFsErrorcode());
		assertEquals("Record 42 is locked by jdoe", fsGlobal.getFsMessage());

		// A BeanException keeps its own message as it stands.
		fsGlobal.setThrowable(new BeanException("Accessor not valid", -4011));
		assertEquals(-4011, fsGlobal.getFsErrorcode());
		assertEquals("Accessor not valid", fsGlobal.getFsMessage());
	}

	@Test
	public void allowableFollowsProgramPermission() throws Exception {
		AccessorBean fsAccessor = new AccessorBean();
		// This permission for stk001 refuses delete only.
		PermissionBean permit = new PermissionBean("stk001");
		permit.setDelete("false");
		fsAccessor.addPermission(permit);
		assertTrue(fromRequest("fsAction", "retrieve", "fsProg", "stk001").isAllowable(fsAccessor));
		assertErrorcode(-9003, fromRequest("fsAction", "delete", "fsProg", "stk001"), fsAccessor);
		// without a program permission the accessor's own rights count
		fsAccessor.setFsVar("canInsert", "false");
		fsAccessor.setFsVar("canUpdate", "false");
		fsAccessor.setFsVar("canRetrieve", "false");
		// stk002 has no program permission, so the accessor flags decide, and each refused action
		// has its own code: the default action -9001, edit -9002, query -9004, while view still
		// passes.
		assertErrorcode(-9001, fromRequest("fsProg", "stk002"), fsAccessor);
		assertErrorcode(-9002, fromRequest("fsAction", "edit"), fsAccessor);
		assertErrorcode(-9004, fromRequest("fsAction", "query"), fsAccessor);
		assertTrue(fromRequest("fsAction", "view").isAllowable(fsAccessor));
	}

	/**
	 * fail throws an AssertionError, not a BeanException, so an action that is wrongly allowed is
	 * not swallowed by the catch.
	 */
	private static void assertErrorcode(int code, GlobalBean fsGlobal, AccessorBean fsAccessor) throws Exception {
		try {
			fsGlobal.isAllowable(fsAccessor);
			fail("allowed " + fsGlobal.getFsAction());
		} catch (BeanException ex) {
			assertEquals(code, ex.getErrorCode());
		}
	}

	@Test
	public void branchRangeFollowsAllsPermission() {
		GlobalBean fsGlobal = new GlobalBean();
		// The defaults 00 to 99 span every two-digit branch.
		assertEquals("00", fsGlobal.getFsFrombranch());
		assertEquals("99", fsGlobal.getFsTobranch());
		AccessorBean fsAccessor = new AccessorBean();
		fsAccessor.setFsVar("fsBranch", "05");
		PermissionBean permit = new PermissionBean("stk001");
		permit.setAlls("false");
		fsAccessor.addPermission(permit);
		fsGlobal.setFsProg("stk001");
		// With alls false for the current program, obtain narrows both ends of the range to the
		// accessor's fsBranch.
		fsGlobal.obtain(fsAccessor);
		assertEquals("05", fsGlobal.getFsFrombranch());
		assertEquals("05", fsGlobal.getFsTobranch());
	}

	@Test
	public void xmlAndJson() {
		GlobalBean fsGlobal = fromRequest("fsAction", "insert", "fsMessage", "a<b");
		String xml = fsGlobal.toXML();
		assertTrue(xml, xml.startsWith("<global>") && xml.contains("<fsAction>insert</fsAction>")
				&& xml.contains("<fsMessage>a&lt;b</fsMessage>"));
		String json = fsGlobal.toJSON();
		assertTrue(json, json.contains("\"fsAction\":\"insert\""));
	}
}
