package com.fs.bean.misc;

import java.sql.SQLException;

/**
 * Gives the text a statement appends to its SQL for one execute; null appends nothing.
 */
public interface FilterStatement {
	public String createFilters(StatementInterface statement) throws SQLException;
}
