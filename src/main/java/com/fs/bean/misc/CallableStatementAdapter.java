/*
 * Lets stored-procedure calls keep the counting, tracing and audit of the prepared-statement
 * wrapper while still reaching the call-specific part of JDBC. The constructor gives one driver
 * statement to the superclass and keeps it again as a CallableStatement. The inherited execute
 * methods and index setters therefore work on the same driver object as the named setters,
 * out-parameter registrations and out-parameter reads here, which go straight to the driver. No
 * method in this class passes a parameter name through the AlterKeyInterface. Out parameters must
 * be registered before execute and read after it, as JDBC requires.
 */
package com.fs.bean.misc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

/**
 * Wraps a JDBC CallableStatement. Executing, tracing, counting and auditing are those of
 * PreparedStatementAdapter; the output parameters are read from the wrapped call.
 */
public class CallableStatementAdapter extends PreparedStatementAdapter implements CallableStatement {
	/**
	 * Same object as the statement handed to the superclass, typed as CallableStatement so the
	 * methods below reach the call-only API without a cast on each call.
	 */
	private CallableStatement cstm = null;

	/**
	 * sql goes to the superclass, where it is what DBTracker sees and the audit text when no xml
	 * was set; p and alter are passed on to StatementAdapter as they are.
	 */
	public CallableStatementAdapter(Connection con, CallableStatement statement, String sql, Properties p, AlterKeyInterface alter) {
		super(con, statement, sql, p, alter);
		// Assigned only after super returns, so any code the superclass constructor runs would
		// still see cstm as null.
		cstm = statement;
	}

	/**
	 * Adds this class's line after the superclass lines. Class.toString puts "class " before the
	 * full name, so the added line reads class
	 * com.fs.bean.misc.CallableStatementAdapter=$Revision$ followed by a newline.
	 */
	@Override
	public String fetchVersion() {
		return super.fetchVersion() + CallableStatementAdapter.class + "=$Revision$\n";
	}

	/**
	 * Named reads pass parameterName to the driver as written; unlike column labels in
	 * ResultSetAdapter, it is not mapped for the connection's dialect.
	 */
	public Array getArray(String parameterName) throws SQLException {
		return cstm.getArray(parameterName);
	}

	/**
	 * Index reads use JDBC's 1-based parameter positions, which count every ? marker in the call,
	 * in and out parameters alike.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
		return cstm.getArray(parameterIndex);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return cstm.getBigDecimal(parameterName);
	}

	/**
	 * This is the deprecated scale-taking JDBC form; it is forwarded as is, so any rounding to
	 * scale is the driver's.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return cstm.getBigDecimal(parameterIndex, scale);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return cstm.getBigDecimal(parameterIndex);
	}

	/**
	 * The Blob is the driver's own object, returned without an adapter around it.
	 */
	public Blob getBlob(String parameterName) throws SQLException {
		return cstm.getBlob(parameterName);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return cstm.getBlob(parameterIndex);
	}

	/**
	 * An SQL NULL out value reads back as false here, so call wasNull right after this to tell it
	 * from a real false.
	 */
	public boolean getBoolean(String parameterName) throws SQLException {
		return cstm.getBoolean(parameterName);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return cstm.getBoolean(parameterIndex);
	}

	public byte getByte(String parameterName) throws SQLException {
		return cstm.getByte(parameterName);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return cstm.getByte(parameterIndex);
	}

	/**
	 * Object-typed reads such as this one return null for an SQL NULL out value, where primitive
	 * reads return false or 0.
	 */
	public byte[] getBytes(String parameterName) throws SQLException {
		return cstm.getBytes(parameterName);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return cstm.getBytes(parameterIndex);
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		return cstm.getCharacterStream(parameterName);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return cstm.getCharacterStream(parameterIndex);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return cstm.getClob(parameterName);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		return cstm.getClob(parameterIndex);
	}

