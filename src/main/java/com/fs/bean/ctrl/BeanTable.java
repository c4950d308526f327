/*
 * A keyed table bean built on BeanData. Fields are declared with addSchema, values are set through
 * typed setters that all store through setMember, and key fields are chosen with setKeyField.
 * insert, update, delete and retrieve build an ExecuteStatement from the parent and run it on a
 * JDBC connection; update, delete and retrieve return 0 until a key is set, so keys must come
 * first. collect runs a query and adds one new instance of the collection class per row.
 * fetchResult copies values by JDBC type from a ResultSet, and obtain does the same from another
 * BeanSchemaInterface. beforeQuery and beforeUpdate are empty hooks that run after a statement is
 * built and before it executes.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanMetaData;
import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.EnquiryStatement;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.Trace;
import com.fs.interfaces.RelatableInterface;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;

/**
 * 一个带主键的数据表对象.
 * 和BeanData的区别在于其生成的是ExecuteStatement，使用主键进行对表的唯一性的CRUD管理
 */
public class BeanTable extends BeanData {
    /** 缺省集合类型*/
    private Class<? extends BeanData> collectionClass = null;
    /** 更新时缺省NULL值为更新项*/
    private boolean nullable=false;
    
    /**空构造方法*/
    public BeanTable() {
		super();
	}

	/**缺省构造方法*/
    public BeanTable(RelatableInterface parent) {
		super();
		setRelatable(parent);
	}

	/**缺省构造方法*/
    public BeanTable(RelatableInterface parent, String table) {
		super();
        setTable(table);
		setRelatable(parent);
	}

	/**缺省构造方法*/
    public BeanTable(String table) {
		super();
        setTable(table);
    }

	/**工作方法*/
	public static void main(String[] args) {
		// Round trip on one row of table tas, keyed by mktid and share: delete first, clearing any
		// row left with the same key, then insert, update and retrieve, printing each affected-row
		// count.
		try {
            Connection conn = DBConnection.getConnection();
            BeanTable bt=new BeanTable();
            bt.setTable("tas");
            bt.addSchema("mktid", Types.VARCHAR);
            bt.addSchema("share", Types.VARCHAR);
            bt.addSchema("bond", Types.VARCHAR);
            bt.addSchema("value", Types.DECIMAL);
            // The true third argument marks unit as a calculated field, and fetchResult skips
            // calculated fields when reading a row.
            bt.addSchema("unit", Types.DECIMAL, true);
            bt.setString("mktid", "TOUCH");
            bt.setString("share", "BT");
            bt.setString("bond", "TOS");
            bt.setBigDecimal("value", new BigDecimal(12345));
            bt.setBigDecimal("unit", new BigDecimal(1200));
            // Keys are set after the values; without them, the delete, update and retrieve below
            // would each return 0 and never reach the database.
            bt.setKeyField("mktid");
            bt.setKeyField("share");
            int rows = bt.delete(conn);
            System.out.println("delete effected " + rows + " rows.");
            rows = bt.insert(conn);
            System.out.println("insert effected " + rows + " rows.");
            // Only value changes before the update; mktid and share stay as they were, so the same
            // row is targeted.
            bt.setBigDecimal("value", new BigDecimal(55000));
            rows = bt.update(conn);
            System.out.println("update effected " + rows + " rows.");
            rows = bt.retrieve(conn);
            System.out.println("retrieve effected " + rows + " rows.");
		} catch (Throwable ex) {
			ex.printStackTrace();
            // For a SQLException, the vendor error code is printed after the stack trace.
            if (ex instanceof SQLException)
                System.out.println(new StringBuilder("ERROR CODE : ").append(((SQLException)ex).getErrorCode()).toString());
		}
	}

    /**调用下级数据提取方法之前执行*/
    protected void beforeQuery(Connection conn, ExecuteStatement pre) throws Exception {}
    /**调用下级数据更新之前执行*/
    protected void beforeUpdate(Connection conn, ExecuteStatement pre) throws Exception {}
    /**接口方法, 垃圾收集*/
    protected void finalize() throws Throwable {
        collectionClass = null;
        super.finalize();
    }
    /**
     * 接口方法, 添加一个数据字段.
     *
     * @param field  字段
     */
    public void addSchema(BeanField field) {
        super.addSchema(field);
    }

