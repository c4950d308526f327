package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>
 * Description: A simple pool for services. pool.getSection().equals("") means
 * shared pool.
 * </p>
 * 
 */
public class ConnectionPool extends VersionAdapter implements Serializable {

  /**
   * Maximum number of idle objects in the pool.
   */
  private int maxIdle = 0;

  /**
   * Maximum waiting time in standard form.
   */
  private long maxWait = 0;

  /**
   * Maximum objects available in the pool.
   */
  private int maxActive = 0;

  /**
   * Maximum objects requesting in the pool.
   */
  private int maxRequest = 0;

  /**
   * The factory used to create object in the pool.
   */
  private ConnectionFactory factory = null;

  /**
   * A section name indicates how are the pool used.
   */
  private String section = null;

  /**
   * Collect objects in a linked list.
   */
  private LinkedList pool = new LinkedList();

  /**
   * A linked list maintains the maximum idle objects in the pool.
   */
  private LinkedList reaper = new LinkedList();

  /**
   * Constructor.
   */
  public ConnectionPool(ConnectionFactory factory, int maxActive, long maxWait, int maxIdle) {
    // maxActive and maxWait are kept only for their getters; the limits the pool applies come from
    // maxIdle and the reaper count.
    super();

    this.factory = factory;
    this.maxActive = maxActive;
    this.maxWait = maxWait;
    this.maxIdle = maxIdle;
  }

  /**
   * Add an object to the pool.
   * @throws Exception
   */
  public synchronized void addObject() throws Exception {
    addObjectToPool(factory.makeObject());
  }

  /**
   * Add an object to the pool.
   * @param object
   * @throws Exception
   */
  private void addObjectToPool(Object object) throws Exception {
    Trace.debug(this, "add object to pool : " + object + ", pool size=" + pool.size()
        + ", max=" + reaper.size());

    // An object that fails validation or passivation is never pooled as it is. If the pool is
    // empty, a fresh one from the factory takes its place and the failed one is destroyed.
    boolean success = true;
    if (!(factory.validateObject(object)))
      success = false;
    else {
      try {
        factory.passivateObject(object);
      } catch (Exception e) {
        success = false;
      }
    }

    boolean shouldDestroy = !success;
    // Each reaper entry is a permit for one connection, either pooled or still to be made. Permits
    // are capped at maxIdle, so returns beyond that are destroyed. A negative maxIdle disables the
    // cap.
    if ((maxIdle >= 0) && (reaper.size() >= maxIdle))
      shouldDestroy = true;
    else if (pool.size() > 0) {
      // pool of reporter both are not matched
      shouldDestroy = true;
      // At most one object is held in the pool: when it is not empty, the returned object is
      // destroyed but its permit is still restored.
      reaper.addLast(ConnectionPool.class + "");
    } else {
      Object obj = object;
      if (!success || obj == null) {
        obj = factory.makeObject();
      }
      pool.addLast(obj);
      reaper.addLast(ConnectionPool.class + "");
    }

    // when freezing, just destroy it
    boolean freezing = Boolean.valueOf(GlobalVariable.getVariable(
        (getSection().equals("") ? "" : getSection() + "_") + "FREEZING") + "").booleanValue();
    if (freezing)
      shouldDestroy = true;

    if (shouldDestroy) // Destroy the object
    {
      try {
        factory.destroyObject(object);
      } catch (Exception e) {
        // ignored
      }
    }
  }

