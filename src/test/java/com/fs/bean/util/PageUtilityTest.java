/*
 * Tests HTML and script builders that read GlobalBean state and process-wide GlobalVariable
 * settings. They cover pagers with and without a block limit, alert and exception messages, script
 * and stylesheet tags, the keep-alive script and export column headers. Settings set by one test
 * stay set for the rest of the run, so checks such as the empty alert assume INFO_MESSAGE and
 * ALERT_MESSAGE were not set before. WebRequest supplies parameters and session values.
 */
package com.fs.bean.util;

import static org.junit.Assert.*;

import com.fs.dev.exim.ExportExpress;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageUtilityTest {

	@BeforeClass
	public static void settings() {
		// These two settings are given before any builder runs.
		GlobalVariable.setVariable("TRACKER_PATH", System.getProperty("java.io.tmpdir") + "/");
		GlobalVariable.setVariable("AUDIT_LOGGING", "false");
	}

	@Test
	public void pagers() {
		GlobalBean fsGlobal = new GlobalBean();
		fsGlobal.setFsChapter(10);
		fsGlobal.setFsPage(2);
		String pager = PageUtility.createPageWithNoLimit(fsGlobal, 35);
		// 35 records at 10 per chapter make four pages (3.5 rounded up), and page 2 carries the
		// selected class.
		assertEquals(4, pager.split("</A>").length - 1);
		assertTrue(pager, pager.contains("class=\"pagenoclass pageselectedclass\" onclick=\"if(this.disabled) return; fsPage.value='2'; submit()\">2</A>"));
		// pages 4 to 6 of 8 shown, with first, previous block, next block and last
		fsGlobal.setFsPage(4);
		// 75 records at 10 per page make 8 pages, and a limit of 3 shows page numbers in blocks of
		// three, so page 4 falls in the block 4 to 6.
		fsGlobal.setFsLimit(3);
		// The replace turns each anchor's opening tag into [n], where n is the page it sets, so
		// the checks read the target page next to the label.
		pager = PageUtility.createPageWithLimit(fsGlobal, 75).replaceAll("<A HREF=\"#\"[^>]*fsPage.value='(\\d+)'[^>]*>", "[$1]");
		assertTrue(pager, pager.contains("[1]|&lt;</A>") && pager.contains("[3]&lt;&lt;</A>") && pager.contains("[4]4</A>")
				&& pager.contains("[6]6</A>") && !pager.contains("[7]") && pager.contains("[8]&gt;&gt;</A>") && pager.contains("[8]&gt;|</A>"));
	}

	/** a jsp pager with no limit (0) lists every page */
	@Test(timeout = 10000)
	public void jspPagerWithoutLimit() {
		GlobalBean fsGlobal = new GlobalBean();
		fsGlobal.setFsChapter(10);
		fsGlobal.setFsPage(2);
		// Limit 0 means no blocks, so every page is linked and no arrow links appear; the timeout
		// makes a call that never returns fail after ten seconds.
		String pager = PageUtility.createPageWithLimit("list.jsp", fsGlobal, 35, 10, 0);
		assertEquals(4, pager.split("</A>").length - 1);
		assertTrue(pager, pager.contains("list.jsp?fsAction=chapter&fsChapter=10&fsPage=4&fsLimit=0\"") && pager.contains(">4</A>")
				&& !pager.contains("&gt;"));
	}

	@Test
	public void alertAndExceptionMessages() {
		GlobalBean fsGlobal = new GlobalBean();
		fsGlobal.setFsMessage("Say \"hi\"\nnow");
		fsGlobal.setFsInformation("Saved");
		// With neither INFO_MESSAGE nor ALERT_MESSAGE set, no alert script is written.
		assertEquals("", PageUtility.createAlertMessage(fsGlobal));
		GlobalVariable.setVariable("INFO_MESSAGE", "true");
		assertTrue(PageUtility.createAlertMessage(fsGlobal).contains("alert(\"Saved\");"));
		GlobalVariable.setVariable("ALERT_MESSAGE", "true");
		// The message is escaped for a JavaScript string: quotes become \" and the newline becomes
		// \n.
		assertTrue(PageUtility.createAlertMessage(fsGlobal).contains("alert(\"Say \\\"hi\\\"\\nnow\");"));
		// The red exception text is not escaped, and it appears only when the second argument is
		// true.
		assertTrue(PageUtility.createExceptionMessage(fsGlobal, true).contains("<font color=\"red\">Say \"hi\"\nnow</font>"));
		assertEquals("", PageUtility.createExceptionMessage(fsGlobal, false));
		GlobalVariable.setVariable("EXCEPTION_UNDERBANNER", "true");
		// EXCEPTION_UNDERBANNER reverses this: true gives nothing, and false gives the element
		// with id fs_errmsg.
		assertEquals("", PageUtility.createExceptionMessage(fsGlobal, true));
		assertTrue(PageUtility.createExceptionMessage(fsGlobal, false).contains("id=\"fs_errmsg\""));
	}

	@Test
	public void scriptsAndStylesFromSettings() {
		GlobalVariable.setVariable("MAIN_SCRIPT_FILE", "../js/a.js,../js/b.js");
		// A null argument takes the comma-separated MAIN_SCRIPT_FILE setting and writes one tag
		// per entry.
		assertEquals("<SCRIPT LANGUAGE=\"JavaScript\" src=\"../js/a.js\"></SCRIPT>\n<SCRIPT LANGUAGE=\"JavaScript\" src=\"../js/b.js\"></SCRIPT>\n",
				PageUtility.createMainScript(null));
		assertEquals("<link href=\"../css/x.css\" rel=\"stylesheet\" type=\"text/css\" />\n<link href=\"../css/y.css\" rel=\"stylesheet\" type=\"text/css\" />\n",
				PageUtility.createStyles("PAGE_STYLES", "../css/x.css", "../css/y.css"));
		AccessorBean fsAccessor = new AccessorBean();
		// An entry ending in .css becomes ../css/theme_ plus the name, and any other entry names a
		// jQuery UI theme directory.
		fsAccessor.setFsVar("fsStyles", "blue.css,smoothness");
		String links = PageUtility.createLinkStyles(fsAccessor);
		assertTrue(links, links.contains("href=\"../css/theme_blue.css\"") && links.contains("href=\"../jquery/themes/smoothness/jquery-ui-1.8.2.custom.css\""));
	}

	@Test
	public void periodicalKeepAlive() {
		GlobalVariable.setVariable("SESSION_TRACKING_HANDLER", "../jsp/alive.jsp");
		WebRequest web = new WebRequest();
		GlobalBean fsGlobal = new GlobalBean();
		web.session.put("fsGlobal", fsGlobal);
		// No fsPeriodical in the session gives an empty script.
		assertEquals("", PageUtility.createScripts(web.request(), null, false));
		web.session.put("fsPeriodical", "2");
		String script = PageUtility.createScripts(web.request(), null, false);
		// The value 2 turns into 120000 ms (2 × 60 × 1000), so it counts minutes; the random seed
		// makes each request URL different.
		assertTrue(script, script.contains("url : \"../jsp/alive.jsp?seed=\"+Math.random()") && script.contains("},120000);"));
		assertEquals("2", fsGlobal.getFsPeriodical());
		// With the third argument true, only the variable assignment is written.
		assertEquals("<script>fs_periodical=2;</script>", PageUtility.createScripts(web.request(), null, true));
	}

	@Test
	public void exportSchemaFromProgramLabels() {
		// The anonymous subclass hands out the inherited headers map so the test can check it.
		var export = new ExportExpress("excel") {
			Map<String, String> headers() {
				return headers;
			}
		};
		// This header is gone from both results, so createExportSchema replaces the headers and
		// does not add to them.
		export.addHeader("old", "Old");
		GlobalBean fsGlobal = new GlobalBean();
		fsGlobal.setFsProg("web001");
		WebRequest web = new WebRequest();
		// Field names are separated by a comma and a space, and they come out trimmed.
		web.parameters.put("fsFields", "custcode, name");
		web.session.put("default_language", "th");
		PageUtility.createExportSchema(export, fsGlobal, web.request());
		// With session language th, custcode gets its label in that language, and name, which has
		// none, keeps the field name.
		assertEquals("{custcode=รหัสลูกค้า, name=name}", export.headers().toString());
		web.session.clear();
		PageUtility.createExportSchema(export, fsGlobal, web.request());
		// With no language in the session, the English labels are used.
		assertEquals("{custcode=Customer code, name=Name}", export.headers().toString());
	}

}
