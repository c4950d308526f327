package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * <code>ConnectionManager</code> class.
 *
 */
public class ConnectionManager extends VersionAdapter implements Serializable {
    private String section = null;
    private String driver = null;
    private String url = null;
    private String user = null;
    private String password = null;

    private Properties props = null;

    public ConnectionManager(String connectionURL, String userid, String password, String driver, String section) {
        this.url = connectionURL;
        this.user = userid;
        this.password = password;
        this.driver = driver;
        this.section = section;
    }

    public ConnectionManager(String connectionURL, Properties props, String driver, String section) {
        this.url = connectionURL;
        this.props = props;
        this.driver = driver;
        this.section = section;
    }

    /**
     * Create connection object
     *
     * @throws SQLException
     */
    public Connection createConnection()
            throws SQLException {
        // Global variables are re-read on every call and override the constructor values. The
        // overrides persist in the fields.
        refreshVariables();
        // Load the driver
        Connection conn;
        try {
            Class.forName(getDriver());
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }
        // Properties given to the constructor take precedence. Otherwise user and password are
        // passed unless both are null.
        if (props == null) {
            if (getUser() == null && getPassword() == null)
                conn = DriverManager.getConnection(getURL());
            else
                conn = DriverManager.getConnection(getURL(), getUser(), getPassword());
        } else conn = DriverManager.getConnection(getURL(), props);
        // Without constructor properties, the adapter gets the set built by getProperties(), which
        // holds no password.
        Properties p = props;
        if (p == null) p = getProperties();
        return new ConnectionAdapter(conn, getSection(), p);
    }

    public String fetchVersion() {
        return super.fetchVersion() + ConnectionManager.class + "=$Revision: 1.1 $\n";
    }

    /**
     * Get driver name
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Get password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Get properties
     *
     * @return Properties Properties used for getting connection object.
     */
    public Properties getProperties() {
        // Properties is a Hashtable and rejects null values, so an unset driver, user or url is
        // left out.
        Properties props = new Properties();
        if (getDriver() != null) props.put("driver", getDriver());
        if (getUser() != null) props.put("user", getUser());
        if (getURL() != null) props.put("url", getURL());
        return props;
    }

    /**
     * Get section name
     */
    public String getSection() {
        // Never null, so callers can test for an empty section when building variable prefixes.
        if (section == null) return "";
        return section;
    }

    /**
     * Get url
     */
    public String getURL() {
        return url;
    }

    /**
     * Get user name
     */
    public String getUser() {
        return user;
    }

    protected void refreshVariables() {
        String curSection = getSection();
        if (curSection == null) curSection = "";
        // e.g. section "ORA" reads ORA_DRIVER, ORA_URL, ORA_USER and ORA_PASSWORD, and an empty
        // section reads the unprefixed names. Only non-null values replace the current ones.
        if (curSection.length() > 0) curSection += "_";
        String adriver = (String) GlobalVariable.getVariable(curSection + "DRIVER");
        if (adriver != null) setDriver(adriver);

        String aurl = (String) GlobalVariable.getVariable(curSection + "URL");
        if (aurl != null) setURL(aurl);

        String auser = (String) GlobalVariable.getVariable(curSection + "USER");
        if (auser != null) setUser(auser);

        String apassword = (String) GlobalVariable.getVariable(curSection + "PASSWORD");
        if (apassword != null) setPassword(apassword);
    }

    /**
     * Set driver name
     *
     * @param driver Driver name.
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * Set password
     *
     * @param password Password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set section
     *
     * @param section Section name for loggins
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Set url
     *
     * @param url Connection string.
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Set user name
     *
     * @param user User name.
     */
    public void setUser(String user) {
        this.user = user;
    }
}
