/*
 * Makes a KnSQL statement run through scrollable, read-only JDBC statements by overriding its two
 * factory methods, so its result sets can move backwards. main is a console check: it selects
 * every row of a table (tso, or the first argument) over DBConnection.getConnection() and prints
 * each column as name=value.
 */
package com.fs.bean.misc;

import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class KnQuery extends KnSQL {

	public KnQuery() {
		super();
	}

	public KnQuery(int length) {
		super(length);
	}

	public KnQuery(RelatableInterface relatable) {
		super(relatable);
	}

	public KnQuery(RelatableInterface relatable, String text) {
		super(relatable, text);
	}

	public KnQuery(Object parent) {
		super(parent);
	}

	public KnQuery(Object parent, String text) {
		super(parent, text);
	}

	public KnQuery(String text) {
		super(text);
	}

	/**
	 * Creates a scrollable, read-only prepared statement.
	 */
	protected PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		// getExactlySQL supplies the text. Scroll-insensitive rows do not show changes that others
		// make after the query.
		return conn.prepareStatement(getExactlySQL(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a scrollable, read-only statement.
	 */
	protected Statement createStatement(Connection conn) throws SQLException {
		return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}

	public static void main(String args[]) {
		try {
			int rowno = 0;

			String table = "tso";
			if (args.length > 0) {
				table = args[0];
			}
			boolean found = false;
			KnQuery sql = new KnQuery();
			sql.append("select * from " + table);
			Connection conn = DBConnection.getConnection();
			ResultSet rs = sql.executeQuery(conn);
			ResultSetMetaData met = rs.getMetaData();
			for (;;) {
				if (rs.next()) {
					found = true;
					int isz = met.getColumnCount();

					for (int i = 1; i <= isz; i++) {
						String colname = met.getColumnName(i);

						System.out.println(colname + "=" + rs.getString(colname));
					}

					// Valid only if the result set is scrollable
					if (++rowno == 3) {
						// After row 3 the cursor steps back to row 2, so the next rs.next() lands
						// on row 3 again and prints it twice. rowno then passes 3 and the step
						// back never repeats.
						rs.previous();
					}

				} else {
					break;
				}
			}
			if (!found) {
				System.out.println("not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// For SQL failures the vendor error code is printed in addition to the stack trace.
			if (e instanceof SQLException) {
				System.out.println("ERROR CODE : " + ((SQLException) e).getErrorCode());
			}
		}
	}

}
