package com.fs.bean.misc;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.XMLInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * Wraps a JDBC Statement and delegates to it. Around each execute call it tracks the SQL through
 * DBTracker and logs the elapsed time through Trace.warning. Query and update counters and audit
 * records are kept only when the connection given to the constructor is a ConnectionAdapter.
 */
public class StatementAdapter extends VersionAdapter implements XMLInterface, Statement {
    protected Connection connection = null;

    private Statement stm = null;

    private Properties props = null;

    private String xml = null;

    /**
     * Local flag reported by isClosed. It is never read back from the wrapped statement.
     */
    private boolean closed = false;

    private com.fs.bean.misc.AlterKeyInterface alterInterface = null;

    @Override
    public int getResultSetHoldability() throws SQLException {
        return stm.getResultSetHoldability();
    }
    @Override
    public boolean getMoreResults(int i) throws SQLException {
        return stm.getMoreResults(i);
    }
    /**
     * The overloads taking key indexes or column names track and time the call, but never touch
     * the ConnectionAdapter counters and never write audit records. The timing sits in finally, so
     * a line is logged even when the driver throws. It goes out at warning level, so it appears
     * only while warning mode is on.
     */
    @Override
    public int executeUpdate(String sql, int index) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            return stm.executeUpdate(sql, index);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute statement response time " + (st2 - st1) + " msec.");
        }
    }
    @Override
    public boolean execute(String sql, int index) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            return stm.execute(sql, index);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute response time " + (st2 - st1) + " msec.");
        }
    }

    @Override
    public int executeUpdate(String sql, int[] indexs) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            return stm.executeUpdate(sql, indexs);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute statement response time " + (st2 - st1) + " msec.");
        }
    }

    @Override
    public boolean execute(String sql, int[]indexs) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            return stm.execute(sql, indexs);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute response time " + (st2 - st1) + " msec.");
        }
    }
    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return stm.getGeneratedKeys();
    }

    @Override
    public int executeUpdate(String sql, String[] params) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            return stm.executeUpdate(sql, params);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute statement response time " + (st2 - st1) + " msec.");
        }
    }
    @Override
    public boolean execute(String sql, String[] params) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            return stm.execute(sql, params);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute response time " + (st2 - st1) + " msec.");
        }
    }
    

    /**
     * props stays null here, so DBTracker receives null properties. alterInterface stays null
     * until setAlterKeyInterface is called.
     */
    public StatementAdapter(Connection con, Statement statement) {
        connection = con;
        stm = statement;
    }

    public StatementAdapter(Connection con, Statement statement, Properties p) {
        connection = con;
        stm = statement;
        props = p;
    }

    public StatementAdapter(Connection con, Statement statement, Properties p, com.fs.bean.misc.AlterKeyInterface alter) {
        connection = con;
        stm = statement;
        props = p;
        alterInterface = alter;
    }

    public void addBatch(String sql) throws SQLException {
        stm.addBatch(sql);
    }

    public void cancel() throws SQLException {
        stm.cancel();
    }

    public void clearBatch() throws SQLException {
        stm.clearBatch();
    }

    public void clearWarnings() throws SQLException {
        stm.clearWarnings();
    }

    public void closeOnCompletion() throws SQLException {
        stm.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return stm.isCloseOnCompletion();
    }

    public boolean isPoolable() throws SQLException {
        return stm.isPoolable();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        stm.setPoolable(poolable);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || stm.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : stm.unwrap(iface);
    }

    /**
     * The flag is set first, so isClosed reports true even if the driver's close throws.
     * alterInterface is released only when that close succeeds.
     */
    public void close() throws SQLException {
        setClosed(true);
        stm.close();
        alterInterface = null;
    }

    /**
     * Wraps the SQL, XML-escaped, for an audit record, and null in gives null out. Example:
     * "delete from t where a < 1" becomes "<sql><stm>delete from t where a &lt; 1</stm></sql>".
     */
    protected String composeContent(String sql) {
        if (sql == null) { return null; }
        StringBuilder text = new StringBuilder();
        text.append("<sql><stm>").append(BeanUtility.preserveXML(sql)).append("</stm></sql>");
        return text.toString();
    }

    public boolean execute(String sql) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            // Counting and auditing happen before the driver call, so a statement that then fails
            // is still counted and recorded.
            if (connection != null && (connection instanceof ConnectionAdapter)) {
                ConnectionAdapter conn = (ConnectionAdapter) connection;
                conn.increaseUpdateCounter();

                // The global is read on every call, so changing it takes effect at once. Only a
                // value that trims to "true", in any case, enables auditing.
                String audit = (String) GlobalVariable.getVariable("STATEMENT_UPDATE_LOGGING");

                if (audit != null && audit.trim().equalsIgnoreCase("true")) {
                    com.fs.bean.misc.DBContent content = null;

                    if (content == null) {
                        content = new com.fs.bean.misc.DBContentLogger();
                    }

                    // Text set through setXml replaces the generated record and is used for every
                    // later call until it is set back to null.
                    String text = getXml();

                    if (text == null) {
                        text = composeContent(sql);
                    }
                    
                    // Owner and process come from the connection's "accessor" and "program"
                    // properties.
                    content.setOwner(conn.getProperties().getProperty("accessor"));
                    content.setProcess(conn.getProperties().getProperty("program"));
                    content.setContent(text);
                    conn.addContent(content);
                }

            }
            return stm.execute(sql);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute response time " + (st2 - st1) + " msec.");
        }
    }

    /**
     * Counts one update per batch whatever its size, and neither tracks nor audits the batched
     * SQL.
     */
    public int[] executeBatch() throws SQLException {
        ConnectionAdapter conn = null;
        if (connection != null && (connection instanceof ConnectionAdapter)) {
            conn = (ConnectionAdapter) connection;
            conn.increaseUpdateCounter();
        }

        long st1 = System.currentTimeMillis();
        try {
            return stm.executeBatch();
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute batch response time " + (st2 - st1) + " msec.");
        }
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            if (connection != null && (connection instanceof ConnectionAdapter)) {
                ConnectionAdapter conn = (ConnectionAdapter) connection;
                conn.increaseQueryCounter();

                // Queries are audited under their own switch, separate from updates.
                String audit = (String) GlobalVariable.getVariable("STATEMENT_QUERY_LOGGING");

                if (audit != null && audit.trim().equalsIgnoreCase("true")) {
                    com.fs.bean.misc.DBContent content = null;

                    if (content == null) {
                        content = new com.fs.bean.misc.DBContentLogger();
                    }

                    String text = getXml();

                    if (text == null) {
                        text = composeContent(sql);
                    }
                    content.setOwner(conn.getProperties().getProperty("accessor"));
                    content.setProcess(conn.getProperties().getProperty("program"));
                    content.setContent(text);
                    conn.addContent(content);
                }
            }
            // The driver's result set is wrapped together with this statement and the alter-key
            // interface current at this moment.
            return new ResultSetAdapter(this, stm.executeQuery(sql), getAlterKeyInterface());
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute query response time " + (st2 - st1) + " msec.");
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        DBTracker.track(sql, getProperties());
        long st1 = System.currentTimeMillis();
        try {
            if (connection != null && (connection instanceof ConnectionAdapter)) {
                ConnectionAdapter conn = (ConnectionAdapter) connection;
                conn.increaseUpdateCounter();

                String audit = (String) GlobalVariable.getVariable("STATEMENT_UPDATE_LOGGING");

                if (audit != null && audit.trim().equalsIgnoreCase("true")) {
                    com.fs.bean.misc.DBContent content = null;

                    if (content == null) {
                        content = new com.fs.bean.misc.DBContentLogger();
                    }

                    String text = getXml();

                    if (text == null) {
                        text = composeContent(sql);
                    }
                    content.setOwner(conn.getProperties().getProperty("accessor"));
                    content.setProcess(conn.getProperties().getProperty("program"));
                    content.setContent(text);
                    conn.addContent(content);
                }
            }
            return stm.executeUpdate(sql);
        } finally {
            long st2 = System.currentTimeMillis();
            Trace.warning(this, "execute statement response time " + (st2 - st1) + " msec.");
        }
    }

    /**
     * Appends this class's entry to the text gathered by the superclass.
     */
    @Override
    public String fetchVersion() {
        StringBuilder text = new StringBuilder();
        text.append(super.fetchVersion());
        text.append(StatementAdapter.class).append("=$Revision: 1.3 $\n");
        return text.toString();
    }

    /**
     * Drops references so the wrapped statement and properties can be collected. The statement
     * itself is not closed here.
     */
    protected void finalize() throws Throwable {
        connection = null;
        stm = null;
        props = null;
        alterInterface = null;
        super.finalize();
    }

    public com.fs.bean.misc.AlterKeyInterface getAlterKeyInterface() {
        return alterInterface;
    }

    /**
     * Returns the wrapped statement's own connection, which can differ from the one passed to the
     * constructor.
     */
    public Connection getConnection() throws SQLException {
        return stm.getConnection();
    }

    public int getFetchDirection() throws SQLException {
        return stm.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return stm.getFetchSize();
    }

    public int getMaxFieldSize() throws SQLException {
        return stm.getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException {
        return stm.getMaxRows();
    }

    public boolean getMoreResults() throws SQLException {
        return stm.getMoreResults();
    }

    public Properties getProperties() {
        return props;
    }

    public int getQueryTimeout() throws SQLException {
        return stm.getQueryTimeout();
    }

    /**
     * Each call builds a new wrapper around the driver's current result set, and gives null when
     * the driver has none.
     */
    public ResultSet getResultSet() throws SQLException {
        ResultSet rs = stm.getResultSet();
        return rs == null ? null : new ResultSetAdapter(this, rs, getAlterKeyInterface());
    }

    public int getResultSetConcurrency() throws SQLException {
        return stm.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return stm.getResultSetType();
    }

    public int getUpdateCount() throws SQLException {
        return stm.getUpdateCount();
    }

    public SQLWarning getWarnings() throws SQLException {
        return stm.getWarnings();
    }

    public String getXml() {
        return xml;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Manual check that prints the wrapper and its connection. The properties built here are only
     * printed and never used to connect.
     */
    public static void main(String[] arguments) {
        try {
            Connection conn = com.fs.bean.misc.DBConnection.getConnection();
            Statement stm = conn.createStatement();
            StatementAdapter sta = new StatementAdapter(conn, stm);

            System.out.println(sta);
            Properties p = new Properties();
            p.put("driver", "com.mysql.jdbc.Driver");
            p.put("user", "root");
            p.put("url", "jdbc:mysql://127.0.0.1:3306/jspp");
            System.out.println(p);
            System.out.println(stm.getConnection());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setAlterKeyInterface(com.fs.bean.misc.AlterKeyInterface alter) {
        alterInterface = alter;
    }

    public void setClosed(boolean d) {
        closed = d;
    }

    public void setCursorName(String name) throws SQLException {
        stm.setCursorName(name);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        stm.setEscapeProcessing(enable);
    }

    public void setFetchDirection(int direction) throws SQLException {
        stm.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        stm.setFetchSize(rows);
    }

    public void setMaxFieldSize(int max) throws SQLException {
        stm.setMaxFieldSize(max);
    }

    public void setMaxRows(int max) throws SQLException {
        stm.setMaxRows(max);
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        stm.setQueryTimeout(seconds);
    }

    public void setXml(String x) {
        xml = x;
    }
}