    /**
     * 添加一个数据字段.
     * 默认列名=字段名
     *
     * @param fieldName  字段名字
     * @param fieldType  FS类型
     */
    public void addSchema(String fieldName, int fieldType) {
        super.addSchema(fieldName, fieldType);
    }

    /**
     * 按类型添加一个数据字段
     * 默认列名=字段名
     *
     * @param fieldName  字段名字
     * @param fieldType  FS类型
     * @param calField   是否计算字段
     */
    public void addSchema(String fieldName, int fieldType, boolean calField) {
        super.addSchema(fieldName, fieldType, calField);
    }

    /**
     * 按类型添加一个数据字段
     *
     * @param fieldName  字段名字
     * @param fieldType  FS类型
     * @param fieldLabel 字段列
     */
    public void addSchema(String fieldName, int fieldType, String fieldLabel) {
        super.addSchema(fieldName, fieldType, fieldLabel);
    }

    /**
     * 按类型添加一个数据字段
     *
     * @param fieldName  字段名字
     * @param fieldType  FS类型
     * @param fieldLabel 字段列
     * @param calField   是否计算字段
     */
    public void addSchema(String fieldName, int fieldType, String fieldLabel, boolean calField) {
        super.addSchema(fieldName, fieldType, fieldLabel, calField);
    }

    /**
     * 按类型添加一个数据字段
     *
     * @param fieldName  字段名字
     * @param fieldType  FS类型
     * @param fieldLabel 字段列
     * @param calField   是否计算字段
     * @param keyField   是否主键字段
     */
    public void addSchema(String fieldName, int fieldType, String fieldLabel, boolean calField, boolean keyField) {
        super.addSchema(fieldName, fieldType, fieldLabel, calField, keyField);
    }    
    
    /**接口方法, 将数据全部转入对应的内部数据对象中*/
    public int collect(Connection conn) throws Exception {
        // Uses collectClass(), which falls back to this object's own runtime class when no
        // collection class was set.
        return collect(conn, collectClass());
    }

    /**
     * 将数据全部转入对应的内部数据对象中.
     * 指定集合对象的类型.
     */
    public int collect(Connection conn, Class<? extends BeanData> collectClass) throws Exception {
        // A null connection or class returns 0 before removeAlls, so the existing contents are
        // kept; any later failure happens after they were removed.
        if (conn == null) return 0;
        if (collectClass == null) return 0;
        Trace.debug(this, new StringBuilder("collection class : ").append(collectClass).toString());
        BeanData bean;

        // Old rows are removed before the query is built, so a failing query or hook leaves the
        // bean empty, not stale.
        removeAlls();
        int result = 0;
        ExecuteStatement stmt = createQueryForCollect(conn);
        beforeQuery(conn, stmt);
        ResultSet rs = stmt.executeQuery(conn);
        try {
            while (rs.next()) {
                result++;
                // Class.newInstance needs an accessible no-argument constructor; without one, the
                // whole collect throws.
                bean = collectClass.newInstance();
                // A new instance that declares no columns takes this table's meta and maphat by
                // reference, not by copy, so it reads the row with this bean's schema and mapping.
                // The default case is a BeanTable built with new BeanTable(), which has none.
                if (bean.meta.getColumnCount() <= 0) {
                    bean.meta = meta;
                    bean.maphat = maphat;
                }
                // The row is read into the new bean, which is then added to this one; result
                // counts rows and equals the number of beans added.
                bean.fetchResult(rs);
                add(bean);
            }
        } finally {
            // Also when a row fails.
            close(rs);
        }
        return result;
    }

    /**返回Collection的类型*/
    public Class<? extends BeanData> collectClass() {
        // Defaults to getClass(), so a subclass collects into instances of its own type unless
        // collectClass(Class) sets otherwise.
        return collectionClass==null?this.getClass():collectionClass;
    }

    /**设置Collection的类型*/
    public void collectClass(Class<? extends BeanData> aClass) {
        collectionClass = aClass;
    }

    /**查询的执行语句对象*/
    public EnquiryStatement createEnquiry(Connection conn) throws Exception {
        // Builds the enquiry for whatever collectClass() currently returns, passing null as the
        // third argument.
        return createEnquiry(conn, collectClass(), null);
    }
    
    /**更新数据准备*/
    public ExecuteStatement createQueryForUpdate(Connection conn) throws Exception {
        // The flag is inverted here: with nullable false, the default, createQueryForUpdate
        // receives notNull true.
        return createQueryForUpdate(conn, !isNullable());
    }