	/**
	 * cal gives the time zone the driver uses to build the date when the database stores none;
	 * without it the JVM default zone applies.
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return cstm.getDate(parameterName, cal);
	}

	public Date getDate(String parameterName) throws SQLException {
		return cstm.getDate(parameterName);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return cstm.getDate(parameterIndex, cal);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return cstm.getDate(parameterIndex);
	}

	public double getDouble(String parameterName) throws SQLException {
		return cstm.getDouble(parameterName);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return cstm.getDouble(parameterIndex);
	}

	public float getFloat(String parameterName) throws SQLException {
		return cstm.getFloat(parameterName);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return cstm.getFloat(parameterIndex);
	}

	/**
	 * Returns 0 for SQL NULL, as the other numeric primitive reads do; wasNull tells it from a
	 * real 0.
	 */
	public int getInt(String parameterName) throws SQLException {
		return cstm.getInt(parameterName);
	}

	public int getInt(int parameterIndex) throws SQLException {
		return cstm.getInt(parameterIndex);
	}

	public long getLong(String parameterName) throws SQLException {
		return cstm.getLong(parameterName);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return cstm.getLong(parameterIndex);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return cstm.getNCharacterStream(parameterName);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return cstm.getNCharacterStream(parameterIndex);
	}

	public NClob getNClob(String parameterName) throws SQLException {
		return cstm.getNClob(parameterName);
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		return cstm.getNClob(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return cstm.getNString(parameterName);
	}

	public String getNString(int parameterIndex) throws SQLException {
		return cstm.getNString(parameterIndex);
	}

	/**
	 * Conversion to type is done by the driver; the adapter adds no mapping of its own.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return cstm.getObject(parameterName, type);
	}

	/**
	 * map holds custom SQL-type-to-class mappings for user-defined types, applied by the driver.
	 */
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		return cstm.getObject(parameterName, map);
	}

