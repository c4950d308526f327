/*
 * Opens JDBC connections through commons-dbcp's DriverManagerConnectionFactory and wraps each in a
 * ConnectionAdapter tagged with the pool's section and connection properties. The setters rewrite
 * the inherited URL, user and password fields, so they affect only connections created afterwards.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.interfaces.VersionDefinitionInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;

public class DBConnectionManager 
	extends DriverManagerConnectionFactory
	implements VersionDefinitionInterface
{
	private String section = null;
	/**
	 * Driver class name, used only to fill the "driver" property; this class does not load it.
	 */
	private String driver = null;

	public DBConnectionManager(String connectUri, String uname, String passwd, String driver, String section)
	{
		super(connectUri, uname, passwd);
		this.section = section;
		this.driver = driver;
	}

	public DBConnectionManager(String connectUri, Properties props, String driver, String section)
	{
		super(connectUri, props);
		this.driver = driver;
		this.section = section;
	}

	public Connection createConnection()
		throws SQLException
	{
		Connection conn = super.createConnection();
		// _props is set only by the Properties constructor; otherwise a fresh set with driver,
		// user and URL is built, leaving the password out.
		Properties p = _props;
		if(p==null)
			p = getProperties();
		return new ConnectionAdapter(conn ,getSection() ,p);
	}
	
	public Properties getProperties()
	{
		// Built anew on every call, so changes to the returned object do not reach the manager.
		Properties props = new Properties();
		props.put("driver", getDriver());
		props.put("user", _uname);
		props.put("url", _connectUri);
		return props;
	}
	
	public String getSection()
	{
		// A null section reads as the empty string, the default pool's key.
		if(section==null)
			return "";
		return section;
	}
	
	public void setSection(String section)
	{
		this.section = section;
	}

	public String getURL()
	{
		return _connectUri;
	}
	
	public void setURL(String url)
	{
		_connectUri = url;
	}
	
	public String getUser()
	{
		return _uname;
	}
	
	public void setUser(String user)
	{
		_uname = user;
	}
	
	public String getDriver()
	{
		return driver;
	}
	
	public void setDriver(String driver)
	{
		this.driver = driver;
	}
	
	public String getPassword()
	{
		return _passwd;
	}
	
	public void setPassword(String password)
	{
		_passwd = password;
	}
	
	public String fetchDefinition()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(DBConnectionManager.class+"\n");
		buffer.append("FS-20122007-093040 : DBConnectionManager that DriverManagerConnectionFactory for create db connection.\n");
		return buffer.toString();
	}
	public String fetchVersion()
	{
		return DBConnectionManager.class+"=$Revision: 1.0 $\n";
	}
}