  /**
   * return object in the pool.
   * @return Object
   * @throws Exception
   */
  protected synchronized Object borrowObject() throws Exception {
    Trace.debug(this, "get connection of " + getSection() + " : " + pool.size() + ", max="
        + reaper.size());

    Object object;

    // section
    String section = this.getSection();
    // Global keys take the section plus an underscore as prefix, e.g. section SASA reads
    // SASA_FREEZING, while the shared pool reads plain FREEZING.
    if (!section.equals(""))
      section += "_";

    // when freezing, should be stop connection pool operation.
    boolean freezing = Boolean.valueOf(GlobalVariable.getVariable(section + "FREEZING")
        + "").booleanValue();
    // A frozen pool fails at once with SQLState DBPOOL instead of handing out connections.
    if (freezing)
      throw new SQLException("Database pool is freezing", "DBPOOL", -20071117);

    // System global (timeout cycle)
    int counter = 1;
    Integer atimeout = null;
    try {
      // A missing or non-numeric TIMEOUT or MAXROUND falls back to the DBConnection default.
      Object timeoutValue = GlobalVariable.getVariable(section + "TIMEOUT");
      if (timeoutValue != null)
        atimeout = new Integer(timeoutValue + "");
    } catch (Exception e) {
    }

    // System global (max round)
    Integer amaxround = null;
    try {
      Object maxroundValue = GlobalVariable.getVariable(section + "MAXROUND");
      if (maxroundValue != null)
        amaxround = new Integer(maxroundValue + "");
    } catch (Exception e) {
    }

    if (atimeout == null)
      atimeout = new Integer(DBConnection.TIMEOUT);
    if (amaxround == null)
      amaxround = new Integer(DBConnection.MAXROUND);

    // Connection Unlimited.
    boolean unlimit = Boolean.valueOf(
        GlobalVariable.getVariable(section + "CONNECTION_UNLIMIT") + "").booleanValue();

    // Fetch object from the pool.

    // temporary connection
    if (pool.size() <= 0 && unlimit) {
      // With CONNECTION_UNLIMIT, an empty pool yields a new connection without using a permit.
      Trace.debug(this, "unlimit connection on section(" + section + "), pool size("
          + maxIdle + ")");
      return factory.makeObject();
    } else if (reaper.size() > 0 && pool.size() == 0) {
      // The pool is empty but permits remain, so one permit is spent to create a connection.
      reaper.removeFirst();
      return factory.makeObject();
    }

    // Get infinity
    boolean infinity = Boolean
        .valueOf(GlobalVariable.getVariable(section + "INFINITY") + "").booleanValue();

    do {
      if (pool.size() > 0) {
        // Taking a pooled connection also takes its permit; returnObject adds one back.
        reaper.removeFirst();
        object = pool.removeFirst();
        ConnectionAdapter conn = (ConnectionAdapter) object;

        // max request
        int differ = getMaxIdle() - pool.size();
        // maxRequest is a high-water mark of maxIdle minus what stays pooled, e.g. maxIdle 10 with
        // 3 left gives 7.
        if (differ > maxRequest)
          maxRequest = differ;

        // A pooled connection that fails validation is destroyed and replaced by a new one rather
        // than returned.
        boolean validate = factory.validateObject(conn);
        if (!validate) {
          factory.destroyObject(conn);
          return factory.makeObject();
        }

        return conn;
      } else {
        // counter starts at 1 and rises after each sleep, so the loop sleeps MAXROUND times unless
        // INFINITY is set, e.g. MAXROUND 3 and TIMEOUT 100 give three sleeps, about 300 ms.
        // wait, not sleep: a returning connection needs this pool's lock to get in.
        wait(atimeout.intValue() > 0 ? atimeout.intValue() : 1);
        counter++;

        // freezing
        freezing = Boolean.valueOf(GlobalVariable.getVariable(section + "FREEZING") + "")
            .booleanValue();
        if (freezing)
          throw new SQLException("Database pool is freezing", "DBPOOL", -20071117);
      }

    } while (infinity || counter <= amaxround.intValue());

    Trace.debug(this, "get connection null, please increase pool size(" + maxIdle
        + ") on section(" + getSection() + ")");

    // Null, not an exception, signals that no connection came free within the rounds.
    return null;
  }

  /**
   * Close all connection and clear the pool.
   */
  public synchronized void clear() {
    // close sets pool to null, so clear may run after close.
    if (pool != null) {
      // destroy
      Iterator it = pool.iterator();

      while (it.hasNext()) {
        try {
          factory.destroyObject(it.next());
        } catch (Exception e) {
          // ignore
        }
        try {
          it.remove();
        } catch (Exception e) {
          // ignore
        }
      }
      // Only the pool list is emptied; reaper permits remain, so a later borrow can still create
      // connections from them.
      pool.clear();
    }
  }

  /**
   * close connection pool.
   * @throws Exception
   */
  public synchronized void close() throws Exception {
    clear();
    pool = null;
    factory = null;
  }

