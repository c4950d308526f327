/*
 * Static helpers that a JSP page calls to build HTML and JavaScript fragments as strings: pager
 * bars, export and wait layers, script and stylesheet tags, alert and error blocks, and a script
 * that polls a session tracking handler. Most switches come from GlobalVariable.getVariable by
 * key, and request parameters such as fsPager and fsPeriodical decide what a partial request
 * renders. The pager builders read the current page, rows per page and block size from a
 * GlobalBean and emit links that set fsPage and submit a form, call a script function, or point at
 * a JSP URL. The export schema overloads all lead to one private method that fills an
 * ExportExpress with labelled headers. Calls share no state beyond two static strings that are
 * only read, so the methods can be called in any order.
 */
package com.fs.bean.util;

import com.fs.bean.ctrl.Tracker;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every method except fetchVersion is static and needs no instance.
 */
public class PageUtility extends com.fs.dev.version.VersionAdapter implements java.io.Serializable {

  /**
   * Platform line separator appended after most emitted lines; it only shapes the markup text, not
   * how a browser renders it.
   */
  private static String LF = System.getProperty("line.separator");
  /**
   * Default request parameter name checked by displayPager, displayTablet, includeHeader and
   * includeFooter when no key, or a blank one, is given.
   */
  private static String VERIFY_PAGER = "fsPager";

  /**
   * Fills export headers from a label file named after progid: each field becomes a header whose
   * text is the label stored under field plus suffix in the given language, or the field name
   * itself when no label is found. Returns quietly on a null export, progid or fields; an empty
   * fields array or a blank progid leaves the headers untouched but still records the tracking
   * entry when fsGlobal is present.
   */
  private static void createExportSchema(com.fs.dev.exim.ExportExpress export, GlobalBean fsGlobal, String progid, String[] fields, String language, String suffix) {
    if(export == null) return;
    if(progid == null) return;
    if(fields == null) return;
    // A null language falls back to the "EN" labels.
    if(language == null) language = "EN";
    if(fields.length > 0 && progid.trim().length() > 0) {
      String xmlfile = progid;
      // Example: progid "abc" loads "abc.xml", while "abc.xml" is used unchanged; any progid
      // containing ".xml" anywhere is left as it is.
      if(progid.indexOf(".xml") < 0) xmlfile = progid + ".xml";
      com.fs.utils.LabelConfig config = new com.fs.utils.LabelConfig(xmlfile);
      config.load();
      // Existing headers are cleared first, so a repeated call replaces the column list instead of
      // appending to it.
      export.removeHeaders();
      for(int i = 0; i < fields.length; i++) {
        String label = config.getLabel(fields[i] + suffix, language);
        // Example: field "name" with suffix "_label" looks up "name_label"; a null or empty label
        // leaves the header text as "name".
        export.addHeader(fields[i], (label != null && label.length() > 0) ? label : fields[i]);
      }
    }
    // Tracking is skipped by the progid-only overloads, which pass a null GlobalBean.
    if(fsGlobal != null) Tracker.track(fsGlobal.transform(export.getType(), "Export " + export.getType()));
  }


