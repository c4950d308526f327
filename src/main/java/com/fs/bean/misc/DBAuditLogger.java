package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Random;

/**
 * <p/>
 * <p> Title: Database Operation Layer </p>
 * <p/>
 * <p> Description: The logging message of database. </p>
 * 
 */
public class DBAuditLogger extends DBContent {

  /**
   * generate key id in order to prevent from key duplicated.
   */
  public static Random random = new Random(System.currentTimeMillis());

  /**
   * edit time
   */
  private Timestamp edittime = null;

  /**
   * this field is the owner who change the record, ex. ldap2dc.
   */
  private String owner = null;

  /**
   * process id (ppid), ex. VN+SN.
   */
  private String process = null;

  /**
   * action of owner, ex. insert, update, delete.
   */
  private String action = null;

  /**
   * original records and change records, ex.
   * 
   * DB1=[SOURCE:SX0012345, RENTID:123456], DB2=[SOURCE:SX0012345, RENTID:123456],
   * DELTA=[INSERT(SOURCE:456)]
   */
  private String content = null;

  /**
   * performance of execution, attribute of edittime will be displayed human readable
   * time, this field will be computed as milliseconds.
   */
  private long trxtime = 0;

  /**
   * identify each logging message with owner.
   */
  private String keyid = null;

  /**
   * the table name in database system.
   */
  private String tablename = "ladm";

  /**
   * make logging or not in database.
   */
  private boolean logging = true;

  /**
   * sequence of logging.
   */
  private int seqno = 0;

  /**
   * Default constructor.
   */
  public DBAuditLogger() {
    // The default audit table is ladm.
    this("ladm");
  }

  /**
   * Constructor with table name of ladm.
   * 
   * @param tablename -
   *        the name of table in database management system.
   */
  public DBAuditLogger(String tablename) {
    super();

    this.setTableName(tablename);
  }

  /**
   * execute execution, insert new record into database.
   * 
   * @param connection -
   *        Connection object for database access.
   * @return int
   * @throws
   *    java.sql.SQLException
   */
  public int execute(Connection connection) throws SQLException {
    // Executing the logger always means one insert stamped with the current time.
    return insert(connection);
  }

  /**
   * get action of the owner, ex. insert, update, delete.
   * 
   * @return String
   */
  public String getAction() {
    return action;
  }

  /**
   * get Content.
   * 
   * @return String
   */
  public String getContent() {
    return content;
  }

  /**
   * get logging identifier.
   * 
   * @return String
   */
  public String getKey() {
    if (keyid == null) {
      // Without setKey, each call builds a new key from the current millis and a random long, e.g.
      // 1000-42, so each call can return a different key. Math.abs leaves Long.MIN_VALUE negative.
      return System.currentTimeMillis() + "-" + Math.abs(random.nextLong());
    }
    return keyid;
  }

  /**
   * get owner of logging.
   * 
   * @return String
   */
  public String getOwner() {
    return owner;
  }

  /**
   * get process id.
   * 
   * @return String
   */
  public String getProcess() {
    return process;
  }

  /**
   * get sequence number of the logging message.
   * 
   * @return int
   */
  public int getSeqno() {
    return seqno;
  }

  /**
   * get current table name of Audit Log.
   * 
   * @return String
   */
  public String getTableName() {
    return tablename;
  }

  /**
   * get performance of critical characters of operation.
   * 
   * @return long
   */
  public long getTime() {
    return trxtime;
  }

  /**
   * insert new record into database. The system time will automatically generate in
   * edittime field.
   * 
   * @param connection -
   *        Connection object for database access.
   * @return int
   * @throws SQLException -
   *         SQL Exception
   */
  public int insert(Connection connection) throws SQLException {
    // Create current time.
    return insert(connection, System.currentTimeMillis());
  }

  /**
   * insert new record into database.
   * 
   * @param connection -
   *        Connection object for database access.
   * @param curtime -
   *        record actual insert datetime.
   * @return int
   * @throws
   *    java.sql.SQLException
   */
  public int insert(Connection connection, long curtime) throws SQLException {

    Timestamp timestamp = new Timestamp(curtime);

    // The table name is spliced into the SQL text because identifiers cannot be bound as
    // parameters; only the values use placeholders.
    StringBuffer sql = new StringBuffer("insert into " + this.getTableName() + " ");
    sql.append("(keyid,curtime,trxtime,edittime,owner,process,action,seqno,contents) "
        + "values(?,?,?,?,?,?,?,?,?)");
    PreparedStatement ps = connection.prepareStatement(sql.toString());
    try {
      // Bind order must follow the column list above. curtime is stored twice, once as millis and
      // once as a Timestamp.
      ps.setString(1, this.getKey()); // keyid
      ps.setLong(2, curtime); // curtime
      // trxtime is whatever setTime stored, or 0 if it was never set.
      ps.setLong(3, this.getTime());
      ps.setTimestamp(4, timestamp);
      ps.setString(5, this.getOwner());
      ps.setString(6, this.getProcess());

      ps.setString(7, this.getAction());
      ps.setInt(8, this.getSeqno());
      // Content is written to the column named contents.
      ps.setString(9, this.getContent());
      return ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  /**
   * true is logging to db.
   * 
   * @return boolean
   */
  public boolean isLogging() {
    // insert and execute write regardless of this flag.
    return logging;
  }

  /**
   * set logging action, ex. insert, update.
   * 
   * @param action -
   *        action of performance, ex. insert, update
   */
  public void setAction(String action) {
    this.action = action;
  }

  /**
   * set content of what would be changed.
   * 
   * @param content -
   *        main content which is processing.
   */
  public void setContent(String content) {
    this.content = content;
  }

  /**
   * set unique key id.
   * 
   * @param key -
   *        unique key id for identify each record.
   */
  public void setKey(String key) {
    this.keyid = key;
  }

  /**
   * set system logging ON/OFF.
   * 
   * @param log -
   *        true means make logging to database.
   */
  public void setLogging(boolean log) {
    this.logging = log;
  }

  /**
   * set owner of logging.
   * 
   * @param owner -
   *        logging owner name.
   */
  public void setOwner(String owner) {
    this.owner = owner;
  }

  /**
   * set process id.
   * 
   * @param process -
   *        process id.
   */
  public void setProcess(String process) {
    this.process = process;
  }

  /**
   * set sequence number of the logging message.
   * 
   * @param seqno -
   *        sequence number.
   */
  public void setSeqno(int seqno) {
    this.seqno = seqno;
  }

  /**
   * set current table name of Audit Log.
   * 
   * @param tablename -
   *        the name of Audit Log table.
   */
  public void setTableName(String tablename) {
    this.tablename = tablename;
  }

  /**
   * set processing time.
   * 
   * @param time -
   *        the time of current processing item.
   */
  public void setTime(long time) {
    this.trxtime = time;
  }
}
