package com.fs.bean.misc;

import com.fs.dev.version.VersionAdapter;

import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>
 * Description: This connection silo keep the connection for returing the connection
 *              back to the connection pool in certain situation.
 * </P>
 * 
 */
public class ConnectionSilo extends VersionAdapter {

  /**
   * connection collection.
   */
  private static LinkedList<Connection> connectionlist = new LinkedList<Connection>();

  /**
   * Hide constructor
   */
  private ConnectionSilo() {
    super();
  }

  /**
   * add connection into the silo.
   * @param connection
   */
  public static void add(Connection connection) {
    if (connection == null)
      return;

    if (connectionlist == null) {
      connectionlist = new LinkedList<Connection>();
    }

    synchronized (connectionlist) {
      connectionlist.addLast(connection);
    }
  }

  /**
   * clear connections.
   */
  public static void clear() {
    if (connectionlist == null)
      return;

    synchronized (connectionlist) {
      connectionlist.clear();
    }
  }

  /**
   * close all connections.
   */
  public static void close() throws Exception {
    if (connectionlist == null)
      return;

    Connection[] conns = null;

    // Copy under the lock, then close outside it, so add and remove are not held up while
    // connections close.
    synchronized (connectionlist) {
      conns = new Connection[connectionlist.size()];
      connectionlist.toArray(conns);
    }

    Connection conn = null;

    int isz = conns.length;
    for (int i = 0; i < isz; i++) {
      conn = conns[i];
      if (conn != null) {
        if (conn instanceof ConnectionAdapter)
          ((ConnectionAdapter) conn).setRelease(false);
        // An exception from any close ends the loop and leaves the list uncleared.
        conn.close();
      }
    }

    connectionlist.clear();
  }

  /**
   * remove the connection
   * @param connection
   */
  public static void remove(Connection connection) {
    if (connection == null)
      return;

    synchronized (connectionlist) {
      try {
        // LinkedList.remove drops only the first element equal to the connection.
        connectionlist.remove(connection);
      } catch (Throwable t) {
        // ignored
      }
    }
  }

  /**
   * get collection size.
   * @return connection size.
   */
  public static int size() {
    if (connectionlist == null)
      return 0;

    return connectionlist.size();
  }

  /**
   * get iterator of connection in silo.
   * @return iterator of connection
   */
  public static Iterator<Connection> iterator() {
    if (connectionlist == null)
      return null;

    // The iterator runs over the live list and is not guarded by the lock.
    return connectionlist.iterator();
  }
}
