package com.fs.bean.util;

import com.fs.bean.BeanException;
import com.fs.bean.rmi.BeanRemoteException;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;
import com.jspsmart.upload.SmartUpload;

import java.io.Serializable;
import java.rmi.ServerException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * GlobalBean,
 * represent global variables instance
 * @see com.fs.bean.util.PermissionBean
 */
public class GlobalBean extends VersionAdapter implements Cloneable, Serializable {

    /** Define unknown action status code */
    public static final int UNKNOWN_ACTION = 2550;
    /** Define insert action status code */
    public static final int INSERT_ACTION = 2551;
    /** Define update action status code */
    public static final int UPDATE_ACTION = 2552;
    /** Define delete action status code */
    public static final int DELETE_ACTION = 2553;
    /** Define retrieve action status code */
    public static final int RETRIEVE_ACTION = 2554;
    /** Define view action status code */
    public static final int VIEW_ACTION = 2555;
    /** Define verify action status code */
    public static final int VERIFY_ACTION = 2556;
    /** Define collect action status code */
    public static final int COLLECT_ACTION = 2557;
    /** Define query action status code */
    public static final int QUERY_ACTION = 2558;
    /** Define show action status code */
    public static final int SHOW_ACTION = 2559;
    /** Define display action status code */
    public static final int DISPLAY_ACTION = 2560;
    /** Define edit action status code */
    public static final int EDIT_ACTION = 2561;
    /** Define erase action status code */
    public static final int ERASE_ACTION = 2562;
    /** Define add action status code */
    public static final int ADD_ACTION = 2563;
    /** Define inquiry action status code */
    public static final int INQUIRY_ACTION = 2564;
    /** Define chapter action status code */
    public static final int CHAPTER_ACTION = 2565;
    /** Define resume action status code */
    public static final int RESUME_ACTION = 2566;
    /** Define home action status code */
    public static final int HOME_ACTION = 2567;
    /** Define entry action status code */
    public static final int ENTRY_ACTION = 2568;
    /** Define enter action status code */
    public static final int ENTER_ACTION = 2569;
    /** Define cancel action status code */
    public static final int CANCEL_ACTION = 2570;
    /** Define return action status code */
    public static final int RETURN_ACTION = 2571;
    /** Define user defined action status code */
    public static final int USER_DEFINED_ACTION = 2572;
    /** Define remove action status code */
    public static final int REMOVE_ACTION = 2573;
    /** Define reset action status code */
    public static final int RESET_ACTION = 2574;
    /** Define enquiry action status code */
    public static final int ENQUIRY_ACTION = 2575;
    /** Define entrance action status code */
    public static final int ENTRANCE_ACTION = 2576;

    /** Define insert action name */
    public static final String INSERT_MODE = "insert";
    /** Define update action name */
    public static final String UPDATE_MODE = "update";
    /** Define delete action name */
    public static final String DELETE_MODE = "delete";
    /** Define retrieve action name */
    public static final String RETRIEVE_MODE = "retrieve";
    /** Define verify action name */
    public static final String VERIFY_MODE = "verify";
    /** Define collect action name */
    public static final String COLLECT_MODE = "collect";
    /** Define query action name */
    public static final String QUERY_MODE = "query";
    /** Define view action name */
    public static final String VIEW_MODE = "view";
    /** Define show action name */
    public static final String SHOW_MODE = "show";
    /** Define display action name */
    public static final String DISPLAY_MODE = "display";
    /** Define edit action name */
    public static final String EDIT_MODE = "edit";
    /** Define erase action name */
    public static final String ERASE_MODE = "erase";
    /** Define add action name */
    public static final String ADD_MODE = "add";
    /** Define inquiry action name */
    public static final String INQUIRY_MODE = "inquiry";
    /** Define chapter action name */
    public static final String CHAPTER_MODE = "chapter";
    /** Define resume action name */
    public static final String RESUME_MODE = "resume";
    /** Define home action name */
    public static final String HOME_MODE = "home";
    /** Define entry action name */
    public static final String ENTRY_MODE = "entry";
    /** Define enter action name */
    public static final String ENTER_MODE = "enter";
    /** Define cancel action name */
    public static final String CANCEL_MODE = "cancel";
    /** Define return action name */
    public static final String RETURN_MODE = "return";
    /** Define user defined action name */
    public static final String USER_DEFINED_MODE = "user_defined";
    /** Define remove action name */
    public static final String REMOVE_MODE = "remove";
    /** Define reset action name */
    public static final String RESET_MODE = "reset";
    /** Define enquiry action name */
    public static final String ENQUIRY_MODE = "enquiry";
    /** Define entrance name */
    public static final String ENTRANCE_MODE = "entrance";

    /** Global branch number for branch range start */
    public static final String KN_FROM_BRANCH = "00";
    /** Global branch number for branch range end */
    public static final String KN_TO_BRANCH = "99";

