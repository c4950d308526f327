/*
 * Extends commons-dbcp's PoolableConnectionFactory so that each pooled connection is also recorded
 * in the owning DBConnectionPool's tracking list. The constructor registers the factory with the
 * pool. From then on the pool calls makeObject to open a connection through the
 * DBConnectionManager, and destroyObject when it discards one.
 */
package com.fs.bean.dbcp;

import com.fs.interfaces.VersionDefinitionInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.dbcp.PoolableConnection;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingConnection;
import org.apache.commons.pool.KeyedObjectPool;

public class DBConnectionFactory 
	extends PoolableConnectionFactory
	implements Serializable, VersionDefinitionInterface
{
	private DBConnectionManager manager = null;
	private DBConnectionPool pool = null;
	private boolean defaultAutoCommit = true;
    private int defaultIsolation = Connection.TRANSACTION_READ_COMMITTED;

	public DBConnectionFactory(DBConnectionManager connectionFactory, DBConnectionPool pool, boolean defaultAutoCommit, int defaultTransactionIsolation)
	{
		// Passes no statement pool factory and no validation query, with read-only off; the
		// autocommit and isolation defaults go to the inherited factory.
		super(connectionFactory, pool, null, null, false, defaultAutoCommit, defaultTransactionIsolation);
		this.manager = connectionFactory;
		this.pool = pool;
		// Registers this factory so the pool's addObject and borrowObject create connections
		// through makeObject.
		pool.setFactory(this);
		this.defaultAutoCommit = defaultAutoCommit;
        this.defaultIsolation = defaultTransactionIsolation;
	}

    public Object makeObject()
        throws Exception {
        // The manager returns a ConnectionAdapter around the driver connection.
        Object o = manager.createConnection();
        if (o == null)
        {
            throw new IllegalStateException("Connection factory returned null from createConnection");
        }
        initializeConnection((Connection) o);
        // Skipped for pools built by DBConnection, since this constructor passes no statement pool
        // factory.
        if (_stmtPoolFactory != null)
        {
            KeyedObjectPool stmtpool = _stmtPoolFactory.createPool();
            o = new PoolingConnection((Connection) o, stmtpool);
    		stmtpool.setFactory((PoolingConnection)o);
        }
        // Records the unwrapped connection, so DBConnectionPool.expire sees ConnectionAdapter
        // objects; the pool receives the PoolableConnection wrapper instead.
        pool.addObject(o);
        return new PoolableConnection((Connection) o, _pool, _config);
    }
	
	public void destroyObject(Object obj) throws Exception
	{
		super.destroyObject(obj);
		// After the inherited destroy, passes the same object the pool discards to removeObject.
		pool.removeObject(obj);
	}
	
	public Properties getProperties()
	{
		return manager.getProperties();
	}

	public DBConnectionManager getDBConnectionManager()
	{
		return manager;
	}
	
	public DBConnectionPool getDBConnectionPool()
	{
		return pool;
	}

	public String fetchDefinition()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(DBConnectionFactory.class+"\n");
		buffer.append("FS-20122007-093040 : DBConnectionFactory that extends PoolableConnectionFactory for create/destroy db connection pool.\n");
		return buffer.toString();
	}
	public String fetchVersion()
	{
		return DBConnectionFactory.class+"=$Revision: 1.0 $\n";
	}
}
