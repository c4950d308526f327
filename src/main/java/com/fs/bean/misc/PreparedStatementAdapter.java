/*
 * Wraps each execute of a prepared statement in three side effects: the SQL goes to DBTracker, the
 * call's wall-clock time goes to Trace.warning, and audit counts the call on the owning
 * ConnectionAdapter and may queue a DBContentLogger record. Each execute method tracks, starts the
 * clock, audits, runs the driver call, then logs the time in finally, so a failing driver call is
 * still counted, queued and timed. executeQuery wraps the driver result in a ResultSetAdapter so
 * that column labels go through the AlterKeyInterface. Every parameter setter, addBatch and the
 * metadata calls go straight to the driver with none of these effects.
 */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

/**
 * Wraps a JDBC PreparedStatement for its SQL text. Its execute calls track the SQL through
 * DBTracker, time the call through Trace.warning and, when the owner is a ConnectionAdapter,
 * count the call and queue an audit record as StatementAdapter does. The audited text is the one
 * set through setXml (KnSQL puts its statement and parameters there before binding), else the
 * SQL text.
 */
public class PreparedStatementAdapter extends StatementAdapter implements PreparedStatement {
	/**
	 * Same object as the statement handed to StatementAdapter, kept typed as PreparedStatement for
	 * the parameterless execute calls and the setters.
	 */
	private PreparedStatement pstm = null;

	/**
	 * Text the statement was prepared from; DBTracker sees it, and composeContent turns it into
	 * the audit text when no xml was set.
	 */
	private String sql = null;

	/**
	 * The driver statement must already be prepared from sql; the adapter never prepares it again,
	 * so sql here serves tracking and audit alone.
	 */
	public PreparedStatementAdapter(Connection con, PreparedStatement statement, String sql, Properties p, AlterKeyInterface alter) {
		super(con, statement, p, alter);
		pstm = statement;
		this.sql = sql;
	}

	/**
	 * Counts the call on a ConnectionAdapter owner and queues its audit record when the global
	 * switch named by variable is "true".
	 */
	protected void audit(boolean query, String variable) {
		// The counters and the audit queue live on ConnectionAdapter, so a plain driver Connection
		// skips both; instanceof is also false for null.
		if (connection != null && (connection instanceof ConnectionAdapter)) {
			ConnectionAdapter conn = (ConnectionAdapter) connection;
			// query picks the counter: executeQuery passes true, while execute and executeUpdate
			// pass false, so execute counts as an update even when it returns rows.
			if (query)
				conn.increaseQueryCounter();
			else
				conn.increaseUpdateCounter();

			// Read on every call, so a change to the global switch takes effect on the next
			// execute without a new statement.
			String audit = (String) GlobalVariable.getVariable(variable);

			// Trimmed and compared ignoring case, so " TRUE " turns auditing on, while "yes", "1"
			// or a missing variable leave it off; the counter above has already been raised either
			// way.
			if (audit != null && audit.trim().equalsIgnoreCase("true")) {
				// A new record for each call; it is only queued here, so it is written only if the
				// connection's commit runs later.
				DBContent content = new DBContentLogger();

				// Read at execute time, so whichever text setXml stored last before this execute
				// is the one logged.
				String text = getXml();

				// composeContent receives only the prepared text, so values bound through the
				// setters do not reach this fallback.
				if (text == null) {
					text = composeContent(sql);
				}
				// Owner and process come from the connection's accessor and program properties;
				// Properties.getProperty gives null when either is missing, and that null is
				// stored on the record.
				content.setOwner(conn.getProperties().getProperty("accessor"));
				content.setProcess(conn.getProperties().getProperty("program"));
				content.setContent(text);
				conn.addContent(content);
			}
		}
	}

	/**
	 * DBTracker.track runs before the clock starts and outside the try, so if it throws, neither
	 * the audit nor the time log happens. Example: st1 = 1000 and st2 = 1250 log "execute response
	 * time 250 msec.".
	 */
	public boolean execute() throws SQLException {
		DBTracker.track(sql, getProperties());
		long st1 = System.currentTimeMillis();
		try {
			// Audit runs inside the timed block and before the driver call, so its own time is in
			// the logged figure and its record is queued even when pstm.execute throws.
			audit(false, "STATEMENT_UPDATE_LOGGING");
			return pstm.execute();
		} finally {
			long st2 = System.currentTimeMillis();
			Trace.warning(this, "execute response time " + (st2 - st1) + " msec.");
		}
	}

