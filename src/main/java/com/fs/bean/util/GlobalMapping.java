/*
 * Holds one shared set of string mappings read from a Java properties file when the class loads.
 * reload() uses the path in the global.mapping system property, appending
 * global_mapping.properties when that path is a directory. Otherwise it searches the class path
 * for global_mapping.properties. reload(InputStream) replaces the whole set with the stream's
 * entries. Lookups are case-sensitive, unlike the upper-cased keys in the other config classes.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class GlobalMapping extends VersionAdapter {

    /**
     * This field must be declared before the static block, which fills it during class
     * initialization.
     */
    private static Properties prop = new Properties();
    static {
        reload();
    }

    @Override
	public String fetchVersion() {
    	return super.fetchVersion() + GlobalMapping.class+
    		"=$Revision: 1.1 $\n";
    }

    /**
     * Uses the same search order as GlobalConfig.getInputStream, with a fixed name and a log line
     * for each try. reload() calls it only with a null URL.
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
        String filename = "global_mapping.properties";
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

    /**
     * Returns null for a missing key, and the two-argument form returns defaultValue instead.
     */
    public static String getProperty(String key) {
    	return prop.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
    	return prop.getProperty(key, defaultValue);
    }

    /**
     * A global.mapping path that does not exist falls back to the class path search. Open or read
     * errors are printed and the current mappings are kept.
     */
    public static void reload() {

        String filename = "global_mapping.properties";
        String propname = "global.mapping";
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
                reload(getInputStream(null));
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }

    public static void reload(InputStream is) {
    	if (is==null) {
            return;
    	}

    	try {
    		// Clearing first drops keys absent from the new file. If loading then fails partway,
    		// only the entries read so far remain.
    		prop.clear();
    		prop.load(is);
        } catch (Exception ex) {
    		ex.printStackTrace();
        }

    }

}
