/*
 * A commons-pool GenericObjectPool of JDBC connections that blocks borrowers once every connection
 * is in use, plus a side list of the connections its factory has created. DBConnectionFactory adds
 * to that list in makeObject and removes from it in destroyObject. expire and iterator read the
 * list to age or report connections. Writes to the list are guarded by lock, while the pool's own
 * bookkeeping stays with GenericObjectPool.
 */
package com.fs.bean.dbcp;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.interfaces.VersionDefinitionInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DBConnectionPool 
	extends GenericObjectPool
	implements Serializable, VersionDefinitionInterface
{
    /**
     * Guards objList updates, apart from the monitor GenericObjectPool uses for its own state.
     */
    protected final Object lock = new Object();
	/**
	 * Starts at 0 and changes only through setMaxRequest.
	 */
	protected int maxRequest;
	protected String section;
	protected List objList;
	
	public DBConnectionPool(PoolableObjectFactory factory, int maxActive, long maxWait, int maxIdle)
	{
		this(factory, null, maxActive, maxWait, maxIdle);
	}

	public DBConnectionPool(PoolableObjectFactory factory, String section, int maxActive, long maxWait, int maxIdle)
	{
		// WHEN_EXHAUSTED_BLOCK makes borrowObject wait up to maxWait once maxActive connections
		// are out.
		super(factory, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait, maxIdle);
		this.section = section;
		objList = new ArrayList();
		maxRequest = 0;
	}

	public Connection getConnection()
		throws Exception
	{
		// The cast holds because the factory's makeObject returns a PoolableConnection.
		return (Connection) super.borrowObject();
	}
	
	public void addObject(Object obj)
	{
		if(obj!=null)
		{
			synchronized(lock)
			{
				objList.add(obj);
			}
		}
	}
	
	public void removeObject(Object obj)
	{
		if(obj!=null)
		{
			synchronized(lock)
			{
				objList.remove(obj);
			}
		}
	}
	
	/**
	 * Moves each tracked connection's create time back by DB_TIMEOUT so it appears that much
	 * older. For example, a time of 1,000,000 with the default 28,800,000 becomes -27,800,000. The
	 * bare DB_TIMEOUT is stored as a Long, a section's own one as text.
	 */
	public void expire()
	{
		try
		{
			// Looks up SECTION_DB_TIMEOUT for a named pool, or DB_TIMEOUT for the default one; a
			// non-numeric value throws, is logged below, and no connection is touched.
			String section = getSection();
			if(!section.equals(""))
				section = section+"_";
			Object value = GlobalVariable.getVariable(section+"DB_TIMEOUT");
			Long timeout = (value == null) ? null : Long.valueOf(value.toString());
			if(timeout == null)
				timeout = new Long(DBConnection.DB_TIMEOUT);
			for(Iterator it = iterator();it.hasNext();)
			{
				// An object that is not a ConnectionAdapter throws ClassCastException, which also
				// stops the loop and is logged.
				ConnectionAdapter conn = (ConnectionAdapter)it.next();
				if(conn!=null)
				{
					long createtime = conn.getCreateTime();
					conn.setCreateTime(createtime - timeout.longValue());
					System.out.println("set expire success");
				}
			}
		}catch(Exception ex)
		{
			Trace.error(this,ex);
		}
	}

	public Iterator iterator() {
		return objList.iterator();
	}
	
	public void setSection(String section)
	{
		this.section = section;
	}
	
	public String getSection()
	{
		// A null section, as the four-argument constructor leaves it, reads as "", the default pool.
		if(section==null)
			return "";
		return section;
	}

	public int getMaxRequest()
	{
		return maxRequest;
	}

	public void setMaxRequest(int maxRequest)
	{
		this.maxRequest = maxRequest;
	}
	
	public String fetchDefinition()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(DBConnectionPool.class+"\n");
		buffer.append("FS-20122007-093040 : DBConnectionPool which extends GenericObjectPool for manage db connection pool.\n");
		return buffer.toString();
	}
	
	public String fetchVersion()
	{
		return DBConnectionPool.class+"=$Revision: 1.0 $\n";
	}
}
