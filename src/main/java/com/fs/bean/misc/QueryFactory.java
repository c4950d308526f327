/*
 * Builds query statement beans from a Spring XML bean definition file, named query_config.xml
 * unless the query.file system property or setConfigFile says otherwise. Each lookup opens the
 * file through getInputStream, which honours a query.config directory or file path before falling
 * back to GlobalConfig. It parses the file into a fresh XmlBeanFactory and returns the named bean,
 * trying an alternate name when the first is absent. Beans that accept a relatable are given this
 * factory. main offers a command-line check that prints the SQL of one bean.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.InputStreamResource;

public class QueryFactory extends VersionAdapter {
    private static String QUERY_CONFIG = "query_config.xml";
    private String configFile = QUERY_CONFIG;
    private String configName = null;
    public QueryFactory() {
        super();
        // Applies the query.file property at construction, so setConfigFile calls made afterwards
        // still take precedence.
        initialize();
    }
    public QueryFactory(RelatableInterface relatable) {
        super(relatable);
        initialize();
    }
    public String fetchVersion() {
        return super.fetchVersion() + QueryFactory.class + "=$Revision: 1.0 $\n";
    }
    public String getConfigFile() {
        return configFile;
    }
    public String getConfigName() {
        return configName;
    }
    public EnquiryStatement getEnquiryStatementInterface(String beanName) throws Exception {
        return getEnquiryStatementInterface(beanName, null);
    }
    /**
     * Returns null when both names are null, no stream is found, or neither bean is defined.
     * Example: beanName "emp.insert.oracle" and alterName "emp.insert" return the first bean if it
     * is defined, otherwise the second. The file is read and parsed again on every call, and a
     * bean of another type fails the cast with ClassCastException.
     */
    public EnquiryStatement getEnquiryStatementInterface(String beanName, String alterName) throws Exception {
        if (beanName == null && alterName == null) return null;
        if (beanName == null) beanName = alterName;
        InputStream is = getInputStream(null);
        if (is == null) return null;
        InputStreamResource resource = new InputStreamResource(is);
        BeanFactory factory = new XmlBeanFactory(resource);
        if (factory.containsBean(beanName)) {
            Object object = factory.getBean(beanName);
            // The bean gets this factory as its relatable before it is handed out.
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface)object).setRelatable(this);
            }
            return (EnquiryStatement)object;
        } else
        if (alterName != null) {
        if (factory.containsBean(alterName)) {
            Object object = factory.getBean(alterName);
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface)object).setRelatable(this);
            }
            return (EnquiryStatement)object;
        }
        }
        return null;
	}
    public ExecuteStatement getExecuteStatementInterface(String beanName) throws Exception {
        return getExecuteStatementInterface(beanName, null);
    }
    /**
     * Same lookup as getEnquiryStatementInterface, but the bean is cast to ExecuteStatement.
     */
    public ExecuteStatement getExecuteStatementInterface(String beanName, String alterName) throws Exception {
        if (beanName == null && alterName == null) return null;
        if (beanName == null) beanName = alterName;
        InputStream is = getInputStream(null);
        if (is == null) return null;
        InputStreamResource resource = new InputStreamResource(is);
        BeanFactory factory = new XmlBeanFactory(resource);
        if (factory.containsBean(beanName)) {
            Object object = factory.getBean(beanName);
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface)object).setRelatable(this);
            }
            return (ExecuteStatement)object;
        } else
        if (alterName != null) {
        if (factory.containsBean(alterName)) {
            Object object = factory.getBean(alterName);
            if (object instanceof ResettleRelatableInterface) {
                ((ResettleRelatableInterface)object).setRelatable(this);
            }
            return (ExecuteStatement)object;
        }
        }
        return null;
	}
    /**
     * When query.config names an existing directory, the config file name is joined to it; when it
     * names an existing file, that file is used whatever getConfigFile returns. If the property is
     * unset, the path does not exist, or opening fails (the error is printed), GlobalConfig is
     * asked for the file name, with url passed along; the callers here pass null.
     */
    protected InputStream getInputStream(URL url) {
        String filename = getConfigFile();
        String propname = "query.config";
        String filedir = System.getProperty(propname);
        try {
            if (filedir != null) {
                File f = new File(filedir);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String fullfilename = filedir + System.getProperty("file.separator") + filename;
                        System.out.println("loading "+fullfilename);
                        return new FileInputStream(fullfilename);
                    } else {
                        System.out.println("loading "+filedir);
                        return new FileInputStream(filedir);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return GlobalConfig.getInputStream(filename, url);
    }
    /**
     * A missing or blank query.file property leaves the default file name in place.
     */
    private void initialize() {
    	String configfile = System.getProperty("query.file");
    	if (configfile == null || configfile.trim().equals("")) {
    	} else {
    		setConfigFile(configfile);
    	}
	}
	/**
	 * Each of -file and -name takes the following argument. A flag given last with no value is
	 * ignored, and a repeated flag keeps its last value. Without -name nothing is looked up.
	 */
	public static void main(String[] args) {
        try {
        if (args.length > 0) {
                String target = null;
                QueryFactory factory = new QueryFactory();
                for (int i=0, isz=args.length; i<isz; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-file")) {
                        if (args.length > i+1) {
                            factory.setConfigFile(args[i+1]);
                        }
                    } else
                    if (para.equalsIgnoreCase("-name")) {
                        if (args.length > i+1) {
                            factory.setConfigName(args[i+1]);
                        }
                    }
                }
                if (factory.getConfigName() != null) {
                ExecuteStatement sql = factory.getExecuteStatementInterface(factory.getConfigName());
                    System.out.println("result = "+sql);
                    System.out.println("sql = "+(sql == null ? "" : sql.getSQL()));
                }
        } else {
            System.out.println("USAGE : "+QueryFactory.class);
            System.out.println("\t-file\tconfig file name");
            System.out.println("\t-name\tconfig bean name");
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    public void setConfigFile(String filename) {
        configFile = filename;
    }
    public void setConfigName(String name) {
        configName = name;
    }
}