  /**
   * expire the connection by timeout.
   */
  public void expire() {
    try {
      // section
      String section = this.getSection();
      if (!section.equals(""))
        section += "_";

      // The bare DB_TIMEOUT is stored as a Long, a section's own one as text.
      Object value = GlobalVariable.getVariable(section + "DB_TIMEOUT");
      Long timeout = (value == null) ? null : Long.valueOf(value.toString());
      if (timeout == null)
        timeout = new Long(DBConnection.DB_TIMEOUT);

      // Shift time
      Object object;
      Iterator it = pool.iterator();
      while (it.hasNext()) {
        object = it.next();
        if (object != null) {
          ConnectionAdapter conn = (ConnectionAdapter) object;
          long createTime = conn.getCreateTime();
          // Moving createTime back by the timeout makes each pooled connection look that much
          // older, e.g. 900000 with timeout 600000 becomes 300000.
          conn.setCreateTime(createTime - timeout.longValue());
        }
      }
    } catch (Exception ex) {
      Trace.error(this, ex);
    }
  }

  /**
   * fetch subject name and release versions.
   * @see com.fs.dev.version.VersionAdapter#fetchVersion()
   */
  public String fetchVersion() {
    return super.fetchVersion() + ConnectionPool.class + "=$Revision: 1.5 $\n";
  }

  /**
   * fill up the reaper linked list as maxIdle size.
   */
  void fillup() {
    // Tops permits up to maxIdle, e.g. 2 present and maxIdle 5 adds 3; does nothing when already
    // full or when maxIdle is negative.
    for (int i = reaper.size(); i < maxIdle; i++) {
      reaper.addLast(ConnectionPool.class + "");
    }
  }

  /**
   * get connection in the pool.
   * @return Connection
   * @throws Exception
   */
  public Connection getConnection() throws Exception {
    // May return null when borrowObject runs out of rounds.
    return (Connection) borrowObject();
  }

  /**
   * get maximum active limit.
   * @return int
   */
  public int getMaxActive() {
    return maxActive;
  }

  /**
   * get maximum idle object in the pool.
   * @return int
   */
  public int getMaxIdle() {
    return maxIdle;
  }

  /**
   * get maximum size of request in the pool.
   * @return int
   */
  public int getMaxRequest() {
    return maxRequest;
  }

  /**
   * get maximum waiting time limit.
   * @return long
   */
  public long getMaxWait() {
    return maxWait;
  }

  /**
   * get following section in the pool, ex. SASA, OSS
   * @return String
   */
  public String getSection() {
    // A null section is reported as the empty string, which marks the shared pool.
    if (section == null)
      return "";
    else
      return section;
  }

  /**
   * get objects in the pool.
   * @return Iterator
   */
  public Iterator iterator() {
    return pool.iterator();
  }

  /**
   * return the object into the pool.
   * @param object
   * @throws Exception
   */
  protected synchronized void returnObject(Object object) throws Exception {

    // Reuse connection.
    String section = this.getSection();
    if (!section.equals(""))
      section += "_";
    // Unless REUSECONNECTION is "true" in any case, the returned connection is destroyed and,
    // while permits are below maxIdle, a new one from the factory stands in for it.
    Object reuse = GlobalVariable.getVariable(section + "REUSECONNECTION");

    // NOT Reuse connection.
    if (reuse == null || (!"true".equalsIgnoreCase(reuse.toString()))) {

      // connection
      factory.destroyObject(object);

      if ((maxIdle >= 0) && (reaper.size() >= maxIdle))
        object = null;
      else
        object = factory.makeObject();
    }

    // Raw connections are wrapped so that the cast to ConnectionAdapter in borrowObject succeeds.
    if (object != null && !(object instanceof ConnectionAdapter)) {
      object = new ConnectionAdapter((Connection) object, getSection(), factory
          .getProperties());
    }

    Trace.debug(this + " return object : " + object + ", section=" + getSection()
        + ", reuse=" + reuse + ", max=" + reaper.size());

    if (object != null)
      addObjectToPool(object);
  }

  /**
   * set connection factory into the pool.
   * @param factory
   */
  public synchronized void setFactory(ConnectionFactory factory) {
    this.factory = factory;
  }

  /**
   * set connection pool section.
   * @param section
   */
  public void setSection(String section) {
    this.section = section;
  }

  /**
   * get pool size.
   * @return int
   */
  public int size() {
    return pool.size();
  }
}