    /**删除表数据的执行方法对象*/
    public int delete(Connection conn) throws Exception {
        // Without key fields, 0 is returned before any statement is built or any hook runs.
        if (keys() == null || keys().isEmpty()) return 0;
        ExecuteStatement stmt = createQueryForDelete(conn);
        // The hook sees the finished statement and runs before executeUpdate, so it can still
        // change the statement.
        beforeUpdate(conn, stmt);
        return stmt.executeUpdate(conn);
    }

    /**接口方法, 获得当前数据集合的所有更新字段的具体信息*/
    public void fetchResult(ResultSet rs) throws SQLException {
        // After BeanData's own fetchResult, each non-calculated column is stored again through the
        // typed setter that matches its JDBC type.
        super.fetchResult(rs);
        
        // This bean's metadata is used first; only when it has no columns is the ResultSet's
        // metadata used, so a bean without a schema takes every column of the query.
        ResultSetMetaData met = getMetaData();
        if (met == null || met.getColumnCount() <= 0)
            met = rs.getMetaData();
        int coltype, isz = met.getColumnCount();
        for(int i = 0; i < isz; i++) {
            String colname = met.getColumnName(i + 1);
            String label = met.getColumnLabel(i + 1);
            // A label that is non-blank and differs from the name wins. Example: SELECT mkt_id AS
            // mktid gives name mkt_id and label mktid, so the value is stored under mktid.
            if (label != null && label.trim().length() > 0 && !colname.equals(label))
                colname = label;
            // Calculated fields are not read from the row, so their values come from elsewhere.
            if (isCalField(colname)) continue;
            coltype = met.getColumnType(i + 1);
            if (colname != null)
                switch (coltype) {
                    // JDBC primitive getters such as getLong, getBoolean, getDouble, getFloat and
                    // getInt return 0 or false for SQL NULL, so a NULL there becomes a zero value;
                    // the object getters used for strings, decimals, dates and times keep null.
                    case Types.BIGINT : // - 5
                    {
                        setLong(colname, rs.getLong(colname));
                        break;
                    }
                    // Long text and long binary columns are turned into a String through a
                    // BeanData helper; BLOB and CLOB below each use their own helper.
                    case Types.LONGVARCHAR : // - 1
                    case Types.LONGVARBINARY : // - 4
                    {
                        setString(colname, this.bytesToString(rs, colname));
                        break;
                    }
                    case Types.BIT : // - 7
                    {
                        setBoolean(colname, rs.getBoolean(colname));
                        break;
                    }
                    case Types.BLOB : // 2004
                    {
                        setString(colname, this.streamToString(rs, colname));
                        break;
                    }
                    case Types.CHAR : // 1
                    case Types.VARCHAR : // 12
                    {
                        setString(colname, rs.getString(colname));
                        break;
                    }
                    case Types.CLOB : // 2005
                    {
                        setString(colname, this.readerToString(rs, colname));
                        break;
                    }
                    case Types.DATE : // 91
                    {
                        setDate(colname, rs.getDate(colname));
                        break;
                    }
                    case Types.DECIMAL : // 3
                    case Types.NUMERIC : // 2
                    {
                        setBigDecimal(colname, rs.getBigDecimal(colname));
                        break;
                    }
                    case Types.DOUBLE : // 8
                    {
                        setDouble(colname, rs.getDouble(colname));
                        break;
                    }
                    case Types.FLOAT : // 6
                    case Types.REAL : // 7
                    {
                        setFloat(colname, rs.getFloat(colname));
                        break;
                    }
                    // INTEGER, SMALLINT and TINYINT are all stored as Integer values.
                    case Types.INTEGER : // 4
                    case Types.SMALLINT : // 5
                    case Types.TINYINT : // - 6
                    {
                        setInt(colname, rs.getInt(colname));
                        break;
                    }
                    case Types.TIME : // 92
                    {
                        setTime(colname, rs.getTime(colname));
                        break;
                    }
                    case Types.TIMESTAMP : // 93
                    {
                        setTimestamp(colname, rs.getTimestamp(colname));
                        break;
                    }
                    // Any type not listed above is stored as the column's getString text.
                    default:
                    {
                        setString(colname, rs.getString(colname));
                    }
                }
        }
    }