    /**
     * These are the only request parameters obtain(SmartUpload) copies into the bean.
     */
    private static String[] fields =
    {
            "fsAction", "fsChapter", "fsLimit", "fsMessage", "fsMode", "fsNumber", "fsPage", "fsProg",
            "fsTarget", "fsSuccess", "fsException", "fsXml", "fsXmldata", "fsAjax", "fsJson", "fsJsondata", "fsErrorcode", "fsLanguage"
    };

    private Hashtable fshat = new Hashtable();

    /** Constructs a GlobalBean view. */
    public GlobalBean() {
        super();
    }

    /** Constructs a GlobalBean view by relatable value. */
    public GlobalBean(RelatableInterface relatable) {
        this();
        setRelatable(relatable);
    }

    /** Determines whether session parameter is saved. */
    public static boolean bufferMode(int action) {
        // The static mode tests below only compare codes and accept any int. An unknown code gives
        // false everywhere except keyMode, which accepts UNKNOWN_ACTION.
        if (action == VIEW_ACTION) {
            return true;
        }
        if (action == SHOW_ACTION) {
            return true;
        }
        if (action == DISPLAY_ACTION) {
            return true;
        }
        if (action == ADD_ACTION) {
            return true;
        }
        if (action == ENTRY_ACTION) {
            return true;
        }
        if (action == CHAPTER_ACTION) {
            return true;
        }
        if (action == RESUME_ACTION) {
            return true;
        }
        if (action == HOME_ACTION) {
            return true;
        }
        if (action == CANCEL_ACTION) {
            return true;
        }
        if (action == RETURN_ACTION) {
            return true;
        }
        if (action == REMOVE_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether session parameter is changed. */
    public static boolean changeMode(int action) {
        if (action == HOME_ACTION) {
            return true;
        }
        if (action == CANCEL_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether delete action. */
    public static boolean deleteMode(int action) {
        if (action == DELETE_ACTION) {
            return true;
        }
        if (action == ERASE_ACTION) {
            return true;
        }
        if (action == REMOVE_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether insert action. */
    public static boolean insertMode(int action) {
        if (action == INSERT_ACTION) {
            return true;
        }
        if (action == ADD_ACTION) {
            return true;
        }
        if (action == ENTRY_ACTION) {
            return true;
        }
        if (action == ENTER_ACTION) {
            return true;
        }
        if (action == ENTRANCE_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether key action. */
    public static boolean keyMode(int action) {
        // UNKNOWN_ACTION counts as a key action, so a bean with no fsAction is treated the same
        // way as an insert.
        if (action == UNKNOWN_ACTION) {
            return true;
        }
        if (action == INSERT_ACTION) {
            return true;
        }
        if (action == RETRIEVE_ACTION) {
            return true;
        }
        if (action == QUERY_ACTION) {
            return true;
        }
        if (action == ADD_ACTION) {
            return true;
        }
        if (action == ENTRY_ACTION) {
            return true;
        }
        if (action == ENTER_ACTION) {
            return true;
        }
        if (action == INQUIRY_ACTION) {
            return true;
        }
        if (action == DISPLAY_ACTION) {
            return true;
        }
        return false;
    }

    /** Translate action status code. */
    public static int parseAction(String action) {
        // A null or blank action maps to UNKNOWN_ACTION before any name matching.
        if (action == null || action.trim().equals("")) {
            return UNKNOWN_ACTION;
        }
        if (action.equalsIgnoreCase(INSERT_MODE)) {
            return INSERT_ACTION;
        }
        if (action.equalsIgnoreCase(UPDATE_MODE)) {
            return UPDATE_ACTION;
        }
        if (action.equalsIgnoreCase(DELETE_MODE)) {
            return DELETE_ACTION;
        }
        if (action.equalsIgnoreCase(RETRIEVE_MODE)) {
            return RETRIEVE_ACTION;
        }
        if (action.equalsIgnoreCase(VERIFY_MODE)) {
            return VERIFY_ACTION;
        }
        if (action.equalsIgnoreCase(COLLECT_MODE)) {
            return COLLECT_ACTION;
        }
        if (action.equalsIgnoreCase(QUERY_MODE)) {
            return QUERY_ACTION;
        }
        if (action.equalsIgnoreCase(VIEW_MODE)) {
            return VIEW_ACTION;
        }
        if (action.equalsIgnoreCase(SHOW_MODE)) {
            return SHOW_ACTION;
        }
        if (action.equalsIgnoreCase(EDIT_MODE)) {
            return EDIT_ACTION;
        }
        if (action.equalsIgnoreCase(ERASE_MODE)) {
            return ERASE_ACTION;
        }
        if (action.equalsIgnoreCase(ADD_MODE)) {
            return ADD_ACTION;
        }
        if (action.equalsIgnoreCase(INQUIRY_MODE)) {
            return INQUIRY_ACTION;
        }
        if (action.equalsIgnoreCase(DISPLAY_MODE)) {
            return DISPLAY_ACTION;
        }
        if (action.equalsIgnoreCase(CHAPTER_MODE)) {
            return CHAPTER_ACTION;
        }
        if (action.equalsIgnoreCase(RESUME_MODE)) {
            return RESUME_ACTION;
        }
        if (action.equalsIgnoreCase(HOME_MODE)) {
            return HOME_ACTION;
        }
        if (action.equalsIgnoreCase(ENTRY_MODE)) {
            return ENTRY_ACTION;
        }
        if (action.equalsIgnoreCase(ENTER_MODE)) {
            return ENTER_ACTION;
        }
        if (action.equalsIgnoreCase(CANCEL_MODE)) {
            return CANCEL_ACTION;
        }
        if (action.equalsIgnoreCase(RETURN_MODE)) {
            return RETURN_ACTION;
        }
        if (action.equalsIgnoreCase(USER_DEFINED_MODE)) {
            return USER_DEFINED_ACTION;
        }
        if (action.equalsIgnoreCase(REMOVE_MODE)) {
            return REMOVE_ACTION;
        }
        if (action.equalsIgnoreCase(RESET_MODE)) {
            return RESET_ACTION;
        }
        if (action.equalsIgnoreCase(ENQUIRY_MODE)) {
            return ENQUIRY_ACTION;
        }
        if (action.equalsIgnoreCase(ENTRANCE_MODE)) {
            return ENTRANCE_ACTION;
        }
        // Text that matches no mode name is tried as a number, so a numeric code such as "2553"
        // maps back to DELETE_ACTION. Any other unmatched text becomes USER_DEFINED_ACTION.
        // Neither the name matching nor parseInt trims, so " insert" also ends up as
        // USER_DEFINED_ACTION.
        try {
            return Integer.parseInt(action);
        } catch (Exception e) {
            return USER_DEFINED_ACTION;
        }
    }

    /** Determines whether refresh action. */
    public static boolean refreshMode(int action) {
        if (action == INSERT_ACTION) {
            return true;
        }
        if (action == UPDATE_ACTION) {
            return true;
        }
        if (action == DELETE_ACTION) {
            return true;
        }
        if (action == EDIT_ACTION) {
            return true;
        }
        if (action == ERASE_ACTION) {
            return true;
        }
        if (action == RESUME_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether resume action. */
    public static boolean resumeMode(int action) {
        if (action == RESUME_ACTION) {
            return true;
        }
        if (action == HOME_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether retrieve action. */
    public static boolean retrieveMode(int action) {
        if (action == RETRIEVE_ACTION) {
            return true;
        }
        if (action == COLLECT_ACTION) {
            return true;
        }
        if (action == QUERY_ACTION) {
            return true;
        }
        if (action == INQUIRY_ACTION) {
            return true;
        }
        if (action == ENQUIRY_ACTION) {
            return true;
        }
        return false;
    }

    /** Determines whether update action. */
    public static boolean updateMode(int action) {
        if (action == VIEW_ACTION) {
            return true;
        }
        if (action == SHOW_ACTION) {
            return true;
        }
        if (action == DISPLAY_ACTION) {
            return true;
        }
        if (action == ADD_ACTION) {
            return true;
        }
        if (action == ENTRY_ACTION) {
            return true;
        }
        if (action == RETRIEVE_ACTION) {
            return true;
        }
        if (action == QUERY_ACTION) {
            return true;
        }
        if (action == INQUIRY_ACTION) {
            return true;
        }
        return false;
    }

    /**
     * Translate String value for boolean.
     * @exception none
     */
    protected boolean parseBoolean(String value) {
        if (value == null || value.trim().equals("")) {
            return false;
        }
        try {
            // Boolean.valueOf does not throw; only "true" in any case gives true. " true" with
            // spaces gives false because it is not trimmed.
            return Boolean.valueOf(value).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Translate String value for integer.
     * @exception none
     */
    protected int parseInt(String value, int defaultValue) {
        if (value == null || value.trim().equals("")) {
            return defaultValue;
        }
        try {
            // Integer.parseInt does not trim, so " 5" yields the default value rather than 5.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Translate Throwable message to string. */
    protected String parseMessage(String message) {
        if (message == null || message.indexOf("\n") < 0) {
            return message;
        }
        StringBuffer buf = new StringBuffer();
        // Lines are joined with no separator, so "a\nb" becomes "ab". Carriage returns are kept.
        StringTokenizer token = new StringTokenizer(message, "\n");
        while (token.hasMoreTokens()) {
            buf.append(token.nextToken());
        }
        return buf.toString();
    }

    /** Determines whether session parameter is saved. */
    public boolean bufferMode() {
        return bufferMode(parseAction());
    }

    /** Determines whether session parameter is changed. */
    public boolean changeMode() {
        return changeMode(parseAction());
    }

    /** Method for cloning object. */
    public Object clone() {
        try {
            GlobalBean copy = (GlobalBean) super.clone();
            // The table is cloned so that setting or removing keys on the copy leaves the original
            // untouched. The stored values, such as the PermissionBean, are still shared.
            copy.fshat = (Hashtable) fshat.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /** Determines whether delete action. */
    public boolean deleteMode() {
        return deleteMode(parseAction());
    }

    /** Returns original GlobalBean object definition. */
    public String fetchDefinition() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(GlobalBean.class + "\n");
        buffer.append("FS-20111005-145454 : fixed parse error code by return absolute integer value\n");
        return super.fetchDefinition() + buffer.toString();

    }

    /** Returns original GlobalBean object version. */
    public String fetchVersion() {
        return super.fetchVersion() + GlobalBean.class + "=$Revision: 1.21 $\n";
    }

    /** Returns fsAction parameter. */
    public String getFsAction() {
        return getFsVar("fsAction");
    }

    /** Returns fsAddress parameter. */
    public String getFsAddress() {
        return getFsVar("fsAddress");
    }

    /** Returns fsAjax parameter. */
    public String getFsAjax() {
        return getFsVar("fsAjax");
    }

    /** Returns fsAuthlevel parameter. */
    public int getFsAuthlevel() {
        // A missing or non-numeric value reads as 0; the isolation and number getters default to
        // -1 instead.
        return parseInt(getFsVar("fsAuthlevel"), 0);
    }

    /** Returns fsBranch parameter. */
    public String getFsBranch() {
        return getFsVar("fsBranch");
    }

    /** Returns fsCenterIsolation parameter. */
    public int getFsCenterIsolation() {
        return parseInt(getFsVar("fsCenterIsolation"), -1);
    }

    /** Returns fsCenterSection parameter. */
    public String getFsCenterSection() {
        return getFsVar("fsCenterSection");
    }

    /** Returns fsChapter parameter. */
    public int getFsChapter() {
        return parseInt(getFsVar("fsChapter"), 0);
    }

    /** Returns fsDate parameter. */
    public String getFsDate() {
        return getFsVar("fsDate");
    }

    /** Returns fsDivision parameter. */
    public String getFsDivision() {
        return getFsVar("fsDivision");
    }

    /** Returns fsErrorcode parameter. */
    public int getFsErrorcode() {
        return parseInt(getFsVar("fsErrorcode"), 0);
    }

    /** Returns fsFrombranch parameter. */
    public String getFsFrombranch() {
        String result = getFsVar("fsFrombranch");
        // When no range start is set, a user whose permission does not allow all branches is
        // limited to their own fsBranch. Without a permission object, the full range starting at
        // "00" is used.
        if (result == null) {
            PermissionBean permit = getPermission();
            if (permit != null && !permit.canAlls()) {
                return getFsBranch();
            }
            return KN_FROM_BRANCH;
        }
        return result;
    }

    /** Returns fsGlobalIsolation parameter. */
    public int getFsGlobalIsolation() {
        return parseInt(getFsVar("fsGlobalIsolation"), -1);
    }

    /** Returns fsGlobalSection parameter. */
    public String getFsGlobalSection() {
        return getFsVar("fsGlobalSection");
    }

    /** Returns fsInfo parameter. */
    public String getFsInformation() {
        // Never returns null; an unset value is converted as "".
        String fsInfo = getFsVar("fsInfo");
        if (fsInfo == null) {
            fsInfo = "";
        }
        return BeanUtility.nativeToUnicode(fsInfo);
    }

    /** Returns fsIsolation parameter. */
    public int getFsIsolation() {
        return parseInt(getFsVar("fsIsolation"), -1);
    }

    /** Returns fsJson parameter. */
    public String getFsJson() {
        return getFsVar("fsJson");
    }

    /** Returns fsJsondata parameter. */
    public String getFsJsondata() {
        return getFsVar("fsJsondata");
    }

    /** Returns fsKey parameter. */
    public String getFsKey() {
        return getFsVar("fsKey");
    }

    /** Returns fsLanguage parameter. */
    public String getFsLanguage() {
        return getFsVar("fsLanguage");
    }

    /** Returns fsLimit parameter. */
    public int getFsLimit() {
        return parseInt(getFsVar("fsLimit"), 0);
    }

    /** Returns fsMessage parameter. */
    public String getFsMessage() {
        // Never returns null; an unset message is converted as "".
        String fsMessage = getFsVar("fsMessage");
        if (fsMessage == null) {
            fsMessage = "";
        }
        return BeanUtility.nativeToUnicode(fsMessage);
    }

    /** Returns fsMode parameter. */
    public String getFsMode() {
        // Never returns null; an unset mode reads as "".
        if (getFsVar("fsMode") == null) {
            return "";
        }
        return getFsVar("fsMode");
    }

    /** Returns fsNumber parameter. */
    public int getFsNumber() {
        return parseInt(getFsVar("fsNumber"), -1);
    }

    /** Returns fsPage parameter. */
    public int getFsPage() {
        return parseInt(getFsVar("fsPage"), 0);
    }

    /** Returns fsPeriodical parameter. */
    public String getFsPeriodical() {
        return getFsVar("fsPeriodical");
    }

    /** Returns fsPosition parameter. */
    public String getFsPosition() {
        return getFsVar("fsPosition");
    }

    /** Returns fsProg parameter. */
    public String getFsProg() {
        return getFsVar("fsProg");
    }

    /** Returns fsRoles parameter. */
    public String getFsRoles() {
        return getFsVar("fsRoles");
    }

    /** Returns fsRowid parameter. */
    public String getFsRowid() {
        return getFsVar("fsRowid");
    }

    /** Returns fsSection parameter. */
    public String getFsSection() {
        return getFsVar("fsSection");
    }

    /** Returns fsSite parameter. */
    public String getFsSite() {
        return getFsVar("fsSite");
    }

    /** Returns fsSupervisor parameter. */
    public String getFsSupervisor() {
        return getFsVar("fsSupervisor");
    }

    /** Returns fsSyncos parameter. */
    public String getFsSyncos() {
        return getFsVar("fsSyncos");
    }

    /** Returns fsSystem parameter. */
    public String getFsSystem() {
        return getFsVar("fsSystem");
    }

    /** Returns fsSystemDate parameter. */
    public String getFsSystemdate() {
        return getFsVar("fsSystemDate");
    }

    /** Returns fsTarget parameter. */
    public String getFsTarget() {
        // Never returns null; an unset target reads as "".
        if (getFsVar("fsTarget") == null) {
            return "";
        }
        return getFsVar("fsTarget");
    }

    /** Returns fsTobranch parameter. */
    public String getFsTobranch() {
        String result = getFsVar("fsTobranch");
        // This mirrors getFsFrombranch: a restricted user ends at their own fsBranch, and everyone
        // else ends at "99".
        if (result == null) {
            PermissionBean permit = getPermission();
            if (permit != null && !permit.canAlls()) {
                return getFsBranch();
            }
            return KN_TO_BRANCH;
        }
        return result;
    }

    /** Returns fsUser parameter. */
    public String getFsUser() {
        return getFsVar("fsUser");
    }

    /** Returns the parameter stored under the given key. */
    public String getFsVar(String key) {
        // A null key reads as absent instead of reaching Hashtable, which would throw.
        if (key == null) {
            return null;
        }
        return (String) fshat.get(key);
    }

    /** Returns fsXml parameter. */
    public String getFsXml() {
        return getFsVar("fsXml");
    }

    /** Returns fsXmldata parameter. */
    public String getFsXmldata() {
        return getFsVar("fsXmldata");
    }

    /** Returns the user name. */
    public String getName() {
        return getFsUser();
    }

    /** Returns PermissionBean object. */
    public PermissionBean getPermission() {
        // Stored next to the string parameters, but read here by cast, so this key must hold a
        // PermissionBean.
        return (PermissionBean) fshat.get("fsPermission");
    }

    /** Returns the relatable value, falling back to the user name and then the super name. */
    public String getRelatable() {
        // Falls back to the fsUser entry when no relatable value is set, and to the inherited name
        // when neither is set.
        return super.getRelatable() == null ?
               getFsUser() == null ? super.getName() : getFsUser() : super.getRelatable();
    }

    /**
     * Returns true if target is defined.
     * @exception none
     */
    public boolean hasTarget() {
        String value = getFsVar("fsTarget");
        // Whitespace alone does not count as a target, even though getFsTarget returns it
        // unchanged.
        if (value == null || value.trim().equals("")) {
            return false;
        }
        return true;
    }

    /** Determines whether insert action. */
    public boolean insertMode() {
        return insertMode(parseAction());
    }

    /**
     * Returns true if ajax request is defined.
     * @exception none
     */
    public boolean isAjax() {
        return parseBoolean(getFsVar("fsAjax"));
    }

    /**
     * Returns an allowable of insert/update/delete as boolean object.
     * @throw BeanException
     */
    public boolean isAllowable(AccessorBean bean) throws Exception {
        if (bean == null) {
            return true;
        }
        int action = parseAction();
        switch (action) {
        case INSERT_ACTION:
        case ADD_ACTION:
        case ENTRY_ACTION:
        case ENTER_ACTION:
        case ENTRANCE_ACTION:
        // A blank or missing fsAction parses to UNKNOWN_ACTION and is checked as an insert.
        case UNKNOWN_ACTION:
            // A program-specific permission, when one exists for fsProg, replaces the bean-wide
            // flags. Each guarded branch either returns true or throws, so this method never
            // returns false.
            if (getFsProg() != null) {
                PermissionBean permit = bean.getPermission(getFsProg());
                if (permit != null) {
                    if (!permit.canInsert()) {
                        throw new BeanException("Insert permisssion is not allow", -9001);
                    }
                    return permit.canInsert();
                }
            }
            if (!bean.canInsert()) {
                throw new BeanException("Insert permisssion is not allow", -9001);
            }
            return bean.canInsert();
        case UPDATE_ACTION:
        case EDIT_ACTION:
            if (getFsProg() != null) {
                PermissionBean permit = bean.getPermission(getFsProg());
                if (permit != null) {
                    if (!permit.canUpdate()) {
                        throw new BeanException("Update permission is not allow", -9002);
                    }
                    return permit.canUpdate();
                }
            }
            if (!bean.canUpdate()) {
                throw new BeanException("Update permission is not allow", -9002);
            }
            return bean.canUpdate();
        case DELETE_ACTION:
        case ERASE_ACTION:
            if (getFsProg() != null) {
                PermissionBean permit = bean.getPermission(getFsProg());
                if (permit != null) {
                    if (!permit.canDelete()) {
                        throw new BeanException("Delete permission is not allow", -9003);
                    }
                    return permit.canDelete();
                }
            }
            if (!bean.canDelete()) {
                throw new BeanException("Delete permission is not allow", -9003);
            }
            return bean.canDelete();
        case RETRIEVE_ACTION:
        case COLLECT_ACTION:
        case QUERY_ACTION:
        case INQUIRY_ACTION:
        case ENQUIRY_ACTION:
            if (getFsProg() != null) {
                PermissionBean permit = bean.getPermission(getFsProg());
                if (permit != null) {
                    if (!permit.canRetrieve()) {
                        throw new BeanException("Retrieve permission is not allow", -9004);
                    }
                    return permit.canRetrieve();
                }
            }
            if (!bean.canRetrieve()) {
                throw new BeanException("Retrieve permission is not allow", -9004);
            }
            return bean.canRetrieve();
        // Actions not listed here, including VIEW, SHOW, DISPLAY and USER_DEFINED, need no
        // permission check.
        default:
            return true;
        }
    }

    /**
     * Returns an exception as boolean object.
     * @exception none
     */
    public boolean isException() {
        // setThrowable stores a Boolean, a request copies the text, e.g. "true".
        Object fsException = fshat.get("fsException");
        if (fsException != null) {
            return Boolean.valueOf(fsException.toString()).booleanValue();
        }
        return false;
    }

    /**
     * Returns true if json request is defined.
     * @exception none
     */
    public boolean isJson() {
        return parseBoolean(getFsVar("fsJson"));
    }

    /**
     * Returns true if jsondata request is defined.
     * @exception none
     */
    public boolean isJsondata() {
        return parseBoolean(getFsVar("fsJsondata"));
    }

    /** Returns an periodical as boolean object. */
    public boolean isPeroidical() {
        String fs_periodical = getFsVar("fsPeriodical");
        // Any non-blank value counts as periodical, including "false".
        if (fs_periodical == null || fs_periodical.trim().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a success as boolean object.
     * @exception none
     */
    public boolean isSuccess() {
        return parseBoolean(getFsVar("fsSuccess"));
    }

    /**
     * Returns true if xml request is defined.
     * @exception none
     */
    public boolean isXml() {
        return parseBoolean(getFsVar("fsXml"));
    }

    /**
     * Returns true if xmldata request is defined.
     * @exception none
     */
    public boolean isXmldata() {
        return parseBoolean(getFsVar("fsXmldata"));
    }

    /** Determines whether key action. */
    public boolean keyMode() {
        return keyMode(parseAction());
    }

    /** Obtain AccessorBean parameters. */
    public void obtain(AccessorBean bean) {
        if (bean == null) {
            return;
        }
        // Every entry of the accessor's map is copied, overwriting ours with the same key.
        Enumeration keys = bean.fshat.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object value = bean.fshat.get(key);
            fshat.put(key, value);
        }
        // This runs after the copy, so fsProg may come from the copied entries. A program
        // permission found here replaces any copied fsPermission; when none is found, the copied
        // one is kept.
        PermissionBean permit = bean.getPermission(getFsProg());
        if (permit != null) {
            fshat.put("fsPermission", permit);
        }
    }

    /** Obtain SmartUpload input parameter. */
    public void obtain(SmartUpload uploader) {
        if (uploader == null) {
            return;
        }
        Enumeration names = uploader.getRequest().getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Only the names listed in fields are taken from the request, matched
            // case-sensitively; all other parameters are ignored.
            for (int i = 0; i < fields.length; i++) {
                if (name.equals(fields[i])) {
                    setFsVar(name, uploader.getRequest().getParameter(name));
                    break;
                }
            }
        }
    }

    /** Obtain HttpSession session parameter. */
    public void obtain(HttpSession session) {
        if (session == null) {
            return;
        }
        // obtain language from initial setting
        String lang = (String) session.getAttribute("default_language");
        // The session language is applied only when present, so an existing fsLanguage is kept
        // otherwise.
        if (lang != null) {
            setFsLanguage(lang);
        }
    }

    /** Translate string to define operation mode. */
    public int parseAction() {
        return parseAction(getFsAction());
    }

    /** Returns fsErrorcode as an absolute value, shifting small positive codes above 1024. */
    public int parseErrorcode() {
        int errorcode = parseInt(getFsVar("fsErrorcode"), 0);
        // Only codes 1 to 1023 are shifted, and the sign is dropped afterwards. For example, 5
        // gives 1029, 0 stays 0, and -9001 gives 9001. A negative code is never shifted, so -5
        // gives 5, which can clash with another code.
        if (errorcode > 0 && errorcode < 1024) {
            errorcode = errorcode + 1024;
        }
        return Math.abs(errorcode);
    }

    /**
     * Returns an index of row.
     * @exception none
     */
    public int parseRowid() {
        String value = getFsVar("fsRowid");
        // A blank or non-numeric row id gives -1.
        if (value == null || value.trim().equals("")) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Determines whether refresh action. */
    public boolean refreshMode() {
        return refreshMode(parseAction());
    }

    /** Determines whether resume action. */
    public boolean resumeMode() {
        return resumeMode(parseAction());
    }

    /** Determines whether retrieve action. */
    public boolean retrieveMode() {
        return retrieveMode(parseAction());
    }

    /** Automatic revised mode to action parameter. */
    public void reviseMode() {
        // fsMode overrides fsAction only when it is non-blank; otherwise the current action is
        // kept.
        if (getFsMode() == null || getFsMode().trim().equals("")) {
            return;
        }
        setFsAction(getFsMode());
    }

    /** Set fsAction parameter. */
    public void setFsAction(String action) {
        setFsVar("fsAction", action);
    }

    /** Set fsAjax parameter. */
    public void setFsAjax(String ajax) {
        setFsVar("fsAjax", ajax);
    }

    /** Set fsCenterIsolation parameter. */
    public void setFsCenterIsolation(int isolation) {
        // Integer setters store the decimal text, for example 3 becomes "3"; the getters parse it
        // back.
        setFsVar("fsCenterIsolation", isolation + "");
    }

    /** Set fsCenterSection parameter. */
    public void setFsCenterSection(String section) {
        setFsVar("fsCenterSection", section);
    }

    /** Set fsChapter parameter. */
    public void setFsChapter(int chapter) {
        setFsVar("fsChapter", chapter + "");
    }

    /** Set fsErrorcode parameter. */
    public void setFsErrorcode(int errorcode) {
        setFsVar("fsErrorcode", errorcode + "");
    }

    /** Set fsGlobalIsolation parameter. */
    public void setFsGlobalIsolation(int isolation) {
        setFsVar("fsGlobalIsolation", isolation + "");
    }

    /** Set fsGlobalSection parameter. */
    public void setFsGlobalSection(String section) {
        setFsVar("fsGlobalSection", section);
    }

    /** Set fsInfo parameter. */
    public void setFsInformation(String info) {
        setFsVar("fsInfo", info);
    }

    /** Set fsIsolation parameter. */
    public void setFsIsolation(int isolation) {
        setFsVar("fsIsolation", isolation + "");
    }

    /** Set fsJson parameter. */
    public void setFsJson(String json) {
        setFsVar("fsJson", json);
    }

    /** Set fsJsondata parameter. */
    public void setFsJsondata(String value) {
        setFsVar("fsJsondata", value);
    }

    /** Set fsKey parameter. */
    public void setFsKey(String key) {
        setFsVar("fsKey", key);
    }

    /** Set fsLanguage parameter. */
    public void setFsLanguage(String lang) {
        setFsVar("fsLanguage", lang);
    }

    /** Set fsLimit parameter. */
    public void setFsLimit(int limit) {
        setFsVar("fsLimit", limit + "");
    }

    /** Set fsMessage parameter. */
    public void setFsMessage(String message) {
        setFsVar("fsMessage", message);
    }

    /** Set fsMode parameter. */
    public void setFsMode(String mode) {
        setFsVar("fsMode", mode);
    }

    /** Set fsNumber parameter. */
    public void setFsNumber(int number) {
        setFsVar("fsNumber", number + "");
    }

    /** Set fsPage parameter. */
    public void setFsPage(int page) {
        setFsVar("fsPage", page + "");
    }

    /** Set fsPeriodical parameter. */
    public void setFsPeriodical(String periodical) {
        setFsVar("fsPeriodical", periodical);
    }

    /** Set fsProg parameter. */
    public void setFsProg(String prog) {
        setFsVar("fsProg", prog);
    }

    /** Set fsRowid parameter. */
    public void setFsRowid(String rowid) {
        setFsVar("fsRowid", rowid);
    }

    /** Set fsSection parameter. */
    public void setFsSection(String section) {
        setFsVar("fsSection", section);
    }

    /** Set fsSystemdate parameter. */
    public void setFsSystemdate(String systemdate) {
        setFsVar("fsSystemDate", systemdate);
    }

    /** Set fsTarget parameter. */
    public void setFsTarget(String target) {
        setFsVar("fsTarget", target);
    }

    /** Set the parameter under the given key; a null value removes it. */
    public void setFsVar(String key, String value) {
        // A null key is ignored, because Hashtable rejects null keys.
        if (key == null) {
            return;
        }
        // Remove first, because Hashtable rejects null values; a null value therefore deletes the
        // key instead of throwing, and getFsVar then returns null for it.
        fshat.remove(key);
        if (value == null) {
            return;
        }
        fshat.put(key, value);
    }

    /** Set fsXml parameter. */
    public void setFsXml(String value) {
        setFsVar("fsXml", value);
    }

    /** Set fsXmldata parameter. */
    public void setFsXmldata(String value) {
        setFsVar("fsXmldata", value);
    }

    /** Set permission object. */
    public void setPermission(PermissionBean permit) {
        // A null permission is ignored, so an existing fsPermission cannot be cleared through this
        // method.
        if (permit != null) {
            fshat.put("fsPermission", permit);
        }
    }

    /**
     * Set a success as boolean object.
     * @exception none
     */
    public void setSuccess(boolean success) {
        // Stored as "true" or "false", which isSuccess reads back through parseBoolean.
        setFsVar("fsSuccess", success + "");
    }

    /**
     * Set Throwable object.
     * @exception none
     */
    public void setThrowable(boolean exception) {
        // Stored directly as a Boolean because setFsVar accepts only strings; isException reads it
        // back as text.
        fshat.put("fsException", new Boolean(exception));
    }

    /**
     * Set Throwable object.
     * @exception none
     */
    public void setThrowable(Throwable thrower) {
        if (thrower == null) {
            return;
        }
        // The exception flag is set before translation, so it is true even when only the generic
        // message is set.
        setThrowable(true);
        // translate throwable into error code and message
        if (thrower instanceof SQLException) {
            SQLException ex = (SQLException) thrower;
            setFsErrorcode(ex.getErrorCode());
            String errmsg = ErrorConfig.getError(ex.getErrorCode() + "", ex.getMessage());
            // When no configured text exists for this SQL code, the code is kept and control falls
            // through to the generic message handling below.
            if (errmsg != null) {
                setFsMessage(errmsg);
                return;
            }
        } else if (thrower instanceof BeanException) {
            BeanException ex = (BeanException) thrower;
            setFsErrorcode(ex.getErrorCode());
            setFsMessage(ex.getMessage());
            return;
        } else if (thrower instanceof BeanRemoteException) {
            BeanRemoteException bex = (BeanRemoteException) thrower;
            setFsErrorcode(bex.getCode());
            String errmsg = ErrorConfig.getError(bex.getCode() + "", bex.getMessage(), bex.getArguments());
            if (errmsg != null) {
                setFsMessage(errmsg);
            } else {
                setFsMessage(parseMessage(bex.getMessage()));
            }
            return;
        } else if (thrower instanceof ServerException) {
            ServerException ex = (ServerException) thrower;
            // A ServerException is unwrapped only when it carries a BeanRemoteException; any other
            // detail falls through to the generic message.
            if (ex.detail instanceof BeanRemoteException) {
                BeanRemoteException bex = (BeanRemoteException) ex.detail;
                setFsErrorcode(bex.getCode());
                String errmsg = ErrorConfig.getError(bex.getCode() + "", bex.getMessage(), bex.getArguments());
                if (errmsg != null) {
                    setFsMessage(errmsg);
                } else {
                    setFsMessage(parseMessage(bex.getMessage()));
                }
                return;
            }
        }
        // A missing or blank message is replaced by the exception's class name, so fsMessage is
        // never left empty after an exception.
        if (thrower.getMessage() == null || thrower.getMessage().trim().equals("")) {
            setFsMessage(thrower.getClass().getName());
        } else {
            setFsMessage(parseMessage(thrower.getMessage()));
        }
    }

    /** Transforms object to JSON string format. */
    public String toJSON() {
        return toJSON("global");
    }

    /** Transforms object to JSON string format with object tag. */
    public String toJSON(String objectName) {
        // Every entry is serialized, including the fsException Boolean and the fsPermission
        // object.
        return JSONUtility.parseJSON(fshat, objectName);
    }

    /** Returns String object. */
    public String toString() {
        return super.toString() + fshat;
    }

    /** Transforms object to XML string format. */
    public String toXML() {
        return toXML("global");
    }

    /** Transforms object to XML string format with root tag. */
    public String toXML(String objectName) {
        return XMLUtility.parseXML(fshat, objectName);
    }

    /** Transform GlobalBean with a new action and a new message. */
    public GlobalBean transform(String action, String message) {
        GlobalBean result = new GlobalBean();
        // The new bean starts with every entry of this one, sharing the same values. A null action
        // or message then removes that key from the copy only.
        result.wrap(this);
        result.setFsAction(action);
        result.setFsMessage(message);
        return result;
    }

    /** Determines whether update action. */
    public boolean updateMode() {
        return updateMode(parseAction());
    }

    /** Copies all parameters of another GlobalBean into this one. */
    public void wrap(GlobalBean bean) {
        // Existing keys are overwritten, and keys that only this bean has are kept. A null bean
        // throws.
        fshat.putAll(bean.fshat);
    }
}
