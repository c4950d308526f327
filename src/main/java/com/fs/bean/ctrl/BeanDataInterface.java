/*
 * Declares the contract for an object that manages bean data rows. It is set up with
 * init(GlobalBean), can take data from a BeanSchemaInterface through obtain, and offers validate
 * and execute, each given three JDBC connections and a parameter map. It also exposes its rows,
 * masters and master-detail mapping, and is closed through destroy with an int code.
 */
package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanSchemaInterface;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * 负责BeanData的管理与更新.
 */
public interface BeanDataInterface {
    /**
     * Interface fields are implicitly public static final, so these three codes, 0 to 2, are
     * shared constants for every implementation.
     */
    int CLOSED = 0;
    int COMMITTED = 1;
    int ROLLBACK = 2;

    /**清除结构*/
    void clear();
    /**关闭对象*/
    void destroy(int accept) throws Exception;
    /**转向所有引用的对象*/
    Enumeration<Map<String,String>> elements() throws Exception;
    /**对数据进行处理*/
    int execute(Connection conn, Connection read, Connection comp, Map<String,Object> param) throws Exception;
    /**唯一ID*/
    String getIdentifier();
    /**数据结构*/
    ResultSetMetaData getMetaData();
    /**初始化*/
    void init(GlobalBean global);
    /**数据迭代*/
    Iterator<Object> iterator() throws Exception;
    /**主控对象*/
    Enumeration<Map<String,String>> masters() throws Exception;
    /**主从对照*/
    Map<String,String> members() throws Exception;
    /**
     * Takes another BeanDataInterface instance; the interface itself gives no rule for how the
     * link is used.
     */
    void neighbors(BeanDataInterface ni);
    /**获得BeanSchemaInterface对象数据*/
    boolean obtain(BeanSchemaInterface bean) throws Exception;
    /**校验*/
    boolean validate(Connection conn, Connection read, Connection comp, Map<String,Object> param) throws Exception;
}