    /**接口方法, 版本信息*/
    public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(BeanTable.class).append("=$Revision: 1.4 $\n").toString();
    }

    /**添加数据*/
    public int insert(Connection conn) throws Exception {
        // Unlike update, delete and retrieve, insert has no key check and always builds and runs
        // its statement.
        ExecuteStatement stmt = createQueryForInsert(conn);
        beforeUpdate(conn, stmt);
        return stmt.executeUpdate(conn);
    }

    /**判断是否数据库数据字段*/
    public boolean isCalField(String fieldName) {
        return super.isCalField(fieldName);
    }

    /**判断是否更新时将NULL缺省为更新项*/
    public boolean isNullable() {
        return nullable;
    }

    /**映射*/
    public void map(String dbField, String schemaField) {
        super.map(dbField, schemaField);
    }

    /**对象克隆*/
    public boolean obtain(BeanData bean) throws Exception {
        // Copies the table name, a clone of the metadata and a new Hashtable filled with the other
        // bean's entries. putAll copies references, so both beans then hold the same DataValue
        // objects.
        if (bean == null) return false;
        setTable(bean.getTable());
        meta = (BeanMetaData) bean.meta.clone();
        datahat = new Hashtable<String, DataValue>();
        datahat.putAll(bean.datahat);
        return true;
    }

    /**对象克隆, 通过映射对应字段*/
    public boolean obtain(BeanSchemaInterface bean) throws Exception {
        // A null bean goes straight to the parent's obtain, and its result is returned.
        if (bean == null) return super.obtain(bean);
        String colname, label;
        ResultSetMetaData met = getMetaData();
        // With no columns of our own, a copy of the bean's metadata is adopted (clear() empties
        // ours, which must not empty the caller's bean), and each of its columns is mapped to itself.
        if (met == null || met.getColumnCount() <= 0) {
            met = bean.getMetaData();
            // If the bean's metadata is not a BeanMetaData, nothing is cloned or mapped, yet met
            // still points at the bean's metadata for the copy loop below.
            if (bean.getMetaData() instanceof BeanMetaData) {
                meta = (BeanMetaData) ((BeanMetaData) bean.getMetaData()).clone();
                for (int i = 0, isz = met.getColumnCount(); i < isz; i++) {
                    colname = met.getColumnName(i + 1);
                    label = met.getColumnLabel(i + 1);
                    if (label != null && label.trim().length() > 0 && !colname.equals(label)) colname = label;
                    // Each adopted column is mapped to its own name.
                    if (colname != null) map(colname, colname);
                }
            }
        }
        if (bean.getProperties() != null) {
            // An fsTable property on the source bean overrides the table name.
            String table = bean.getProperties().getProperty("fsTable");
            if (table != null) setTable(table);
        }
        // met is either this bean's metadata or the one adopted above, so the loop copies exactly
        // those columns.
        int coltype, isz = met.getColumnCount();
        for (int i = 0; i < isz; i++) {
            colname = met.getColumnName(i + 1);
            label = met.getColumnLabel(i + 1);
            if (label != null && label.trim().length() > 0 && !colname.equals(label)) colname = label;
            coltype = met.getColumnType(i + 1);
            if (colname == null) continue;
            // Key status is read from this bean's meta, which is the clone when metadata was
            // adopted, and carried over through setKeyField.
            if (meta.isKeyField(colname)) {
                setKeyField(colname);
            }
            switch (coltype) {
                case Types.INTEGER : // 4
                case Types.SMALLINT : // 5
                case Types.TINYINT : // - 6
                {
                    // The source field name is mapper(colname) when that is non-null, otherwise
                    // colname itself; every case below looks up the source field the same way.
                    setInt(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asInt());
                    break;
                }
                // Text, long binary, BLOB and CLOB values are all copied with asString here,
                // unlike fetchResult, which reads the LOB types through stream helpers.
                case Types.CHAR : // 1
                case Types.VARCHAR : // 12
                case Types.LONGVARCHAR : // - 1
                case Types.LONGVARBINARY : // - 4
                case Types.BLOB : // 2004
                case Types.CLOB : // 2005
                {
                    setString(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asString());
                    break;
                }
                case Types.NUMERIC : // 2
                case Types.DECIMAL : // 3
                {
                    setBigDecimal(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asBigDecimal());
                    break;
                }
                case Types.DATE : // 91
                {
                    setDate(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asDate());
                    break;
                }
                case Types.TIME : // 92
                {
                    setTime(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asTime());
                    break;
                }
                case Types.TIMESTAMP : // 93
                {
                    setTimestamp(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asTimestamp());
                    break;
                }
                case Types.BIT : // - 7
                {
                    setBoolean(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asBoolean());
                    break;
                }
                case Types.BIGINT : // - 5
                {
                    setLong(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asLong());
                    break;
                }
                case Types.DOUBLE : // 8
                {
                    setDouble(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asDouble());
                    break;
                }
                case Types.FLOAT : // 6
                case Types.REAL : // 7
                {
                    setFloat(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asFloat());
                    break;
                }
                default:
                    // Any other type is copied as its string form.
                    setString(colname, bean.getFieldByName(mapper(colname) == null ? colname : mapper(colname)).asString());
            }
        }
        // The result is whatever the parent's obtain returns after these values are copied.
        return super.obtain(bean);
    }
    
    /**接口方法, 取得数据*/
    public int retrieve(Connection conn) throws Exception {
        // Without key fields, 0 is returned and no query is run.
        if (keys() == null || keys().isEmpty()) return 0;
        int result = 0;
        ExecuteStatement stmt = createQueryForRetrieve(conn);
        beforeQuery(conn, stmt);
        ResultSet rs = stmt.executeQuery(conn);
        // Only the first row is read, so the result is 0 or 1 even when the key matches several
        // rows.
        if (rs.next()) {
            result++;
            fetchResult(rs);
        }
        close(rs);
        return result;
    }

    /**设置字段*/
    public void setBigDecimal(String fieldName, BigDecimal value) {
        // Every typed setter passes its value to setMember; the primitive ones box it with valueOf
        // first, so a field holds the boxed Java type.
        setMember(fieldName, value);
    }

    /**设置字段*/
    public void setBigInteger(String fieldName, BigInteger value) {
        setMember(fieldName, value);
    }

    /**设置字段*/
    public void setBoolean(String fieldName, boolean value) {
        setMember(fieldName, Boolean.valueOf(value));
    }

    /**设置字段*/
    public void setByte(String fieldName, byte value) {
        setMember(fieldName, Byte.valueOf(value));
    }

    /**设置字段*/
    public void setCalField(String fieldName, boolean calField) {
        super.setCalField(fieldName, calField);
    }

    /**设置字段*/
    public void setDate(String fieldName, Date  value) {
        setMember(fieldName, value);
    }

    /**设置字段*/
    public void setDouble(String fieldName, double value) {
        setMember(fieldName, Double.valueOf(value));
    }

    /**设置字段*/
    public void setFloat(String fieldName, float value) {
        setMember(fieldName, Float.valueOf(value));
    }

    /**设置字段*/
    public void setInt(String fieldName, int value) {
        setMember(fieldName, Integer.valueOf(value));
    }

    /**设置字段*/
    public void setLong(String fieldName, long value) {
        setMember(fieldName, Long.valueOf(value));
    }

    /**设置字段更新标志*/
    public void setNullable(boolean nullable) {
        // update(conn) passes the opposite of nullable as notNull.
        this.nullable = nullable;
    }

    /**设置字段*/
    public void setShort(String fieldName, short value) {
        setMember(fieldName, Short.valueOf(value));
    }

    /**设置字段*/
    public void setString(String fieldName, String value) {
        setMember(fieldName, value);
    }

    /**设置字段*/
    public void setTable(String table) {
        super.setTable(table);
    }

    /**设置字段*/
    public void setTime(String fieldName, Time value) {
        setMember(fieldName, value);
    }

    /**设置字段*/
    public void setTimestamp(String fieldName, Timestamp value) {
        setMember(fieldName, value);
    }

    /**调用父接口的方法*/
    public int update(Connection conn) throws Exception {
        // With the default nullable false, this calls update(conn, true).
        return update(conn, !isNullable());
    }

    /**更新数据*/
    public int update(Connection conn, boolean notNull) throws Exception {
        // The same key check as delete: with no key, 0 is returned before any statement is built.
        if (keys() == null || keys().isEmpty()) return 0;
        ExecuteStatement stmt = createQueryForUpdate(conn, notNull);
        // The hook runs after the statement is built and before executeUpdate.
        beforeUpdate(conn, stmt);
        return stmt.executeUpdate(conn);
    }
}