	/**
	 * The driver result is wrapped with this adapter as its statement, so
	 * ResultSetAdapter.getStatement returns the adapter and its labels are mapped for this
	 * connection's dialect.
	 */
	public ResultSet executeQuery() throws SQLException {
		DBTracker.track(sql, getProperties());
		long st1 = System.currentTimeMillis();
		try {
			audit(true, "STATEMENT_QUERY_LOGGING");
			return new ResultSetAdapter(this, pstm.executeQuery(), getAlterKeyInterface());
		} finally {
			long st2 = System.currentTimeMillis();
			Trace.warning(this, "execute query response time " + (st2 - st1) + " msec.");
		}
	}

	/**
	 * Same order as execute, with the update counter and STATEMENT_UPDATE_LOGGING; only the logged
	 * wording differs.
	 */
	public int executeUpdate() throws SQLException {
		DBTracker.track(sql, getProperties());
		long st1 = System.currentTimeMillis();
		try {
			audit(false, "STATEMENT_UPDATE_LOGGING");
			return pstm.executeUpdate();
		} finally {
			long st2 = System.currentTimeMillis();
			Trace.warning(this, "execute statement response time " + (st2 - st1) + " msec.");
		}
	}

	/**
	 * Adds this class's line after the superclass lines; CallableStatementAdapter adds its own
	 * line after this one.
	 */
	@Override
	public String fetchVersion() {
		return super.fetchVersion() + PreparedStatementAdapter.class + "=$Revision$\n";
	}

	/**
	 * Adds to the driver's batch with no tracking, counting or audit.
	 */
	public void addBatch() throws SQLException {
		pstm.addBatch();
	}

	/**
	 * Clears only the driver's bound values; text stored through setXml is left as it was and is
	 * still logged by the next execute.
	 */
	public void clearParameters() throws SQLException {
		pstm.clearParameters();
	}

	/**
	 * Driver metadata, not passed through the AlterKeyInterface, so the column names it reports
	 * are the database's.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return pstm.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return pstm.getParameterMetaData();
	}

	/**
	 * Positions are 1-based as in JDBC; values go to the driver without being tracked or logged.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException {
		pstm.setArray(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		pstm.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		pstm.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		pstm.setAsciiStream(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		pstm.setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		pstm.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		pstm.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		pstm.setBinaryStream(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		pstm.setBlob(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		pstm.setBlob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		pstm.setBlob(parameterIndex, x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		pstm.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		pstm.setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		pstm.setBytes(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
		pstm.setCharacterStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		pstm.setCharacterStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
		pstm.setCharacterStream(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
		pstm.setClob(parameterIndex, x, length);
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException {
		pstm.setClob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		pstm.setClob(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		pstm.setDate(parameterIndex, x, cal);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		pstm.setDate(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		pstm.setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		pstm.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		pstm.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		pstm.setLong(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		pstm.setNCharacterStream(parameterIndex, x, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
		pstm.setNCharacterStream(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
		pstm.setNClob(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException {
		pstm.setNClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		pstm.setNClob(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		pstm.setNString(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		pstm.setNull(parameterIndex, sqlType, typeName);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		pstm.setNull(parameterIndex, sqlType);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		pstm.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		pstm.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		pstm.setObject(parameterIndex, x);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		pstm.setRef(parameterIndex, x);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		pstm.setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		pstm.setSQLXML(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		pstm.setShort(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		pstm.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		pstm.setTime(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		pstm.setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		pstm.setTimestamp(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		pstm.setTimestamp(parameterIndex, x);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		pstm.setURL(parameterIndex, x);
	}

	/**
	 * Forwards the JDBC call that is deprecated in favour of setCharacterStream.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		pstm.setUnicodeStream(parameterIndex, x, length);
	}
}
