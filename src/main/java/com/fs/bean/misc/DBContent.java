package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A record queued on a ConnectionAdapter and written by its commit.
 */
public abstract class DBContent {
	public abstract int execute(Connection connection) throws SQLException;

	public abstract String getOwner();

	public abstract void setContent(String content);

	public abstract void setLogging(boolean log);

	public abstract void setOwner(String owner);

	public abstract void setProcess(String process);

	public abstract void setSeqno(int seqno);

	public abstract void setTime(long time);
}