  /**
   * Builds a script that pops up an alert for the bean's message when ALERT_MESSAGE is "true" (any
   * case) and the message is non-empty; otherwise it tries the information text under
   * INFO_MESSAGE. At most one alert is produced, and the result is empty when neither applies or
   * fsGlobal is null.
   */
  public static String createAlertMessage(GlobalBean fsGlobal) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    String fsAlertMsg = (String)GlobalVariable.getVariable("ALERT_MESSAGE");
    // The text passes through BeanUtility.parseMessage before being placed inside the
    // double-quoted alert argument.
    if(fsAlertMsg != null && fsAlertMsg.equalsIgnoreCase("true") && fsGlobal.getFsMessage() != null && !fsGlobal.getFsMessage().equals("")) {
      buf.append("<script language=\"JavaScript\">" + LF);
      buf.append("alert(\"" + BeanUtility.parseMessage(fsGlobal.getFsMessage()) + "\");" + LF);
      buf.append("</script>" + LF);
    } else {
      // Reached both when the alert switch is off and when there is no message, so pending
      // information text still shows if INFO_MESSAGE allows it.
      fsAlertMsg = (String)GlobalVariable.getVariable("INFO_MESSAGE");
      if(fsAlertMsg != null && fsAlertMsg.equalsIgnoreCase("true") && fsGlobal.getFsInformation() != null && !fsGlobal.getFsInformation().equals("")) {
        buf.append("<script language=\"JavaScript\">" + LF);
        buf.append("alert(\"" + BeanUtility.parseMessage(fsGlobal.getFsInformation()) + "\");" + LF);
        buf.append("</script>" + LF);
      }
    }
    return buf.toString();
  }

  public static String createApplication(HttpServletRequest request, HttpServletResponse response) {
    return "";
  }

  /**
   * Pads a table with blank rows numbered fsLines through fsDefaultLines inclusive, each holding
   * fsCols empty cells; the loop counts with the parameter itself. Example: fsLines 3,
   * fsDefaultLines 5, fsCols 2 gives three rows of two cells; fsLines above fsDefaultLines gives
   * an empty string.
   */
  public static String createDefaultLines(int fsLines, int fsDefaultLines, int fsCols) {
    StringBuffer buf = new StringBuffer();
    for(; fsLines <= fsDefaultLines; fsLines ++) {
      String fsRowclass = "odd";
      // Even row numbers get class "event" and odd ones "odd", so the example rows alternate odd,
      // event, odd.
      if(fsLines % 2 == 0) fsRowclass = "event";
      buf.append("<tr class=\"" + fsRowclass + " drowclass\">" + LF);
      for(int j = 0; j < fsCols; j ++) buf.append("<td>&nbsp;</td>" + LF);
      buf.append("</tr>" + LF);
    }
    return buf.toString();
  }

  /**
   * Emits a hidden container holding an empty span with id fsmsgbox; nothing in this class shows
   * or fills it.
   */
  public static String createDialogLayer() {
    StringBuffer buf = new StringBuffer();
    buf.append("<div id=\"fsdialoglayer\" style=\"display:none;\"><span id=\"fsmsgbox\"></span></div>" + LF);
    return buf.toString();
  }

  /**
   * Renders the bean's message in a red centred div. The two values of underbanner exclude each
   * other under EXCEPTION_UNDERBANNER: with it "true" only the call with underbanner false emits,
   * otherwise only the call with underbanner true emits, so a page making both calls shows the
   * message once.
   */
  public static String createExceptionMessage(GlobalBean fsGlobal, boolean underbanner) {
    if(fsGlobal == null) return "";
    String fsUnderbanner = (String)GlobalVariable.getVariable("EXCEPTION_UNDERBANNER");
    StringBuffer buf = new StringBuffer();
    if(underbanner) {
      if(fsUnderbanner == null || !fsUnderbanner.equalsIgnoreCase("true")) {
        String fsExceptionMsg = (String)GlobalVariable.getVariable("EXCEPTION_MESSAGE");
        // Only an explicit "false" in EXCEPTION_MESSAGE hides the block; an unset variable shows
        // it, and the div is written even when the message is empty.
        if(fsExceptionMsg == null || !fsExceptionMsg.equalsIgnoreCase("false")) {
          buf.append("<div id=\"fs_errmsg\" class=\"" + "errmsgStyle" + "\"><center><font color=\"red\">" + fsGlobal.getFsMessage() + "</font></center></div>" + LF);
        }
      }
    } else {
      if(fsUnderbanner != null && fsUnderbanner.equalsIgnoreCase("true")) {
        String fsExceptionMsg = (String)GlobalVariable.getVariable("EXCEPTION_MESSAGE");
        if(fsExceptionMsg == null || !fsExceptionMsg.equalsIgnoreCase("false")) {
          buf.append("<div id=\"fs_errmsg\" class=\"" + "errmsgStyle" + "\"><center><font color=\"red\">" + fsGlobal.getFsMessage() + "</font></center></div>" + LF);
        }
      }
    }
    return buf.toString();
  }

  /**
   * Returns nothing when CONTROLLER_PANEL is "false", while an unset panel variable still renders;
   * the customize link is added only when CUSTOMIZE_CONTROLLER is "true".
   */
  public static String createExportControlLayer() {
    String fsController = (String)GlobalVariable.getVariable("CONTROLLER_PANEL");
    if(fsController != null && "false".equalsIgnoreCase(fsController)) return "";
    String fsCustomizeController = (String)GlobalVariable.getVariable("CUSTOMIZE_CONTROLLER");
    return createExportControlLayer(fsCustomizeController != null && "true".equalsIgnoreCase(fsCustomizeController));
  }

  /**
   * Builds the visible toolbar: an Add button, Excel and PDF export links and, if allowCustomizer,
   * a customize link, followed by an empty customizerlayer cell and a spacer cell.
   */
  public static String createExportControlLayer(boolean allowCustomizer) {
    StringBuffer buf = new StringBuffer();
    buf.append("<div id=\"fsexportcontrollayer\">" + LF);
    buf.append("\t<table id=\"fsexportcontroltable\" border=\"0\" class=\"export-control-table-class ui-state-default\">" + LF);
    buf.append("\t\t<tr>" + LF);
    buf.append("\t\t\t<td align=\"left\"><input type=\"button\" id=\"fsinsertbutton\" value=\"Add\" class=\"buttoninsert\"></input></td>" + LF);
    // Each onclick wraps its handler in try/catch, so a page where exportExcelHandler,
    // exportPdfHandler or customizeHandler is not defined ignores the click instead of raising a
    // script error.
    buf.append("\t\t\t<td align=\"right\" width=\"22px\"><a id=\"excel_export_linker\" class=\"exportclass excellinkclass\" onclick=\"try { exportExcelHandler(); } catch(ex) {}\"><img id=\"excelImage\" class=\"exportimgclass excelimgclass\" src=\"../images/excel.jpg\" width=\"20px\" height=\"20px\" alt=\"Excel\"></img></a></td>" + LF);
    buf.append("\t\t\t<td align=\"right\" width=\"22px\"><a id=\"pdf_export_linker\" class=\"exportclass pdflinkclass\" onclick=\"try { exportPdfHandler(); } catch(ex) {}\"><img id=\"pdfImage\" class=\"exportimgclass pdfimgclass\" src=\"../images/pdf.jpg\" width=\"20px\" height=\"20px\" alt=\"Pdf\"></img></a></td>" + LF);
    // These two appends add no line separator, so in the output they share a line with the next
    // cell.
    if(allowCustomizer) buf.append("\t\t\t<td align=\"right\" width=\"22px\"><a id=\"custom_linker\" class=\"exportclass customlinkclass\" onclick=\"try { customizeHandler(); } catch(ex) {}\"><img id=\"customImage\" class=\"exportimgclass customimgclass\" src=\"../images/customs.png\" width=\"20px\" height=\"20px\" alt=\"Customize\"></img></a></td>");
    buf.append("\t\t\t<td align=\"right\" width=\"5px\"><div id=\"customizerlayer\"></div></td>");
    buf.append("\t\t\t<td align=\"right\" width=\"10px\">&nbsp;</td>" + LF);
    buf.append("\t\t</tr>" + LF);
    buf.append("\t</table>" + LF);
    buf.append("</div>" + LF);
    return buf.toString();
  }

  /**
   * Builds a hidden, absolutely positioned export popup whose close link hides fsexportlayer. Its
   * table appears only when CONTROLLER_PANEL is "true", which is stricter than
   * createExportControlLayer where anything but "false" renders; with the variable unset this
   * returns just the empty div.
   */
  public static String createExportLayer() {
    String fsController = (String)GlobalVariable.getVariable("CONTROLLER_PANEL");
    StringBuffer buf = new StringBuffer();
    buf.append("<div id=\"fsexportlayer\" style=\"display:none; position:absolute; left:1px; top:1px;\">" + LF);
    if(fsController != null && "true".equalsIgnoreCase(fsController)) {
      buf.append("\t<table id=\"fsexporttable\" border=\"0\">" + LF);
      buf.append("\t\t<tr>" + LF);
      buf.append("\t\t\t<td align=\"right\" width=\"22px\"><a id=\"excel_export_linker\" class=\"exportclass excellinkclass\" onclick=\"try { exportExcelHandler(); } catch(ex) {}\"><img id=\"excelImage\" class=\"exportimgclass excelimgclass\" src=\"../images/excel.jpg\" width=\"20px\" height=\"20px\" alt=\"Excel\"></img></a></td>" + LF);
      buf.append("\t\t\t<td align=\"right\" width=\"22px\"><a id=\"pdf_export_linker\" class=\"exportclass pdflinkclass\" onclick=\"try { exportPdfHandler(); } catch(ex) {}\"><img id=\"pdfImage\" class=\"exportimgclass pdfimgclass\" src=\"../images/pdf.jpg\" width=\"20px\" height=\"20px\" alt=\"Pdf\"></img></a></td>" + LF);
      buf.append("\t\t\t<td align=\"center\" width=\"20px\"><a id=\"close_export_linker\" class=\"exportclass closelinkclass\" onclick=\"try { hideLayer(fsexportlayer); } catch(ex) {}\"><img id=\"closeImage\" class=\"exportimgclass closeimgclass\" src=\"../images/close.gif\" width=\"12px\" height=\"12px\" alt=\"Close\"></img></a></td>" + LF);
      buf.append("\t\t</tr>" + LF);
      buf.append("\t</table>" + LF);
    }
    buf.append("</div>" + LF);
    return buf.toString();
  }

  /**
   * These overloads lead to the request-based version, with the parameter name defaulting to
   * "fsFields" and the fallback field list defaulting to null.
   */
  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request) {
    createExportSchema(export, fsGlobal, request, "fsFields");
  }

  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request, String paramName) {
    createExportSchema(export, fsGlobal, request, null, paramName);
  }

  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request, String[] fields) {
    createExportSchema(export, fsGlobal, request, fields, "fsFields");
  }

  /**
   * The label language comes from the session attribute default_language; getSession() creates a
   * session when none exists.
   */
  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, GlobalBean fsGlobal, HttpServletRequest request, String[] fields, String paramName) {
    if(request == null) return;
    String language = (String)request.getSession().getAttribute("default_language");
    // Example: fsFields=code,name yields headers for code and name; a non-empty list from the
    // request wins over the fields argument.
    String[] fs_fields_ary = BeanUtility.split(request.getParameter(paramName), ",");
    if(fs_fields_ary != null && fs_fields_ary.length > 0) createExportSchema(export, fsGlobal, fs_fields_ary, language);
    else createExportSchema(export, fsGlobal, fields, language);
  }

  /**
   * Uses the bean's program id as the label file name and "_label" as the key suffix; without a
   * bean nothing happens, not even tracking.
   */
  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, GlobalBean fsGlobal, String[] fields, String language) {
    if(fsGlobal == null) return;
    createExportSchema(export, fsGlobal, fsGlobal.getFsProg(), fields, language, "_label");
  }

  /**
   * For callers with no GlobalBean: same labelling, but no tracking entry is recorded.
   */
  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, String progid, String[] fields, String language) {
    createExportSchema(export, null, progid, fields, language, "_label");
  }

  public static void createExportSchema(com.fs.dev.exim.ExportExpress export, String progid, String[] fields, String language, String suffix) {
    createExportSchema(export, null, progid, fields, language, suffix);
  }

  public static String createLinkStyles(AccessorBean fsAccessor) {
    return createLinkStyles(fsAccessor, "theme_");
  }

  /**
   * Turns the accessor variable fsStyles, a comma-separated list, into stylesheet link tags;
   * entries containing "/" are used as given and bare names are resolved as below.
   */
  public static String createLinkStyles(AccessorBean fsAccessor, String prefix) {
    if(fsAccessor == null) return "";
    StringBuffer buf = new StringBuffer();
    String fsStyles = fsAccessor.getFsVar("fsStyles");
    if(fsStyles != null && !fsStyles.equals("")) {
      StringTokenizer token = new StringTokenizer(fsStyles, ",");
      int i = 0;
      while(token.hasMoreTokens()) {
        String fsLinker = token.nextToken();
        // A bare name containing ".css" after its first character goes to the css folder with
        // prefix prepended; anything else is taken as a jQuery UI theme folder name. Example with
        // prefix "theme_": "main.css" becomes ../css/theme_main.css and "redmond" becomes
        // ../jquery/themes/redmond/ plus the theme's custom css file; a bare ".css" entry falls to
        // the theme branch because its index is 0.
        if(fsLinker.indexOf("/") < 0) {
          // CSS
          if(fsLinker.indexOf(".css") > 0) fsLinker = "../css/" + (prefix != null ? prefix : "") + fsLinker;
          // CSS Theme
          else fsLinker = "../jquery/themes/" + fsLinker + "/jquery-ui-1.8.2.custom.css";
        }
        // The counter only adds an extra newline before every link after the first; each link
        // already ends with its own newline.
        if(i > 0) buf.append("\n");
        buf.append("<link href=\"" + fsLinker + "\" rel=\"stylesheet\" type=\"text/css\" />\n");
        i ++;
      }
    }
    return buf.toString();
  }

  /**
   * Emits script tags for the comma-separated list in the global MAIN_SCRIPT_FILE, with no default
   * list.
   */
  public static String createMainScript(AccessorBean accessor) {
    return createScripts("MAIN_SCRIPT_FILE", null);
  }

  /**
   * Builds a pager bar that shows at most fsLimit page links at a time, with |< and << before the
   * block and >> and >| after it; each link sets fsPage and submits the form. Worked example: 95
   * rows, chapter 10, limit 3, current page 5 gives 10 pages, and the output is |< (1), << (3), 4,
   * 5 underlined, 6, >> (9), >| (10).
   */
  public static String createPageWithLimit(GlobalBean fsGlobal, int fsRows) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    // The opening table tag is written before the first cell only and then cleared; if no cell is
    // written, as with fsRows 0, the buffer stays empty and the method returns an empty string
    // without closing tags.
    String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
    int fsPageNumber = 0, fsPageNo = 0, fsTotalPage = 0;;
    // Counts pages as fsRows divided by the chapter size, rounded up: 95 rows at 10 per page give
    // 10. getFsChapter() must be positive, since a zero step never advances i.
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) fsTotalPage ++;
    int fsCounter = 0, fsPreviousPage;
    int fsStartIdx = fsGlobal.getFsPage() - 1, fsLimit = fsGlobal.getFsLimit();
    // With no limit set, blocks are as wide as the chapter size, so a chapter of 10 shows up to 10
    // page links per block.
    if(fsLimit <= 0) fsLimit = fsGlobal.getFsChapter();
    // count the complete blocks of pages before the current page
    for(fsStartIdx = fsGlobal.getFsPage(); fsStartIdx > fsLimit; fsStartIdx -= fsLimit) fsCounter ++;
    // fsPreviousPage is the last page of the block before the current one: for page 5 and limit 3
    // the loop subtracts once (5 to 2), giving 3; for page 3 nothing is subtracted and it is 0.
    fsPreviousPage = (fsCounter) * fsLimit;
    // The back links appear only past the first block, so page 3 with limit 3 shows none.
    if(fsLimit > 0 && fsGlobal.getFsPage() > fsLimit) {
      buf.append(table);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='1'; submit();\">|&lt;</A>");
      buf.append("</td>" + LF);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPreviousPage + "'; submit();\">&lt;&lt;</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    // Walks every page number; pages up to fsPreviousPage are skipped, and fsPageNo counts the
    // links written in the current block.
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) {
      fsPageNumber ++;
      if(fsLimit > 0) {
        // Deal with limitation
        if(fsPageNumber <= fsPreviousPage) continue;
        // On the first page past the block, the >> link jumps to the last page of the next block,
        // capped at the total. Example: page 7 gives 7+3-1=9; in a 10-page set, page 10 would give
        // 12, capped to 10.
        if(fsLimit < (++ fsPageNo)) {
          fsPageNumber = fsPageNumber + fsLimit - 1;
          if(fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
          buf.append(table);
          buf.append("<td class=\"page-column-class\">");
          buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPageNumber + "'; submit();\">&gt;&gt;</A>");
          buf.append("</td>" + LF);
          table = "";
          break;
        }
      }

      String fsStyle = "";
      String fsSelected = "";
      // The current page is marked by an underline style and by pageselectedclass on both the cell
      // and the anchor.
      if(fsGlobal.getFsPage() == fsPageNumber) {
        fsStyle = "style='text-decoration:underline;'";
        fsSelected = "pageselectedclass";
      }
      buf.append(table);
      buf.append("<td class=\"page-column-class " + fsSelected + "\">");
      buf.append("<A HREF=\"#\" " + fsStyle + " class=\"pagenoclass " + fsSelected + "\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPageNumber + "'; submit();\">" + fsPageNumber + "</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    // True only when the loop broke at a >> link, since fsPageNo then exceeds fsLimit;
    // fsPageNumber was overwritten there, so the pages are recounted to get the total for the >|
    // link.
    if(fsLimit < fsPageNo) {
      fsPageNumber = 0;
      for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) fsPageNumber ++;
      buf.append(table);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; fsPage.value='" + fsPageNumber + "'; submit();\">&gt;|</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    // Closing tags are added only when something was written, matching the table prefix rule
    // above.
    if(buf.length() > 0) buf.append("</tr></table>");
    return buf.toString();
  }

  /**
   * Variant emitting plain links to jspPage with fsAction=chapter plus fsChapter, fsPage and
   * fsLimit in the query string. Here fsLimit comes from the argument and is not replaced, so a
   * limit of 0 writes every page and no arrows. Pages are counted with the bean's chapter size;
   * the fsChapter argument only goes into the URLs. Example: jspPage "list.jsp", chapter 10, limit
   * 3, page 2 links to list.jsp?fsAction=chapter&fsChapter=10&fsPage=2&fsLimit=3.
   */
  public static String createPageWithLimit(String jspPage, GlobalBean fsGlobal, int fsRows, int fsChapter, int fsLimit) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
    int fsPageNumber = 0, fsPageNo = 0, fsTotalPage = 0;;
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) fsTotalPage ++;
    int fsCounter = 0, fsPreviousPage;
    int fsStartIdx = fsGlobal.getFsPage() - 1;
    // count the complete blocks of pages before the current page (none without a limit)
    for(fsStartIdx = fsGlobal.getFsPage(); fsLimit > 0 && fsStartIdx > fsLimit; fsStartIdx -= fsLimit) fsCounter ++;
    // Same block arithmetic as the form-based variant; with limit 0 the loop is skipped and the
    // product is 0, so no page is skipped.
    fsPreviousPage = (fsCounter) * fsLimit;
    if(fsLimit > 0 && fsGlobal.getFsPage() > fsLimit) {
      buf.append(table);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"" + jspPage + "?fsAction=chapter&fsChapter=" + fsChapter + "&fsPage=1&fsLimit=" + fsLimit + "\" class=\"pagenoclass\">|&lt;</A>");
      buf.append("</td>" + LF);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"" + jspPage + "?fsAction=chapter&fsChapter=" + fsChapter + "&fsPage=" + fsPreviousPage + "&fsLimit=" + fsLimit + "\" class=\"pagenoclass\">&lt;&lt;</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) {
      fsPageNumber ++;
      if(fsLimit > 0) {
        // Deal with limitation
        if(fsPageNumber <= fsPreviousPage) continue;
        // Same jump rule as above: the >> URL carries the last page of the next block, capped at
        // the total.
        if(fsLimit < (++ fsPageNo)) {
          fsPageNumber = fsPageNumber + fsLimit - 1;
          if(fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
          buf.append(table);
          buf.append("<td class=\"page-column-class\">");
          buf.append("<A HREF=\"" + jspPage + "?fsAction=chapter&fsChapter=" + fsChapter + "&fsPage=" + fsPageNumber + "&fsLimit=" + fsLimit + "\" class=\"pagenoclass\">&gt;&gt;</A>");
          buf.append("</td>" + LF);
          table = "";
          break;
        }
      }

      String fsStyle = "";
      String fsSelected = "";
      if(fsGlobal.getFsPage() == fsPageNumber) {
        fsStyle = "style='text-decoration:underline;'";
        fsSelected = "pageselectedclass";
      }
      buf.append(table);
      buf.append("<td class=\"page-column-class " + fsSelected + "\">");
      buf.append("<A HREF=\"" + jspPage + "?fsAction=chapter&fsChapter=" + fsChapter + "&fsPage=" + fsPageNumber + "&fsLimit=" + fsLimit + "\" " + fsStyle + " class=\"pagenoclass " + fsSelected + "\">" + fsPageNumber + "</A>" + LF);
      buf.append("</td>" + LF);
      table = "";
    }
    if(fsLimit < fsPageNo) {
      fsPageNumber = 0;
      for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) fsPageNumber ++;
      buf.append(table);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"" + jspPage + "?fsAction=chapter&fsChapter=" + fsChapter  + "&fsPage=" + fsPageNumber + "&fsLimit=" + fsLimit + "\" class=\"pagenoclass\">&gt;|</A>" + LF);
      buf.append("</td>" + LF);
      table = "";
    }
    if(buf.length() > 0) buf.append("</tr></table>");
    return buf.toString();
  }

  /**
   * Script-driven variant: each link sets jsForm.fsPage and then either calls jsFunction(jsForm,
   * page) or, when jsFunction is null, submits jsForm. jsForm is written into the script text as
   * given, so it must be an expression naming the form. Block arithmetic matches
   * createPageWithLimit, including the chapter-size fallback for a non-positive limit. Example:
   * jsForm "fsForm", jsFunction "go", page 4 gives fsForm.fsPage.value='4'; go(fsForm,4);
   */
  public static String createPageWithLimits(String jsFunction, String jsForm, GlobalBean fsGlobal, int fsRows) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
    int fsPageNumber = 0, fsPageNo = 0, fsTotalPage = 0;;
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) fsTotalPage ++;
    int fsCounter = 0, fsPreviousPage;
    int fsStartIdx = fsGlobal.getFsPage() - 1, fsLimit = fsGlobal.getFsLimit();
    if(fsLimit <= 0) fsLimit = fsGlobal.getFsChapter();
    // count the complete blocks of pages before the current page
    for(fsStartIdx = fsGlobal.getFsPage(); fsStartIdx > fsLimit; fsStartIdx -= fsLimit) fsCounter ++;
    fsPreviousPage = (fsCounter) * fsLimit;
    if(fsLimit > 0 && fsGlobal.getFsPage() > fsLimit) {
      buf.append(table);
      buf.append("<td class=\"page-column-class\">");
      // Each onclick is built in two appends: the fsPage assignment first, then the call from the
      // branch below, which also closes the attribute and the tag, so both branches must end with
      // the quote and bracket.
      buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; " + jsForm + ".fsPage.value='1'; ");
      if(jsFunction != null) buf.append(jsFunction + "(" + jsForm + ",1);\">");
      else buf.append(jsForm + ".submit();\">");
      buf.append("|&lt;</A>");
      buf.append("</td>" + LF);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; " + jsForm + ".fsPage.value='" + fsPreviousPage + "'; ");
      if(jsFunction != null) buf.append(jsFunction + "(" + jsForm + "," + fsPreviousPage + ");\">");
      else buf.append(jsForm + ".submit();\">");
      buf.append("&lt;&lt;</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) {
      fsPageNumber ++;
      if(fsLimit > 0) {
        // Deal with limitation
        if(fsPageNumber <= fsPreviousPage) continue;
        if(fsLimit < (++ fsPageNo)) {
          fsPageNumber = fsPageNumber + fsLimit - 1;
          if(fsPageNumber > fsTotalPage) fsPageNumber = fsTotalPage;
          buf.append(table);
          buf.append("<td class=\"page-column-class\">");
          buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; " + jsForm + ".fsPage.value='" + fsPageNumber+ "'; ");
          if(jsFunction != null) buf.append(jsFunction + "(" + jsForm + "," + fsPageNumber + ");\">");
          else buf.append(jsForm + ".submit();\">");
          buf.append("&gt;&gt;</A>");
          buf.append("</td>" + LF);
          table = "";
          break;
        }
      }

      String fsStyle = "";
      String fsSelected = "";
      if(fsGlobal.getFsPage() == fsPageNumber) {
        fsStyle = "style='text-decoration:underline;'";
        fsSelected = "pageselectedclass";
      }
      buf.append(table);
      buf.append("<td class=\"page-column-class " + fsSelected + "\">");
      buf.append("<A HREF=\"#\" " + fsStyle + " class=\"pagenoclass " + fsSelected + "\" onclick=\"if(this.disabled) return; " + jsForm + ".fsPage.value='" + fsPageNumber + "'; ");
      if(jsFunction != null) buf.append(jsFunction + "(" + jsForm + "," + fsPageNumber + ");\">");
      else buf.append(jsForm + ".submit();\">");
      buf.append(fsPageNumber + "</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    if(fsLimit < fsPageNo) {
      fsPageNumber = 0;
      for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) fsPageNumber ++;
      buf.append(table);
      buf.append("<td class=\"page-column-class\">");
      buf.append("<A HREF=\"#\" class=\"pagenoclass\" onclick=\"if(this.disabled) return; " + jsForm + ".fsPage.value='" + fsPageNumber + "'; ");
      if(jsFunction != null) buf.append(jsFunction + "(" + jsForm + "," + fsPageNumber + ");\">");
      else buf.append(jsForm + ".submit();\">");
      buf.append("&gt;|</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    if(buf.length() > 0) buf.append("</tr></table>");
    return buf.toString();
  }

  /**
   * Lists every page with no blocks or arrows, each link setting fsPage and submitting; 25 rows at
   * 10 per page give links 1, 2 and 3. The positive-chapter and empty-on-zero-rows rules of the
   * limited pager hold here too.
   */
  public static String createPageWithNoLimit(GlobalBean fsGlobal, int fsRows) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
    int fsPageNumber = 0;
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) {
      fsPageNumber ++;
      String fsStyle = "";
      String fsSelected = "";
      if(fsGlobal.getFsPage() == fsPageNumber) {
        fsStyle = "style='text-decoration:underline;'";
        fsSelected = "pageselectedclass";
      }
      buf.append(table);
      buf.append("<td class=\"page-column-class " + fsSelected + "\">");
      buf.append("<A HREF=\"#\" " + fsStyle + " class=\"pagenoclass " + fsSelected + "\" onclick=\"if(this.disabled) return; fsPage.value='"+fsPageNumber+"'; submit()\">" + fsPageNumber + "</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    if(buf.length() > 0) buf.append("</tr></table>");
    return buf.toString();
  }

  /**
   * Link-based variant with fsAction=chapter, fsChapter and fsPage in the query string and no
   * fsLimit; the page count still uses the bean's chapter size.
   */
  public static String createPageWithNoLimit(String jspPage, GlobalBean fsGlobal, int fsRows, int fsChapter) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
    int fsPageNumber = 0;
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) {
      fsPageNumber ++;
      String fsStyle = "";
      String fsSelected = "";
      if(fsGlobal.getFsPage() == fsPageNumber) {
        fsStyle = "style='text-decoration:underline;'";
        fsSelected = "pageselectedclass";
      }
      buf.append(table);
      buf.append("<td class=\"page-column-class " + fsSelected + "\">");
      buf.append("<A HREF=\"" + jspPage + "?fsAction=chapter&fsChapter=" + fsChapter  + "&fsPage=" + fsPageNumber + "\" " + fsStyle + " class=\"pagenoclass " + fsSelected + "\">" + fsPageNumber + "</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    if(buf.length() > 0) buf.append("</tr></table>");
    return buf.toString();
  }

  /**
   * Script-driven variant without blocks; each onclick follows the same jsForm and jsFunction rule
   * as createPageWithLimits.
   */
  public static String createPageWithNoLimits(String jsFunction, String jsForm, GlobalBean fsGlobal, int fsRows) {
    if(fsGlobal == null) return "";
    StringBuffer buf = new StringBuffer();
    String table = "<table id=\"fspagertable\" class=\"page-table-class\"><tr class=\"page-row-class\">";
    int fsPageNumber = 0;
    for(int i = 0; i < fsRows; i+=fsGlobal.getFsChapter()) {
      fsPageNumber ++;
      String fsStyle = "";
      String fsSelected = "";
      if(fsGlobal.getFsPage() == fsPageNumber) {
        fsStyle = "style='text-decoration:underline;'";
        fsSelected = "pageselectedclass";
      }
      buf.append(table);
      buf.append("<td class=\"page-column-class " + fsSelected + "\">");
      buf.append("<A HREF=\"#\" " + fsStyle + " class=\"pagenoclass " + fsSelected + "\" onclick=\"if(this.disabled) return; " + jsForm + ".fsPage.value='" + fsPageNumber + "'; ");
      if(jsFunction != null) buf.append(jsFunction + "(" + jsForm + "," + fsPageNumber + ");\">");
      else buf.append(jsForm + ".submit();\">");
      buf.append(fsPageNumber + "</A>");
      buf.append("</td>" + LF);
      table = "";
    }
    if(buf.length() > 0) buf.append("</tr></table>");
    return buf.toString();
  }

  /**
   * Builds a query-string fragment carrying the current fsPager and fsPeriodical values forward,
   * each preceded by prefix and URL-encoded. Example: prefix "&", fsPager "a b", fsPeriodical "5"
   * gives "&fsPager=a+b&fsPeriodical=5"; blank parameters are left out. The request must not be
   * null.
   */
  public static String createParameters(String prefix, HttpServletRequest request, HttpServletResponse response) {
    String fsPager = request.getParameter("fsPager");
    String fsPeriodical = request.getParameter("fsPeriodical");
    StringBuffer buffer = new StringBuffer();
    if(fsPager != null && fsPager.trim().length() > 0) {
      buffer.append(prefix == null ? "" : prefix);
      buffer.append("fsPager=");
      buffer.append(encodeParameter(fsPager));
    }
    if(fsPeriodical != null && fsPeriodical.trim().length() > 0) {
      buffer.append(prefix == null ? "" : prefix);
      buffer.append("fsPeriodical=");
      buffer.append(encodeParameter(fsPeriodical));
    }
    return buffer.toString();
  }

  /**
   * UTF-8 is a charset every Java platform must support, so the empty-string branch only satisfies
   * the checked exception.
   */
  private static String encodeParameter(String value) {
    try {
      return java.net.URLEncoder.encode(value, "UTF-8");
    } catch(java.io.UnsupportedEncodingException ex) {
      return "";
    }
  }

  public static String createPeriodical(HttpServletRequest request, int periodical, boolean jQuery) {
    String fs_handler = (String)GlobalVariable.getVariable("SESSION_TRACKING_HANDLER");
    // The polling URL comes from SESSION_TRACKING_HANDLER, defaulting to ../jsp/track.jsp when
    // unset or blank.
    if(fs_handler == null || fs_handler.trim().length() <= 0) fs_handler = "../jsp/track.jsp";
    return createPeriodical(request, periodical, jQuery, fs_handler);
  }

  /**
   * Returns a script that starts an interval, kept in the page variable fs_polling, which requests
   * handler again and again. The interval in minutes is picked in order: the fsPeriodical request
   * parameter, or the session attribute of that name when the parameter is blank, if it parses to
   * a positive number; else the periodical argument; else SESSION_TRACKING_INTERVAL. If none is
   * positive the result is empty.
   */
  public static String createPeriodical(HttpServletRequest request, int periodical, boolean jQuery, String handler) {
    int fs_periodical = 0;
    if(request != null) {
      String fsPeriodical = request.getParameter("fsPeriodical");
      if(fsPeriodical == null || fsPeriodical.trim().length() <= 0)
        fsPeriodical = (String)request.getSession().getAttribute("fsPeriodical");
      if(fsPeriodical != null && fsPeriodical.trim().length() > 0) {
        try {
          fs_periodical = Integer.parseInt(fsPeriodical);
        } catch(Exception ex) {
          // A non-numeric value counts as absent, so the argument is used.
          fs_periodical = 0;
        }
      }
    }
    if(fs_periodical > 0) periodical = fs_periodical;
    // The global is read only when neither source gave a positive value; a non-numeric global
    // leaves no polling.
    if(periodical <= 0) {
      Object fs_periodicalInterval = GlobalVariable.getVariable("SESSION_TRACKING_INTERVAL");
      if(fs_periodicalInterval != null) {
        try {
          periodical = Integer.parseInt(fs_periodicalInterval.toString());
        } catch (Exception ex) {
          periodical = 0;
        }
      }
    }
    if(periodical > 0) {
      // interval in minutes, converted to milliseconds
      fs_periodical = 60000 * periodical;
      // Example: 5 minutes gives an interval of 300000 ms; the int product overflows above 35791
      // minutes.
      if(jQuery) {
        // The jQuery form POSTs through $.ajax; the other form builds its own request object and
        // sends a GET. Both add a random seed parameter so each poll has a distinct URL.
        return "<script>fs_polling = setInterval(function() { $.ajax({ url : \"" + handler + "?seed=\"+Math.random(), type : \"POST\" }); }," + fs_periodical + ");</script>";
      } else {
        return "<script>fs_polling = setInterval(function() { var fs_request = null; if(window.XMLHttpRequest){ fs_request = new XMLHttpRequest(); }else if(window.ActiveXObject){ fs_request = new ActiveXObject(\"MSXML.DOMDocument\"); } fs_request.open(\"GET\",\"" + handler + "?seed=\"+Math.random(),true); fs_request.send(null); }," + fs_periodical + "); </script>";
      }
    }
    return "";
  }

  public static String createScripts(HttpServletRequest request, HttpServletResponse response, boolean firstStepped) {
    // Build with jQuery
    return createScripts(request, response, firstStepped, true);
  }

  /**
   * Emits something only when fsPeriodical is present in the request or, failing that, the
   * session; otherwise it returns empty even if a global interval exists. The chosen value is
   * stored as text on the session's fsGlobal bean. With firstStepped it only declares the page
   * variable fs_periodical; otherwise it returns createPeriodical's polling script.
   */
  public static String createScripts(HttpServletRequest request, HttpServletResponse response, boolean firstStepped, boolean jQuery) {
    if(request != null) {
      String fsPeriodical = request.getParameter("fsPeriodical");
      if(fsPeriodical == null || fsPeriodical.trim().length() <= 0)
        fsPeriodical = (String)request.getSession().getAttribute("fsPeriodical");
      if(fsPeriodical != null && fsPeriodical.trim().length() > 0) {
        // A non-numeric value falls back to SESSION_TRACKING_INTERVAL, and to 10 when that is
        // unset.
        int fs_periodical = 10;
        try {
          fs_periodical = Integer.parseInt(fsPeriodical);
        } catch (Exception ex) {
          Object fs_periodicalInterval = GlobalVariable.getVariable("SESSION_TRACKING_INTERVAL");
          if(fs_periodicalInterval != null) fs_periodical = Integer.parseInt(fs_periodicalInterval.toString());
          else fs_periodical = 10;
        }
        try {
          // Any failure reading or updating the session bean is ignored, so the script is still
          // returned.
          GlobalBean fsGlobal = (GlobalBean)request.getSession().getAttribute("fsGlobal");
          if(fsGlobal != null) fsGlobal.setFsPeriodical("" + fs_periodical);
        } catch (Exception ex) {}
        // In the second path createPeriodical reads the request and session again, and a positive
        // value parsed there wins over fs_periodical.
        if(firstStepped) return "<script>fs_periodical=" + fs_periodical + ";</script>";
        else return createPeriodical(request, fs_periodical, jQuery);
      }
    }
    return "";
  }

  public static String createScripts(String variable) {
    return createScripts(variable, null);
  }

  public static String createScripts(String variable, String defaultScripts) {
    return createScripts(variable, defaultScripts, null);
  }

  /**
   * Emits one script tag per comma-separated entry of the global variable, or of defaultScripts
   * when the variable is unset or blank, then one per entry of addingScripts. The default replaces
   * the configured list rather than merging with it. Example: variable unset, default "a.js",
   * adding "b.js,c.js" gives three tags in that order.
   */
  public static String createScripts(String variable, String defaultScripts, String addingScripts) {
    StringBuffer buf = new StringBuffer();
    String fsScripts = (String)GlobalVariable.getVariable(variable);
    if(fsScripts == null || fsScripts.trim().length() <= 0) fsScripts = defaultScripts;
    if(fsScripts != null && fsScripts.trim().length() > 0) {
      StringTokenizer token = new StringTokenizer(fsScripts, ",");
      int i = 0;
      while(token.hasMoreTokens()) {
        String fsScript = token.nextToken();
        buf.append("<SCRIPT LANGUAGE=\"JavaScript\" src=\"" + fsScript + "\"></SCRIPT>\n");
        i ++;
      }
    }
    if(addingScripts != null && addingScripts.trim().length() > 0) {
      StringTokenizer token = new StringTokenizer(addingScripts, ",");
      int i = 0;
      while(token.hasMoreTokens()) {
        String fsScript = token.nextToken();
        buf.append("<SCRIPT LANGUAGE=\"JavaScript\" src=\"" + fsScript + "\"></SCRIPT>\n");
        i ++;
      }
    }
    return buf.toString();
  }

  public static String createStyles(String variable) {
    return createStyles(variable, null);
  }

  public static String createStyles(String variable, String defaultStyles) {
    return createStyles(variable, defaultStyles, null);
  }

  /**
   * Same selection rules as createScripts, producing stylesheet link tags; entries are used
   * exactly as written, unlike createLinkStyles, which rewrites bare names.
   */
  public static String createStyles(String variable, String defaultStyles, String addingStyles) {
    StringBuffer buf = new StringBuffer();
    String fsStyles = (String)GlobalVariable.getVariable(variable);
    if(fsStyles == null || fsStyles.trim().length() <= 0) fsStyles = defaultStyles;
    if(fsStyles != null && fsStyles.trim().length() > 0) {
      StringTokenizer token = new StringTokenizer(fsStyles, ",");
      int i = 0;
      while(token.hasMoreTokens()) {
        String fsLinker = token.nextToken();
        buf.append("<link href=\"" + fsLinker + "\" rel=\"stylesheet\" type=\"text/css\" />\n");
        i ++;
      }
    }
    if(addingStyles != null && addingStyles.trim().length() > 0) {
      StringTokenizer token = new StringTokenizer(addingStyles, ",");
      int i = 0;
      while(token.hasMoreTokens()) {
        String fsLinker = token.nextToken();
        buf.append("<link href=\"" + fsLinker + "\" rel=\"stylesheet\" type=\"text/css\" />\n");
        i ++;
      }
    }
    return buf.toString();
  }

  /**
   * Hidden wait indicator; a z-index of 9999 keeps it above ordinary page content once a script
   * shows it.
   */
  public static String createWaitLayer() {
    StringBuffer buf = new StringBuffer();
    buf.append("<div id=\"fswaitlayer\" style=\"display:none; position:absolute; left:1px; top:1px; z-Index:9999;\"><img id=\"waitImage\" class=\"waitimgclass\" src=\"../images/wait.gif\" width=\"50px\" height=\"50px\"></img></div>" + LF);
    return buf.toString();
  }

  public static boolean displayPager(HttpServletRequest request, String verifyValue) {
    return displayPager(request, VERIFY_PAGER, verifyValue);
  }

  /**
   * Returns false only when the request carries a non-blank verifyKey parameter that differs,
   * ignoring case, from verifyValue. Example: fsPager=grid with verifyValue "GRID" returns true
   * and with "list" false; no parameter, a null request or a null verifyValue returns true.
   */
  public static boolean displayPager(HttpServletRequest request, String verifyKey, String verifyValue) {
    if(request != null) {
      if(verifyKey == null || verifyKey.trim().length() <= 0) verifyKey = VERIFY_PAGER;
      String checkerValue = request.getParameter(verifyKey);
      if(checkerValue != null && checkerValue.trim().length() > 0) {
        if(verifyValue != null && !verifyValue.equalsIgnoreCase(checkerValue)) return false;
      }
    }
    return true;
  }

  public static boolean displayTablet(HttpServletRequest request) {
    return displayTablet(request, VERIFY_PAGER);
  }

  /**
   * Returns false as soon as the pager parameter has any non-blank value, and true with no
   * parameter or a null request.
   */
  public static boolean displayTablet(HttpServletRequest request, String verifyKey) {
    if(request != null) {
      if(verifyKey == null || verifyKey.trim().length() <= 0) verifyKey = VERIFY_PAGER;
      String checkerValue = request.getParameter(verifyKey);
      if(checkerValue != null && checkerValue.trim().length() > 0) return false;
    }
    return true;
  }

  public static boolean includeFooter(HttpServletRequest request) {
    return includeFooter(request, VERIFY_PAGER);
  }

  /**
   * A request carrying the pager parameter never gets a footer; otherwise the footer shows unless
   * INCLUDE_FOOTER is "false".
   */
  public static boolean includeFooter(HttpServletRequest request, String verifyKey) {
    if(request != null) {
      if(verifyKey == null || verifyKey.trim().length() <= 0) verifyKey = VERIFY_PAGER;
      String verifyValue = request.getParameter(verifyKey);
      if(verifyValue != null && verifyValue.trim().length() > 0) return false;
    }
    String fsInclude = (String)GlobalVariable.getVariable("INCLUDE_FOOTER");
    if(fsInclude != null && fsInclude.equalsIgnoreCase("false")) return false;
    return true;
  }

  public static boolean includeHeader(HttpServletRequest request) {
    return includeHeader(request, VERIFY_PAGER);
  }

  /**
   * Same rule as includeFooter, using INCLUDE_HEADER.
   */
  public static boolean includeHeader(HttpServletRequest request, String verifyKey) {
    if(request != null) {
      if(verifyKey == null || verifyKey.trim().length() <= 0) verifyKey = VERIFY_PAGER;
      String verifyValue = request.getParameter(verifyKey);
      if(verifyValue != null && verifyValue.trim().length() > 0) return false;
    }
    String fsInclude = (String)GlobalVariable.getVariable("INCLUDE_HEADER");
    if(fsInclude != null && fsInclude.equalsIgnoreCase("false")) return false;
    return true;
  }

  /**
   * Sets the request decoding and the response content type from global settings. The character
   * encoding must be set before any request parameter is read, or the servlet container does not
   * apply it, so this call belongs at the start of the page.
   */
  public static void initialPage(HttpServletRequest request, HttpServletResponse response) {
    try {
      boolean verified = true;
      // with ACCEPT_ENCODING set, only apply the configured charset when the request has none
      Object verifier = GlobalVariable.getVariable("ACCEPT_ENCODING");
      // Example: with ACCEPT_ENCODING "true", a request already declaring UTF-8 keeps UTF-8;
      // without ACCEPT_ENCODING the configured charset always overrides it.
      if(verifier != null && "true".equalsIgnoreCase(verifier.toString())) verified = (request.getCharacterEncoding() == null);
      if(verified) {
        Object charset = GlobalVariable.getVariable("CHARACTER_ENCODING");
        if(charset != null && charset.toString().length() > 0) {
          request.setCharacterEncoding(charset.toString());
        }
      }
    } catch(Exception ex) { ex.printStackTrace(); }
    // A failure while setting the charset is printed and ignored, and the content type is still
    // applied; an unset or empty CONTENT_TYPE leaves the response default.
    Object contents = GlobalVariable.getVariable("CONTENT_TYPE");
    if(contents != null && contents.toString().length() > 0) response.setContentType(contents.toString());
  }

  @Override
  public String fetchVersion() {
    // Appends this class's entry to the parent's version string; the class object's text begins
    // with "class ", giving "class com.fs.bean.util.PageUtility=" followed by the revision tag and
    // a newline.
    return super.fetchVersion() + PageUtility.class + "=$Revision: 1.2 $\n";
  }

}
