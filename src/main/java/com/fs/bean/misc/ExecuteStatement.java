package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A statement that runs itself against a connection supplied by the caller.
 */
public interface ExecuteStatement extends StatementInterface {
	/**
	 * For DQL e.g. SELECT statement
	 */
	ResultSet executeQuery(Connection conn) throws SQLException;

	/**
	 * return an integer for the number of row(s) affected
	 */
	int executeUpdate(Connection conn) throws SQLException;
}
