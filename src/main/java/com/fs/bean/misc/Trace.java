/*
 * Routes debug, info, warning and error messages to the console and to SLF4J loggers, with each
 * level and each output gated by static switches. A static initializer reads the switches from
 * GlobalVariable once at class load, and the setters can change them later. Each level method
 * checks validSystem first, builds a bracketed source label through getInfo and picks a logger
 * through getLogger. traceOn and traceOff swap System.out and System.err between the console and
 * an append-mode trace file, so console lines written here, and anywhere else in the process,
 * follow that redirection.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.RelatableInterface;

import java.sql.SQLException;

public class Trace {
    /**
     * Default trace file name; traceOn() replaces it for good when TRACE_FILE is set and not
     * blank.
     */
    private static String filename = "trace.log";

    /**
     * Trace file stream, opened at most once by traceOn(String) and reused by every later call
     * whatever name is passed.
     */
    private static java.io.PrintStream ps = null;

    /**
     * Console stream captured by the latest traceOn(String) call, which traceOff puts back on both
     * System.out and System.err.
     */
    private static java.io.PrintStream Output = null;

    private static boolean debugMode = true;

    private static boolean warningMode = true;

    private static boolean errorMode = true;

    private static boolean infoMode = true;

    /**
     * Only switch that starts off; when on, console lines get a level prefix such as "DEBUG: ".
     */
    private static boolean headerMode = false;

    private static boolean consoleMode = true;

    private static boolean classMode = true;

    private static boolean loggerMode = true;

    static {
        // Each switch follows the same rule: "1", or "on" or "true" in any case, turns it on; any
        // other non-blank value turns it off; null or blank keeps the default. For example "ON"
        // gives true, "yes" gives false, and " 1" gives false because only the blank check trims.
        // Any failure here is swallowed, leaving the defaults in place.
        try {
            if (validSystem()) {
                String mode = (String) GlobalVariable.getVariable("DEBUG_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        debugMode = true;
                    } else {
                        debugMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("WARNING_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        warningMode = true;
                    } else {
                        warningMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("ERROR_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        errorMode = true;
                    } else {
                        errorMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("INFO_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        infoMode = true;
                    } else {
                        infoMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("HEADER_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        headerMode = true;
                    } else {
                        headerMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("CONSOLE_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        consoleMode = true;
                    } else {
                        consoleMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("CLASS_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        classMode = true;
                    } else {
                        classMode = false;
                    }
                }

                mode = (String) GlobalVariable.getVariable("LOGGER_MODE");

                if (mode != null && !mode.trim().equals("")) {
                    if (mode.equals("1") || mode.equalsIgnoreCase("on") || mode.equalsIgnoreCase("true")) {
                        loggerMode = true;
                    } else {
                        loggerMode = false;
                    }
                }
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Private so callers use the static methods.
     */
    private Trace() {
    }

    public static void debug(Object obj) {
        debug(null, obj);
    }

    /**
     * When validSystem is false the switches are ignored and obj is printed as is. A Throwable
     * always prints its stack trace to System.out, even with consoleMode off, and reaches the
     * logger with only the source label as message; any other obj goes to console and logger as
     * the label followed by its string form, "null" for null.
     */
    public static void debug(Object source, Object obj) {
        if (!validSystem()) {
            System.out.println(obj);
            return;
        }

        if (debugMode) {
            if (obj instanceof Throwable) {
                Throwable t = (Throwable) obj;
                t.printStackTrace(System.out);

                if (loggerMode) {
                    try {
                        org.slf4j.Logger logger = getLogger(source);
                        logger.debug(getInfo(source), t);
                    } catch (Throwable ex) {
                        ex.printStackTrace(System.out);
                    }
                }
                return;
            }

            if (consoleMode) {
                System.out.println((headerMode ? "DEBUG: " : "") + getInfo(source) + obj);
            }

            if (loggerMode) {
                try {
                    org.slf4j.Logger logger = getLogger(source);
                    logger.debug(getInfo(source) + obj);
                } catch (Throwable ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    public static void error(Object obj) {
        error(null, obj);
    }

    /**
     * Same flow as debug, plus an extra logger entry holding the vendor error code when obj is a
     * SQLException; that entry is written only if loggerMode is on.
     */
    public static void error(Object source, Object obj) {
        if (!validSystem()) {
            System.out.println(obj);
            return;
        }

        if (errorMode) {
            if (obj instanceof Throwable) {
                Throwable t = (Throwable) obj;
                t.printStackTrace(System.out);

                if (loggerMode) {
                    try {
                        org.slf4j.Logger logger = getLogger(source);
                        logger.error(getInfo(source), t);
                    } catch (Throwable ex) {
                        ex.printStackTrace(System.out);
                    }
                }

                if (obj instanceof SQLException) {
                    if (loggerMode) {
                        try {
                            org.slf4j.Logger logger = getLogger(source);
                            logger.error("ERROR CODE : " + ((SQLException) obj).getErrorCode());
                        } catch (Throwable ex) {
                            ex.printStackTrace(System.out);
                        }
                    }
                }
                return;
            }

            if (consoleMode) {
                System.out.println((headerMode ? "ERROR: " : "") + getInfo(source) + obj);
            }

            if (loggerMode) {
                try {
                    org.slf4j.Logger logger = getLogger(source);
                    logger.error(getInfo(source) + obj);
                } catch (Throwable ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    public String fetchVersion() {
        return Trace.class + "=$Revision: 1.6 $\n";
    }

    /**
     * Builds the "[label] " prefix, or "" when classMode is off or source is null. TraceInterface
     * is checked before RelatableInterface, so a source implementing both is labelled by its
     * getInfo(). For a RelatableInterface with getRelatable() null and getName() "ORDERS" the
     * result is "[ORDERS] "; if both are null the class name is used.
     */
    private static String getInfo(Object source) {
        if (!classMode) {
            return "";
        }

        if (source != null) {
            if (source instanceof TraceInterface) {
                String name = ((TraceInterface) source).getInfo();
                return ("[" + (name == null ? source.getClass().getName() : name) + "] ");
            } else {
                if (source instanceof RelatableInterface) {
                    RelatableInterface relation = (RelatableInterface) source;
                    String relatable = relation.getRelatable() == null ? relation.getName() : relation.getRelatable();
                    return ("[" + (relatable == null ? relation.getClass().getName() : relatable) + "] ");
                } else {
                    return ("[" + source.getClass().getName() + "] ");
                }
            }
        }
        return "";
    }

    /**
     * Uses the same relatable, name, class-name fallback as getInfo, but a String source names the
     * logger directly while getInfo labels it "[java.lang.String] ", and a TraceInterface source
     * gets a logger named by its class. A null source uses this class's logger.
     */
    private static org.slf4j.Logger getLogger(Object source) {
        if (source == null) {
            return org.slf4j.LoggerFactory.getLogger(Trace.class);
        } else {
            if (source instanceof RelatableInterface) {
                RelatableInterface relation = (RelatableInterface) source;
                String relatable = relation.getRelatable() == null ? relation.getName() : relation.getRelatable();
                return org.slf4j.LoggerFactory.getLogger(relatable == null ? relation.getClass().getName() : relatable);
            } else {
                if (source instanceof String) {
                    return org.slf4j.LoggerFactory.getLogger(source.toString());
                } else {
                    return org.slf4j.LoggerFactory.getLogger(source.getClass().getName());
                }
            }
        }
    }

    public static void info(Object obj) {
        info(null, obj);
    }

    /**
     * Same flow as debug, gated by infoMode and logging at info level.
     */
    public static void info(Object source, Object obj) {
        if (!validSystem()) {
            System.out.println(obj);
            return;
        }

        if (infoMode) {
            if (obj instanceof Throwable) {
                Throwable t = (Throwable) obj;
                t.printStackTrace(System.out);

                if (loggerMode) {
                    try {
                        org.slf4j.Logger logger = getLogger(source);
                        logger.info(getInfo(source), t);
                    } catch (Throwable ex) {
                        ex.printStackTrace(System.out);
                    }
                }
                return;
            }

            if (consoleMode) {
                System.out.println((headerMode ? "INFO: " : "") + getInfo(source) + obj);
            }

            if (loggerMode) {
                try {
                    org.slf4j.Logger logger = getLogger(source);
                    logger.info(getInfo(source) + obj);
                } catch (Throwable ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    /**
     * The setters override at run time the values loaded by the static initializer; each takes
     * effect on the next call of the matching level method.
     */
    public static void setClassMode(boolean b) {
        classMode = b;
    }

    public static void setConsoleMode(boolean b) {
        consoleMode = b;
    }

    public static void setDebugMode(boolean b) {
        debugMode = b;
    }

    public static void setErrorMode(boolean b) {
        errorMode = b;
    }

    public static void setHeaderMode(boolean b) {
        headerMode = b;
    }

    public static void setInfoMode(boolean b) {
        infoMode = b;
    }

    public static void setLoggerMode(boolean b) {
        loggerMode = b;
    }

    public static void setWarningMode(boolean b) {
        warningMode = b;
    }

    /**
     * Without an earlier traceOn, Output is null and both streams are left as they are. System.err
     * is also pointed at the captured console stream, so error output lands there rather than on
     * the original standard error.
     */
    public static void traceOff() {
        if (Output != null) {
            System.setOut(Output);
            System.setErr(Output);
        }
        System.out.println("trace off");
    }

    /**
     * TRACE_PATH is prefixed with no separator added, so it must end with one; for example "logs/"
     * and the default name give "logs/trace.log". A null TRACE_PATH means a name relative to the
     * working directory.
     */
    public static void traceOn() {
        String tracepath = (String) GlobalVariable.getVariable("TRACE_PATH");
        if (tracepath == null) {
            tracepath = "";
        }

        String tracefile = (String) GlobalVariable.getVariable("TRACE_FILE");

        if (tracefile != null && !tracefile.trim().equals("")) {
            filename = tracefile;
        }

        traceOn(tracepath + filename);
    }

    /**
     * System.out is captured before redirecting, so if it is already the trace file from an
     * earlier call, Output becomes that file stream. The file opens in append mode; if opening
     * fails the stack trace goes to the current System.err, ps stays null and the streams are not
     * redirected.
     */
    public static void traceOn(String filename) {
        System.out.println("trace on");
        Output = System.out;
        if (ps == null) {
            java.io.FileOutputStream fileoutputstream = null;

            try {
                fileoutputstream = new java.io.FileOutputStream(filename, true);
                ps = new java.io.PrintStream(fileoutputstream);
                System.out.println(filename + " opened ...");
            } catch (java.io.FileNotFoundException fnf) {
                fnf.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (ps != null) {
            // Both streams share one PrintStream, so standard output and error interleave in the
            // same file.
            System.setOut(ps);
            System.setErr(ps);
        }
    }

    /**
     * Returns false when any of the three applet-style system properties is set; the static
     * initializer then skips configuration and every level method just prints obj.
     */
    private static boolean validSystem() {
        if (System.getProperty("os.name.applet") != null) {
            return false;
        }

        if (System.getProperty("os.version.applet") != null) {
            return false;
        }

        if (System.getProperty("java.version.applet") != null) {
            return false;
        }
        return true;
    }

    public static void warning(Object obj) {
        warning(null, obj);
    }

    /**
     * Same flow as debug, gated by warningMode and logging at warn level.
     */
    public static void warning(Object source, Object obj) {
        if (!validSystem()) {
            System.out.println(obj);
            return;
        }

        if (warningMode) {
            if (obj instanceof Throwable) {
                Throwable t = (Throwable) obj;
                t.printStackTrace(System.out);

                if (loggerMode) {
                    try {
                        org.slf4j.Logger logger = getLogger(source);
                        logger.warn(getInfo(source), t);
                    } catch (Throwable ex) {
                        ex.printStackTrace(System.out);
                    }
                }
                return;
            }

            if (consoleMode) {
                System.out.println((headerMode ? "WARNING: " : "") + getInfo(source) + obj);
            }

            if (loggerMode) {
                try {
                    org.slf4j.Logger logger = getLogger(source);
                    logger.warn(getInfo(source) + obj);
                } catch (Throwable ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    /**
     * Sends one message, the first argument or a default, through all four levels so the current
     * switches and output targets can be checked by eye.
     */
    public static void main(String arg[]) {
        String msg = "Hello World";
        if (arg.length > 0) {
            msg = arg[0];
        }

        System.out.println(">>DEBUG Mode");
        debug(msg);

        System.out.println(">>INFO Mode");
        info(msg);

        System.out.println(">>WARNIG Mode");
        warning(msg);

        System.out.println(">>ERROR Mode");
        error(msg);
    }

}
