/*
 * Builds, checks and closes connections for a ConnectionPool. makeObject gets a connection from
 * the ConnectionManager and applies the auto-commit and isolation defaults, validateObject decides
 * whether a pooled object may be reused, and destroyObject closes one. The constructor registers
 * the factory with its pool, so the pool must not be null. Checks on a ConnectionAdapter read
 * GlobalVariable settings whose keys carry the manager's section plus an underscore as a prefix
 * when the section is not empty.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

/**
 * <code>ConnectionFactory</code> class.
 *
 */
public class ConnectionFactory extends VersionAdapter implements Serializable {
    private ConnectionManager manager = null;
    private ConnectionPool pool = null;

    private boolean defaultAutoCommit = true;
    private int defaultIsolation = Connection.TRANSACTION_READ_COMMITTED;

    public ConnectionFactory(ConnectionManager manager, ConnectionPool pool, boolean autoCommit, int isolation) {
        this.manager = manager;
        this.pool = pool;
        this.pool.setFactory(this);
        defaultAutoCommit = autoCommit;
        defaultIsolation = isolation;
    }

    public void activateObject(Object obj) throws Exception {

    }

    /**
     * Clearing the release flag first makes the adapter's close, through release(), close the
     * wrapped connection instead of handing it back to DBConnection. A null argument is ignored.
     */
    public void destroyObject(Object obj) throws Exception {
        if (obj == null) return;
        if (obj instanceof ConnectionAdapter) {
            try {
                ((ConnectionAdapter) obj).setRelease(false);
            } catch (Exception ignored) {
            }
        }
        if (obj instanceof Connection) {
            ((Connection) obj).close();
        }
    }

    public String fetchVersion() {
        return super.fetchVersion() + ConnectionFactory.class + "=$Revision: 1.1 $\n";
    }

    /**
     * Get properties
     *
     * @return Properties Properties used for getting connection object.
     */
    public Properties getProperties() {
        return manager.getProperties();
    }

    /**
     * createConnection returns a ConnectionAdapter, and its setters pass on to the wrapped
     * connection, so these defaults reach the driver connection.
     */
    public Object makeObject() throws Exception {
        Connection connection = manager.createConnection();
        connection.setAutoCommit(defaultAutoCommit);
        connection.setTransactionIsolation(defaultIsolation);
        return connection;
    }

    public void passivateObject(Object obj) throws Exception {

    }

    /**
     * Any object that is neither a Connection nor a ConnectionAdapter counts as valid. If isClosed
     * throws, the error is traced and the object still counts as active.
     */
    public boolean validateObject(Object obj) {
        if (obj == null) return false;
        boolean active = true;

        if (obj instanceof Connection) {
            try {
                active = !((Connection) obj).isClosed();
            } catch (Exception exception) {
                Trace.error(this, exception);
            }
        }
        if (obj instanceof ConnectionAdapter) {
            ConnectionAdapter conn = (ConnectionAdapter) obj;
            boolean validateConnection = false;
            String section = manager.getSection();
            // Example: section "HR" gives keys such as "HR_MAX_EXECUTION", and an empty section
            // gives "MAX_EXECUTION".
            if (!section.equals("")) section += "_";
            int maxexec = DBConnection.MAX_EXECUTION;
            String maxExecution = (String) GlobalVariable.getVariable(section + "MAX_EXECUTION");
            try {
                // A missing or non-numeric value makes parseInt throw, so the
                // DBConnection.MAX_EXECUTION default is used.
                maxexec = Integer.parseInt(maxExecution);
            } catch (Exception ex) {
                maxexec = DBConnection.MAX_EXECUTION;
            }

            // The execute counter is queries plus updates. With a limit of 500, a connection that
            // has run 500 statements is rejected.
            if (conn.getExecuteCounter() >= maxexec) {
                return false;
            }

            String valid = (String) GlobalVariable.getVariable(section + "VALIDATE_CONNECTION");
            // Only "true" or "on" in any case, or exactly "1", turns on the probe. Without it, the
            // result is the isClosed check alone.
            if (valid != null && (valid.equalsIgnoreCase("true") || valid.equalsIgnoreCase("on") || valid.equals("1"))) {
                validateConnection = true;
            }

            if (validateConnection) {
                Long dbtimeout = null;
                try {
                    // The timeout may be stored as a Long or as text. A value that cannot be
                    // parsed is ignored, and the DBConnection default applies.
                    Object value = GlobalVariable.getVariable(section + "DB_TIMEOUT");
                    if (value != null) {
                        if (value instanceof Long)
                            dbtimeout = (Long) value;
                        else {
                            long parsed = Long.parseLong(value.toString());
                            dbtimeout = new Long(parsed);
                        }
                    }
                } catch (Exception e) {

                }
                if (dbtimeout == null)
                    dbtimeout = new Long(DBConnection.DB_TIMEOUT);

                active = false;
                boolean timeover = false;
                try {
                    // The release flag is off during the probe. If setAutoCommit throws, the flag
                    // stays false, and a later release() closes the connection instead of pooling
                    // it. The probe leaves the factory's auto-commit default in place.
                    conn.setRelease(false);
                    conn.setAutoCommit(false);
                    conn.setAutoCommit(defaultAutoCommit);
                    conn.setRelease(true);
                    active = true;
                } catch (Exception oops) {
                    oops.printStackTrace();
                }
                Trace.debug(this, "active connection : " + active);

                long createtime = conn.getCreateTime();
                long current = System.currentTimeMillis();

                // Age is counted in milliseconds from the adapter's creation time. For example, an
                // adapter created 10000 ms ago with a timeout of 5000 is over time.
                if (current - createtime > dbtimeout)
                    timeover = true;

                // A connection that fails the probe is rejected, and so is one older than the
                // timeout.
                if (!active || timeover) {
                    return false;
                }
                return true;
            }
        }

        return active;
    }
}
