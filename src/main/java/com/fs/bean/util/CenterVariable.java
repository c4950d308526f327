/*
 * Keeps a process-wide table of named settings, filled from the root attributes of an XML file and
 * read through getVariable. reload() picks the source: a path in the center.config system
 * property, else a URL in center.config.url, else center_config.xml on the class path.
 * reload(InputStream) feeds each attribute through setVariable, which upper-cases keys and types a
 * few known ones. Nothing is loaded until reload is called, and an INTERNAL_RELOAD of true rereads
 * the source on every getVariable.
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

public class CenterVariable extends VersionAdapter
implements Serializable {

    /**
     * Keys are stored upper-cased, and values are Strings except for the typed keys handled in
     * setVariable. A reload never clears this table, so it adds or overwrites keys but keeps those
     * the new file lacks.
     */
    private static Hashtable varhat = new Hashtable();



    private CenterVariable() {
    }

    public static Object decryptVariable(String key) {
        return decryptVariable(key, false);
    }

    /**
     * With rawness true the stored object comes back as is. Otherwise a String value whose
     * KEY_ENCRYPT entry is "true" or "1" is decrypted, with "DES" and ENCRYPTION_KEY when that key
     * is non-blank, else with the default encrypter. If decryption throws, the stored text is
     * returned unchanged. The key is used exactly as given, so direct callers must pass it
     * upper-cased.
     */
    public static Object decryptVariable(String key, boolean rawness) {
    	if (varhat==null) {
    		reload();
    	}

        Object result = varhat.get(key);
        if (rawness) {
            return result;
        }

    	// a "<KEY>_ENCRYPT" entry of "true" or "1" marks the value as stored encrypted
    	String verifier = (String)varhat.get(key+"_ENCRYPT");
    	if (verifier!=null && result instanceof String) {
        	if (verifier.equalsIgnoreCase("true") || verifier.equals("1")) {
            	try {
            		String encryptKey = (String)varhat.get("ENCRYPTION_KEY");
                    StringEncrypter sen = null;
                    if (encryptKey!=null && !encryptKey.trim().equals("")) {
                    	sen = new StringEncrypter("DES", encryptKey);
                    } else {
                        sen = new StringEncrypter();
                    }

        			result = sen.decrypt((String)result);

            	} catch (Exception e) {
            	}
        	}
    	}
        return result;
    }

    /**
     * Uses the same flag test and key choice as decryptVariable and returns the encrypted text.
     * When the flag is unset or encryption throws, it returns value itself.
     */
    public static String encryptVariable(String key, String value) {
        if (value==null) {
            return null;
        }
        String result = value;
    	String verifier = (String)varhat.get(key+"_ENCRYPT");
    	if (verifier!=null) {
        	if (verifier.equalsIgnoreCase("true") || verifier.equals("1")) {
            	try {
            		String encryptKey = (String)varhat.get("ENCRYPTION_KEY");
                    StringEncrypter sen = null;
                    if (encryptKey!=null && !encryptKey.trim().equals("")) {
                    	sen = new StringEncrypter("DES", encryptKey);
                    } else {
                        sen = new StringEncrypter();
                    }

        			result = sen.encrypt(value);

            	} catch (Exception e) {
            	}
        	}
    	}
        return result;
    }

    @Override
	public String fetchVersion() {
    	return super.fetchVersion() + CenterVariable.class+
    		"=$Revision: 1.0 $\n";
    }

    /**
     * Falls back to TIS-620 when LANGUAGE_ENCODING is unset, and the INTERNAL_RELOAD rule of
     * getVariable applies here too.
     */
    public static String getEncoding() {
    	String result = (String)getVariable("LANGUAGE_ENCODING");
    	if (result==null) {
    		result = "TIS-620";
    	}
    	return result;
    }

    /**
     * Returns the first stream that opens, or null if none does. It tries the URL, then
     * center_config.xml, /center_config.xml, META-INF/center_config.xml and
     * /META-INF/center_config.xml through the context class loader.
     */
    private static InputStream getInputStream(URL url) {

        InputStream is = null;

        if (url != null) {
            try {
                is = url.openStream();
                System.out.println("loading "+url);
            } catch (Exception e) {
            }
        }

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String filename = "center_config.xml";
        if (is==null) {
            try {
                is = classLoader.getResourceAsStream(filename);
                System.out.println("loading "+filename);
            } catch (Exception e) {
            }
        }
        if (is==null) {
            try {
                is = classLoader.getResourceAsStream("/" + filename);
                System.out.println("loading /"+filename);
            } catch (Exception e) {
            }
        }
        if (is==null) {
            try {
                is = classLoader.getResourceAsStream("META-INF/" + filename);
                System.out.println("loading META-INF/"+filename);
            } catch (Exception e) {
            }
        }
        if (is==null) {
            try {
                is = classLoader.getResourceAsStream("/META-INF/" + filename);
                System.out.println("loading /META-INF/"+filename);
            } catch (Exception e) {
            }
        }

        return is;
    }

    public static Object getVariable(String key) {
        return getVariable(key, null);
    }

    public static Object getVariable(String key, String defaultValue) {
        return getVariable(key, defaultValue, false);
    }

    /**
     * Example: with DB_PASS_ENCRYPT=true, getVariable("db_pass") upper-cases the key to DB_PASS
     * and returns the stored text decrypted, while getVariable("db_pass", true) returns the
     * encrypted text. A null result, including an unknown key, yields defaultValue.
     */
    public static Object getVariable(String key, String defaultValue, boolean rawness) {
    	if (key==null) {
    		return null;
    	}

    	// setVariable stores INTERNAL_RELOAD only as a Boolean, so this cast holds. When it is
    	// true, each lookup rereads the whole source first.
    	Boolean bool = (Boolean)varhat.get("INTERNAL_RELOAD");
    	if (bool!=null && bool.booleanValue()) {
    		reload();
    	}
        Object result = decryptVariable(key.toUpperCase(), rawness);

        if (result==null) {
        	return defaultValue;
        } else {
        	return result;
        }
    }

    public static Object getVariable(String key, boolean rawness) {
        return getVariable(key, null, rawness);
    }

    /**
     * If center.config names a directory, center_config.xml inside it is loaded, and if it names a
     * file, that file is loaded. A path that does not exist falls through to the URL and class
     * path search, and the warning is printed even then. Errors are printed and the current table
     * is kept.
     */
    public static void reload() {

        String filename = "center_config.xml";
        String propname = "center.config";
        String filedir = System.getProperty(propname);
        try {
            boolean found = false;

            if (filedir!=null) {
                File f = new File(filedir);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String fullfilename = filedir + System.getProperty("file.separator") + filename;
                        System.out.println("loading "+fullfilename);
                        reload(new FileInputStream(fullfilename));
                        found = true;
                    } else {
                        System.out.println("loading "+filedir);
                        reload(new FileInputStream(filedir));
                        found = true;
                    }
                }
            }

            if (!found) {
                System.out.println("Warning! property '" + propname + "' is unspecified");
                URL url = null;
            	String configUrl = System.getProperty("center.config.url");
            	if (configUrl!=null) {
            		try {
                        url = new URL(configUrl);
            		} catch (Exception ex) {
                        ex.printStackTrace();
            		}
            	}
                reload(getInputStream(url));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Only the root element's attributes are read. They go through setVariable with encrypted
     * false, so values in the file are stored as written and are expected to be encrypted already
     * where their flag is set.
     */
    public static void reload(InputStream is) {

    	if (is==null) {
            return;
    	}

        try {
            DOMReader reader = new DOMReader();
            reader.loadXML(is);

            Hashtable hat = reader.getRootAttributes();
            System.out.println(hat);
            Enumeration els = hat.keys();
            while (els.hasMoreElements()) {
                String key = (String)els.nextElement();
                String value = (String)hat.get(key);
                setVariable(key, value, false);
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
        }
    }
    
    public static void removeVariable(String key) {
        if (key!=null) {
        	key = key.toUpperCase();
        	varhat.remove(key);
        }    	
    }

    public static void setVariable(String key, String value) {
        setVariable(key, value, true);
    }

    /**
     * timeout and maxround become Integer, maxconnection an Integer, db_timeout a Long and
     * internal_reload a Boolean. For the numeric keys, a value that does not parse is dropped and
     * any earlier entry stays. Example: ("Timeout", "30") stores TIMEOUT=30, while "abc" stores
     * nothing. Other keys stay Strings, encrypted first when encrypted is true and their flag is
     * set.
     */
    public static void setVariable(String key, String value, boolean encrypted) {
    	if (key==null || value==null) {
    		return;
    	}

    	key = key.toUpperCase();

        if (key.equalsIgnoreCase("timeout")) {
            try {
                varhat.put(key, new Integer(value));
            } catch (Exception e) {
            }
            return;
        }

        if (key.equalsIgnoreCase("maxround")) {
            try {
                varhat.put(key, new Integer(value));
            } catch (Exception e) {
            }
            return;
        }

        if (key.equalsIgnoreCase("maxconnection")) {
            try {
                varhat.put(key, new Integer(value));
            } catch (Exception e) {
            }
            return;
        }

        if (key.equalsIgnoreCase("db_timeout")) {
            try {
                varhat.put(key, new Long(value));
            } catch (Exception e) {
            }
            return;
        }

        if (key.equalsIgnoreCase("internal_reload")) {
        	varhat.put(key, new Boolean(value));
            return;
       	}

    	if (encrypted) {
    		value = encryptVariable(key, value);
    	}

    	if (value!=null) {
            varhat.put(key, value);
    	}
    }

    /**
     * Enumerates the keys of the live table, all of them upper-cased.
     */
    public static Enumeration variables() {
        return varhat.keys();
    }

}
