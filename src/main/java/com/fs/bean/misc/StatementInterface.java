/*
 * Declares a SQL statement builder: set or append text, add filters, clear, report its dialect and
 * create the statement from a map.
 */
package com.fs.bean.misc;

import java.util.Map;

public interface StatementInterface extends ParameterSettingInterface {
    public void addFilter(FilterStatement filter);

    public void append(String sql);

    public void clear();

    public void createStatement(Map map) throws Exception;
    
    public String getDialect();

    public String getSQL();

    public void setSQL(String sql);
}
