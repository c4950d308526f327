/*
 * Resolves the SQL for a class and action against the database behind a connection. It looks in
 * three places in order: a static cache filled by prepareQuery, the Spring bean file read by
 * QueryFactory, and the XML file read by QueryConfig. The datasource name that GlobalConfig
 * derives from the connection picks the dialect-specific entry in each place and becomes the
 * dialect of any KnSQL returned. getNewConnection and main give a command-line way to open a
 * connection from GlobalVariable settings and print the resolved SQL.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalConfig;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class QueryManager extends VersionAdapter {
    /**
     * Shared by every instance and thread; keys have the form class.datasource.action with
     * datasource and action lower-cased, e.g. "Emp.oracle.insert".
     */
    private static Map sqlmap = new Hashtable();
    public QueryManager() {
        super();
    }
    public QueryManager(RelatableInterface parent) {
        super(parent);
    }
    /**
     * Hands out a clone of the cached KnSQL, so a caller changing it leaves the cached one as it
     * was; a missing key gives null.
     */
    ExecuteStatement fetchQuery(String key) {
        if (key == null) return null;
        KnSQL result = (KnSQL)sqlmap.get(key);
        if (result != null) result = (KnSQL)result.clone();
        return result;
    }
    /**
     * Example: ("Emp", "ORACLE", "Insert") looks up "Emp.oracle.insert" and, if that is absent and
     * the datasource is not GlobalConfig.GENERAL, retries with "Emp." + GENERAL + ".insert". A
     * null datasource or action becomes an empty segment, as in "Emp..insert".
     */
    ExecuteStatement fetchQuery(String clazz, String datasource, String action) {
        String key = clazz + "." +
            (datasource == null ? "" : datasource.toLowerCase()) + "." +
            (action == null ? "" : action.toLowerCase());
        ExecuteStatement result = fetchQuery(key);
        if (result == null && !GlobalConfig.GENERAL.equals(datasource)) {
            // Try the general datasource
            result = fetchQuery(clazz + "." + GlobalConfig.GENERAL + "." + (action == null ? "" : action.toLowerCase()));
        }
        return result;
    }
    public ExecuteStatement getExecuteStatementInterface(String rootKey, String alterKey, Connection connection) throws Exception {
        return getExecuteStatementInterface(rootKey, alterKey, connection, null);
    }
    /**
     * Example with rootKey "emp", alterKey "insert" and datasource "oracle": the cache key is
     * "emp.oracle.insert", then the Spring beans "emp.insert.oracle" and "emp.insert" are tried,
     * then QueryConfig element "emp" with child "insert.oracle" and then "insert". With alterKey
     * null the bean names are "emp.oracle" and "emp". A Spring result is not stored in the cache,
     * and each call that reaches the last step builds a new QueryConfig that reads its file again.
     */
    public ExecuteStatement getExecuteStatementInterface(String rootKey, String alterKey, Connection connection, ExecuteStatement defaultStatement) throws Exception {
        String dataKey = GlobalConfig.getDataSource(connection);
        ExecuteStatement result = fetchQuery(rootKey, dataKey, alterKey);
        if (result != null) return result;
        QueryFactory factory = new QueryFactory(this);
        result = factory.getExecuteStatementInterface(
            alterKey == null ?
            (dataKey == null ? rootKey : (rootKey + "." + dataKey)) :
            (dataKey == null ?
            (rootKey + "." + alterKey) : (rootKey + "." + alterKey + "." + dataKey)),
            alterKey == null ?
            rootKey :
            (rootKey + "." + alterKey)
        );
        if (result != null) {
            if (result instanceof KnSQL) {
                ((KnSQL)result).setDialect(dataKey);
            }
            return result;
        }
        // Returns defaultStatement, possibly null, when nothing matches; the dialect is set only
        // when the result is a KnSQL.
        result = new QueryConfig()
            .getStatement(rootKey, dataKey == null ? alterKey : (alterKey + "." + dataKey), alterKey, defaultStatement);
        if (result instanceof KnSQL) {
            ((KnSQL)result).setDialect(dataKey);
        }
        return result;
    }
    /**
     * Reads the driver, URL, user and password from GlobalVariable under names prefixed with the
     * section and an underscore: section "HR" reads HR_DRIVER and HR_URL, while a null or empty
     * section reads DRIVER and URL. Returns null if the driver or URL is missing, and user and
     * password default to empty. The returned wrapper keeps the section as given plus the driver,
     * user and URL, but not the password.
     */
    private static synchronized Connection getNewConnection(String section) throws Exception {
        String keepSection = section;
        if (section == null) section = "";
        if (!section.equals("")) section += "_";
        String adriver = (String)GlobalVariable.getVariable(section + "DRIVER");
        if (adriver == null) return null;
        String aurl = (String)GlobalVariable.getVariable(section + "URL");
        if (aurl == null) return null;
        String auser = (String)GlobalVariable.getVariable(section + "USER");
        if (auser == null) auser = "";
        String apassword =(String)GlobalVariable.getVariable(section + "PASSWORD");
        if (apassword == null) apassword = "";
        // Get database connection.
        Class.forName(adriver);
        // The driver class was loaded just before this, so DriverManager can match it to the URL.
        Connection connection = DriverManager.getConnection(aurl, auser, apassword);
        Properties p = new Properties();
        p.put("driver", adriver);
        p.put("user", auser);
        p.put("url", aurl);
        return new ConnectionAdapter(connection, keepSection, p);
    }
    /**
     * -section, -root and -alter each take the following argument, and -root is required. The
     * connection can be null when the section's settings are missing, and it is passed on like
     * that.
     */
    public static void main(String[] args) {
        try {
        if (args.length > 0) {
            String section = null;
            String rootkey = null;
                String alterkey = null;
                QueryManager manager = new QueryManager();
                for (int i=0, isz=args.length; i<isz; i++) {
                    String para = args[i];
                    if (para.equalsIgnoreCase("-section")) {
                        if (args.length > i+1) {
                            section = args[i+1];
                        }
                    } else
                    if (para.equalsIgnoreCase("-root")) {
                        if (args.length > i+1) {
                            rootkey = args[i+1];
                        }
                    } else
                    if (para.equalsIgnoreCase("-alter")) {
                        if (args.length > i+1) {
                            alterkey = args[i+1];
                        }
                    }
                }
                if (rootkey != null) {
                    Connection conn = getNewConnection(section);
                    ExecuteStatement sql = manager.getExecuteStatementInterface(rootkey, alterkey, conn);
                    System.out.println("result = "+sql);
                    System.out.println("sql = "+(sql == null ? "" : sql.getSQL()));
                } else {
                    System.out.println("Key is not specified");
                }
        } else {
            System.out.println("USAGE : "+QueryManager.class);
            System.out.println("\t-section\tdb section");
            System.out.println("\t-root\troot key");
            System.out.println("\t-alter\talter key");
        }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Stores sql under class.datasource.action unless the key is already present. In that case the
     * cached statement is returned and the argument is ignored, so the first registration for a
     * key wins. Unlike fetchQuery, this returns the cached instance itself, not a clone. The
     * dialect uses datasource in its original case, while the key lower-cases it. A null sql is
     * not stored, and null is returned.
     */
    public ExecuteStatement prepareQuery(String clazz, String datasource, String action, KnSQL sql) {
        String key = clazz + "." +
            (datasource == null ? "" : datasource.toLowerCase()) + "." +
            (action == null ? "" : action.toLowerCase());
        KnSQL result = (KnSQL)sqlmap.get(key);
        if (result != null) return result;
        if (sql != null) {
            sql.setDialect(datasource);
            sql.setRelatable(this);
            sqlmap.put(key, sql);
        }
        return sql;
    }
    /**
     * Wraps the text in a new KnSQL and stores it the same way.
     */
    public ExecuteStatement prepareQuery(String clazz, String datasource, String action, String sql) {
        return prepareQuery(clazz, datasource, action, new KnSQL(sql));
    }
}