	public Object getObject(String parameterName) throws SQLException {
		return cstm.getObject(parameterName);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return cstm.getObject(parameterIndex, type);
	}

	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		return cstm.getObject(parameterIndex, map);
	}

	/**
	 * Returns whatever Java object the driver maps the registered SQL type to; a result set
	 * returned this way is the driver's and is not wrapped in ResultSetAdapter, so its labels are
	 * not mapped.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		return cstm.getObject(parameterIndex);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return cstm.getRef(parameterName);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		return cstm.getRef(parameterIndex);
	}

	public RowId getRowId(String parameterName) throws SQLException {
		return cstm.getRowId(parameterName);
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		return cstm.getRowId(parameterIndex);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return cstm.getSQLXML(parameterName);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return cstm.getSQLXML(parameterIndex);
	}

	public short getShort(String parameterName) throws SQLException {
		return cstm.getShort(parameterName);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return cstm.getShort(parameterIndex);
	}

	public String getString(String parameterName) throws SQLException {
		return cstm.getString(parameterName);
	}

	public String getString(int parameterIndex) throws SQLException {
		return cstm.getString(parameterIndex);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return cstm.getTime(parameterName, cal);
	}

	public Time getTime(String parameterName) throws SQLException {
		return cstm.getTime(parameterName);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return cstm.getTime(parameterIndex, cal);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return cstm.getTime(parameterIndex);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return cstm.getTimestamp(parameterName, cal);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return cstm.getTimestamp(parameterName);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return cstm.getTimestamp(parameterIndex, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return cstm.getTimestamp(parameterIndex);
	}

	public URL getURL(String parameterName) throws SQLException {
		return cstm.getURL(parameterName);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return cstm.getURL(parameterIndex);
	}

	/**
	 * Registration goes straight to the driver and must come before the inherited execute,
	 * executeQuery or executeUpdate runs, or the matching get call has no value to read.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		cstm.registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * scale is the number of digits after the decimal point and matters for DECIMAL and NUMERIC
	 * out types.
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		cstm.registerOutParameter(parameterName, sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		cstm.registerOutParameter(parameterName, sqlType);
	}

	/**
	 * typeName is the fully qualified SQL name, used for user-defined, REF and named array out
	 * types.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		cstm.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		cstm.registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * sqlType is a java.sql.Types constant; registering Types.INTEGER at position 2 and then
	 * running execute lets getInt(2) read the result.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		cstm.registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * Setting a value by name is neither tracked nor audited; tracking and audit happen when an
	 * inherited execute method runs. Keep to names or to positions within one call, since JDBC
	 * does not support mixing the two.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		cstm.setAsciiStream(parameterName, x, length);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		cstm.setAsciiStream(parameterName, x, length);
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		cstm.setAsciiStream(parameterName, x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		cstm.setBigDecimal(parameterName, x);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		cstm.setBinaryStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		cstm.setBinaryStream(parameterName, x, length);
	}

	/**
	 * Without a length the driver reads the stream to its end when the statement runs, so the
	 * stream must still be open at execute time.
	 */
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		cstm.setBinaryStream(parameterName, x);
	}

	public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
		cstm.setBlob(parameterName, x, length);
	}

	public void setBlob(String parameterName, InputStream x) throws SQLException {
		cstm.setBlob(parameterName, x);
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		cstm.setBlob(parameterName, x);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		cstm.setBoolean(parameterName, x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		cstm.setByte(parameterName, x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		cstm.setBytes(parameterName, x);
	}

	public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
		cstm.setCharacterStream(parameterName, x, length);
	}

	public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
		cstm.setCharacterStream(parameterName, x, length);
	}

	public void setCharacterStream(String parameterName, Reader x) throws SQLException {
		cstm.setCharacterStream(parameterName, x);
	}

	public void setClob(String parameterName, Reader x, long length) throws SQLException {
		cstm.setClob(parameterName, x, length);
	}

	public void setClob(String parameterName, Reader x) throws SQLException {
		cstm.setClob(parameterName, x);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		cstm.setClob(parameterName, x);
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		cstm.setDate(parameterName, x, cal);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		cstm.setDate(parameterName, x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		cstm.setDouble(parameterName, x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		cstm.setFloat(parameterName, x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		cstm.setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		cstm.setLong(parameterName, x);
	}

	public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
		cstm.setNCharacterStream(parameterName, x, length);
	}

	public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
		cstm.setNCharacterStream(parameterName, x);
	}

	public void setNClob(String parameterName, Reader x, long length) throws SQLException {
		cstm.setNClob(parameterName, x, length);
	}

	public void setNClob(String parameterName, Reader x) throws SQLException {
		cstm.setNClob(parameterName, x);
	}

	public void setNClob(String parameterName, NClob x) throws SQLException {
		cstm.setNClob(parameterName, x);
	}

	/**
	 * The N-setters send national character data for NCHAR, NVARCHAR and NCLOB parameters.
	 */
	public void setNString(String parameterName, String x) throws SQLException {
		cstm.setNString(parameterName, x);
	}

	/**
	 * sqlType must name the parameter's SQL type even though no value is sent; typeName serves
	 * user-defined and REF types.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		cstm.setNull(parameterName, sqlType, typeName);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		cstm.setNull(parameterName, sqlType);
	}

	/**
	 * scaleOrLength is the digits after the decimal point for DECIMAL and NUMERIC targets and the
	 * length of the data for stream or reader values; other target types ignore it.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		cstm.setObject(parameterName, x, targetSqlType, scaleOrLength);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		cstm.setObject(parameterName, x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		cstm.setObject(parameterName, x);
	}

	public void setRowId(String parameterName, RowId x) throws SQLException {
		cstm.setRowId(parameterName, x);
	}

	public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
		cstm.setSQLXML(parameterName, x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		cstm.setShort(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		cstm.setString(parameterName, x);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		cstm.setTime(parameterName, x, cal);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		cstm.setTime(parameterName, x);
	}

	/**
	 * cal gives the time zone the driver uses to turn the timestamp into the value it sends.
	 */
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		cstm.setTimestamp(parameterName, x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		cstm.setTimestamp(parameterName, x);
	}

	public void setURL(String parameterName, URL x) throws SQLException {
		cstm.setURL(parameterName, x);
	}

	/**
	 * Reports on the last out parameter read through cstm; every get above reads through that same
	 * cstm, so wasNull refers to whichever of them ran last.
	 */
	public boolean wasNull() throws SQLException {
		return cstm.wasNull();
	}
}
