/*
 * Holds one process-wide table of configuration values, seeded with defaults when the class loads
 * and then overlaid by the attributes of an XML config file. Callers read through getVariable,
 * which upper-cases the key, re-reads the config first while INTERNAL_RELOAD is true, and hands
 * off to decryptVariable. A key or stored value beginning with '@' is redirected to
 * CenterVariable. A value whose companion entry KEY_ENCRYPT is "true" or "1" is encrypted by
 * setVariable and decrypted on read through StringEncrypter. The table is static, so every caller
 * shares it.
 */
package com.fs.bean.util;

import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.version.VersionAdapter;
import com.fs.dom.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class GlobalVariable extends VersionAdapter implements Serializable {

    /**
     * Keys are upper-case because setVariable and the defaults store them that way. Values are
     * Strings except TIMEOUT, MAXROUND and MAXCONNECTION (Integer), DB_TIMEOUT (Long) and
     * INTERNAL_RELOAD (Boolean).
     */
    private static Hashtable varhat = new Hashtable();

    static {
    	String ip = "127.0.0.1";
        String port = "3306";
        String database = "stock";
        String user = "root";
        String password = "";
        varhat.put("TRACE_PATH", "C:\\LogFile\\");
        varhat.put("LOGPATH", "C:\\LogFile\\");
        varhat.put("PATH", "C:\\LogFile\\");
        varhat.put("DRIVER", "com.mysql.jdbc.Driver");
        varhat.put("IP", ip);
        varhat.put("PORT", port);
        varhat.put("DATABASE", database);
        // URL is composed only here, so IP, PORT or DATABASE values loaded later do not alter it.
        // The loaded file has to set URL itself to change it.
        varhat.put("URL", "jdbc:mysql://" + ip + ":" + port + "/" + database);
        varhat.put("USER", user);
        varhat.put("PASSWORD", password);
        varhat.put("TIMEOUT", new Integer(300));
        varhat.put("MAXROUND", new Integer(10));
        varhat.put("MAXCONNECTION", new Integer(0));
        // This is 8 * 3600 * 1000 = 28,800,000 ms, which is eight hours and fits in int arithmetic
        // before boxing.
        varhat.put("DB_TIMEOUT", new Long(8 * 3600 * 1000));
        // Runs after the defaults are put, so values from the config file replace them.
        reload();
    }

    ////////////////////////////////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////////////////////////////////

    private GlobalVariable() {
    }

    ////////////////////////////////////////////////////////////////////////////
    // method
    ////////////////////////////////////////////////////////////////////////////

    /**
     * @param key
     * @return Object
     */
    public static Object decryptVariable(String key) {
        // Unlike getVariable, this neither upper-cases the key nor honours INTERNAL_RELOAD.
        return decryptVariable(key, false);
    }

    /**
     * @param key
     * @param rawness
     * @return Object
     */
    public static Object decryptVariable(String key, boolean rawness) {
        if (key == null) {
            return null;
        }
        // A key such as "@DBPASS" is resolved entirely by CenterVariable. A lone "@" has length 1
        // and is looked up locally.
        if (key.length() > 1 && key.charAt(0) == '@') {
            // refer to center configuration
            String refkey = key.substring(1);
            return CenterVariable.decryptVariable(refkey, rawness);
        }
        Object result = varhat.get(key);
        // A stored value can itself be a reference. For example, PASSWORD="@DBPASS" returns
        // CenterVariable's DBPASS, and rawness is passed along instead of being applied here.
        if (result != null && (result instanceof String)) {
            // check is result contain '@'?
            String refkey = result.toString();
            if (refkey.length() > 1 && refkey.charAt(0) == '@') {
                // refer to center shared variable
                refkey = refkey.substring(1);
                return CenterVariable.decryptVariable(refkey, rawness);
            }
        }
        // Raw reads skip decryption and return the stored object, including ciphertext.
        if (rawness) {
            return result;
        } else {
            // The companion flag is the key plus "_ENCRYPT", for example PASSWORD_ENCRYPT. Only
            // String values are decrypted; Integer, Long and Boolean entries are returned as
            // stored.
            String verifier = (String) varhat.get(key + "_ENCRYPT");
            if (verifier != null && (result instanceof String)) {
                // DES encrytption
                if (verifier.equalsIgnoreCase("true")
                        || verifier.equals("1")) {
                    try {
                        String encryptKey = (String) varhat.get("ENCRYPTION_KEY");
                        StringEncrypter sen = null;
                        // With a null or blank ENCRYPTION_KEY the no-argument StringEncrypter is
                        // used; otherwise DES with that key.
                        if (encryptKey == null || encryptKey.trim().equals("")) {
                            sen = new StringEncrypter();
                        } else {
                            sen = new StringEncrypter("DES", encryptKey);
                        }
                        // If decryption throws, result keeps the stored text and that text is
                        // returned.
                        result = sen.decrypt((String) result);
                    } catch (Exception ex) {
                    }
                }
            }
            return result;
        }
    }

    /**
     * @param key
     * @param value
     * @return String
     */
    public static String encryptVariable(String key, String value) {
        // The key is used exactly as given, so the KEY_ENCRYPT lookup only matches when the caller
        // passes upper case. setVariable does this.
        if (value == null) {
            return null;
        }
        String result = value;
        String verifier = (String) varhat.get(key + "_ENCRYPT");
        if (verifier != null) {
            // DES encrytption
            if (verifier.equalsIgnoreCase("true") || verifier.equals("1")) {
                try {
                    String encryptKey = (String) varhat.get("ENCRYPTION_KEY");
                    StringEncrypter sen = null;
                    if (encryptKey == null || encryptKey.trim().equals("")) {
                        sen = new StringEncrypter();
                    } else {
                        sen = new StringEncrypter("DES", encryptKey);
                    }
                    // If encryption throws, the plain value is returned unchanged.
                    result = sen.encrypt(value);
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * @return String
     */
    public String fetchVersion() {
        // Appends this class's revision line to the chain built by VersionAdapter.
        return super.fetchVersion()
                + GlobalVariable.class
                + "=$Revision: 1.10 $\n";
    }

    public static String getEncoding() {
        // Falls back to TIS-620 only when the entry is absent; getVariable upper-cases the key, so
        // any casing in the config works.
        String result = (String) getVariable("LANGUAGE_ENCODING");
        if (result == null) {
            result = "TIS-620";
        }
        return result;
    }

    /**
     * @param key
     * @return Object
     */
    public static Object getVariable(String key) {
        return getVariable(key, null);
    }

    /**
     * @param key
     * @param defaultValue
     * @return Object
     */
    public static Object getVariable(String key, String defaultValue) {
        return getVariable(key, defaultValue, false);
    }

    /**
     * @param key
     * @param defaultValue
     * @param rawness
     * @return Object
     */
    public static Object getVariable(String key, String defaultValue,
            boolean rawness) {
        if (key == null) {
            return null;
        }
        // extra handler for reload task
        Boolean bool = (Boolean) varhat.get("INTERNAL_RELOAD");
        if (bool != null && bool.booleanValue()) {
            reload();
        }
        Object result = decryptVariable(key.toUpperCase(), rawness);
        // defaultValue replaces only null; a stored empty string is returned as is.
        if (result == null) {
            return defaultValue;
        } else {
            return result;
        }
    }

    /**
     * @param key
     * @param rawness
     * @return Object
     */
    public static Object getVariable(String key, boolean rawness) {
        return getVariable(key, null, rawness);
    }

    public static boolean isLocalizable() {
        Object local = getVariable("ISLOCALIZABLE");
        // Only "true" in any case counts; "1" or "yes" yield false.
        if (local != null && "true".equalsIgnoreCase(local.toString())) {
            return true;
        }
        return false;
    }

    public static void reload() {
        String filename = "global_config.xml";
        String propname = "global.config";
        // The system property global.config may name either a directory, in which case
        // global_config.xml inside it is read, or the file itself.
        String filedir = System.getProperty(propname);
        try {
            boolean found = false;
            // normal handler for reload task
            if (filedir != null) {
                File f = new File(filedir);
                // A path that does not exist leaves found false and falls through to the fallback
                // below, which prints the same "unspecified" warning.
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String fullfilename = filedir
                                + System.getProperty("file.separator")
                                + filename;
                        System.out.println("loading " + fullfilename);
                        reload(new FileInputStream(fullfilename));
                        found = true;
                    } else {
                        System.out.println("loading " + filedir);
                        reload(new FileInputStream(filedir));
                        found = true;
                    }
                }
            }
            // fall back to the config located by GlobalConfig
            if (!found) {
                System.out.println("Warning! property '" + propname
                        + "' is unspecified");
                URL url = null;
                // Optional global.config.url; a malformed value is printed and url stays null for
                // GlobalConfig.
                String configUrl = System.getProperty("global.config.url");
                if (configUrl != null) {
                    try {
                        url = new URL(configUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // A null stream from GlobalConfig makes reload(InputStream) return without change,
                // so the defaults remain.
                reload(GlobalConfig.getInputStream(filename, url));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * @param is
     */
    public static void reload(InputStream is) {
        // CenterVariable is reloaded only when a stream is present, and before the local values
        // are replaced.
        if (is == null) {
            return;
        }
        // reload the center shared variable
        CenterVariable.reload();
        try {
            DOMReader reader = new DOMReader();
            reader.loadXML(is);
            // load all root attributes as global variables
            Hashtable hat = reader.getRootAttributes();
            System.out.println(hat.keySet());
            Enumeration els = hat.keys();
            while (els.hasMoreElements()) {
                String key = (String) els.nextElement();
                String value = (String) hat.get(key);
                // encrypted=false stores file values as written. A value kept as ciphertext in the
                // file is therefore decrypted on read when its KEY_ENCRYPT flag is set.
                setVariable(key, value, false);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * @param key
     */
    public static void removeVariable(String key) {
        if (key != null) {
            key = key.toUpperCase();
            varhat.remove(key);
        }
    }

    /**
     * @param key
     * @param value
     */
    public static void setVariable(String key, String value) {
        // Values set through this overload are encrypted when the key's _ENCRYPT flag is already
        // set.
        setVariable(key, value, true);
    }

    /**
     * @param key
     * @param value
     * @param encrypted
     */
    public static void setVariable(String key, String value,
            boolean encrypted) {
        if (key != null && value != null) {
            key = key.toUpperCase();

            // The numeric keys are parsed into numbers; an unparsable value such as "abc" is
            // ignored and the previous value, e.g. 300, stays.
            if (key.equalsIgnoreCase("timeout")) {
                try {
                    varhat.put(key, new Integer(value));
                } catch (Exception ex) {
                }
                return;
            }

            if (key.equalsIgnoreCase("maxround")) {
                try {
                    varhat.put(key, new Integer(value));
                } catch (Exception ex) {
                }
                return;
            }

            if (key.equalsIgnoreCase("maxconnection")) {
                try {
                    varhat.put(key, new Integer(value));
                } catch (Exception ex) {
                }
                return;
            }
            if (key.equalsIgnoreCase("db_timeout")) {
                try {
                    varhat.put(key, new Long(value));
                } catch (Exception ex) {
                }
                return;
            }
            if (key.equalsIgnoreCase("internal_reload")) {
                // Boolean(String) is true only for "true" in any case; any other text stores false
                // and stops per-lookup reloading.
                varhat.put(key, new Boolean(value));
                return;
            }
            // The key is already upper-case here, so encryptVariable finds flags such as
            // PASSWORD_ENCRYPT.
            if (encrypted) {
                value = encryptVariable(key, value);
            }
            if (value != null) {
                varhat.put(key, value);
            }
        }
    }

    /**
     * @return Enumeration
     */
    public static Enumeration variables() {
        // Keys are enumerated in Hashtable order, which is unspecified.
        return varhat.keys();
    }
}
