package com.fs.bean.ctrl;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.bean.ThreadAdapter;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.VersionInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

/**
 *
 * GlobalBean 가 가지고 있는 정보를 기반으로 로그 정보를 데이타베이스에 남기게 한다. <br>
 * 이를 통하여 시스템에서 일어나는 사용자, 사이트별 행위를 하나의 테이블에서 집중 관리할수 있고,
 * 추후에 필요할 때 원하는 결과를 뽑아 볼수 있는 기본 정보를 얻는다.
 */
public class Logger extends ThreadAdapter implements VersionInterface {

  /**
   *
   * 사용자가 진행한 단순 행위 저장
   */
  public static int ACTION_STYLE = 1;

  /**
   *
   * 사용자의 로그인 또는 로그아웃 정보 저장
   */
  public static int INOUT_STYLE = 2;

  /**
   *
   * 사용자의 단순 행위와 로그인/로그아웃 정보를 동시에 저장
   */
  public static int BOTH_STYLE = 3;

  /**
   *
   * 사용자를 강제로 접속을 끊었을 경우 그 정보를 저장
   */
  public static int KICK_STYLE = 4;

  /**
   *
   * 로그인 이 일어난 것을 판단하기 위한 이벤트 프로그램 명 들<br>
   * 이 부분은 시스템에 따라 조정되어야 한다.
   */
  public static String[] SIGNIN_KEYWORD = {
    "signin", "login", "logging-in", "ossignin"
  };

  /**
   *
   * 로그아웃 이 일어난 것을 판단하기 위한 이벤트 프로그램 명 들<br>
   * 이 부분은 시스템에 따라 조정되어야 한다. 다음과 같은 프로그램 명이 이벤트로
   * 넘어 왔을 때 로그인과 로그아웃의 책임을 맡게 된다.
   */
  public static String[] SIGNOUT_KEYWORD = {
    "signout", "logout", "logging-out", "refq002_1"
  };

  private GlobalBean bean = null;

  /**
   * This is fixed when the Logger is created, not when log() is called. It is used both as the tul
   * seqno and as every timestamp, so two loggers created in the same millisecond get the same
   * seqno.
   */
  private long curtime = System.currentTimeMillis();

  private String remark;

  private int style = ACTION_STYLE;

  public Logger() {
    super("LoggerThread");
  }

  /**
   *
   * @param style 로깅 스타일을 지정, 스타일은 아래 것중 하나를 택한다. <br>
   *     <ul>
   *         <li>ACTION_STYLE</li>
   *         <li>INOUT_STYLE</li>
   *         <li>BOTH_STYLE</li>
   *         <li>KICK_STYLE</li>
   *     </ul>
   */
  public Logger(int style) {
    super("LoggerThread");
    setStyle(style);
  }

  public Logger(RelatableInterface relatable) {
    super("LoggerThread");
    setRelatable(relatable);
  }

  public String fetchVersion() {
    return Logger.class + "=$Revision: 1.12 $\n";
  }

  @Override
  protected void finalize() throws Throwable {
    Trace.debug(this, "finalize " + getClass().getName() + "@" + hashCode());
    bean = null;
    super.finalize();
  }

  /**
   * The logger always opens a direct connection through DriverManager rather than a pooled one,
   * and closes it at the end of run().
   */
  private Connection getConnection() throws Exception {
    return getNewConnection("LOGGER");
  }

  public long getCurrent() {
    return curtime;
  }

  /**
   *
   * Specified section value instead of LOGGER
   */
  protected Connection getNewConnection(String section) throws Exception {

    return getNewConnection(section, false);
  }

  protected Connection getNewConnection(String section, boolean pool)
          throws Exception {

    // With pool true, the connection comes from DBConnection under the same section name, and none
    // of the variables below are read.
    if (pool) {
      return DBConnection.getConnection(section);
    } else {
      String user;
      String password;
      String url;
      String driver;

      // Each key is the section, an underscore and a suffix. For example, section "LOGGER" reads
      // LOGGER_USER, LOGGER_PASSWORD, LOGGER_URL and LOGGER_DRIVER. A null or empty section reads
      // the bare USER, PASSWORD, URL and DRIVER.
      user = (String) GlobalVariable.getVariable(
              ((section != null && section.length() > 0) ? section + "_" : "") + "USER");

      password = (String) GlobalVariable.getVariable(
              ((section != null && section.length() > 0) ? section + "_" : "") + "PASSWORD");

      url = (String) GlobalVariable.getVariable(
              ((section != null && section.length() > 0) ? section + "_" : "") + "URL");

      driver = (String) GlobalVariable.getVariable(
              ((section != null && section.length() > 0) ? section + "_" : "") + "DRIVER");

      // These are checked in the order driver, user, password, url, and the first missing one is
      // reported with its section name.
      if (driver == null) {
        throw new SQLException("Driver name is not specified (" + section + ")");
      }

      if (user == null) {
        throw new SQLException("User is not specified (" + section + ")");
      }

      if (password == null) {
        throw new SQLException("Password is not defined (" + section + ")");
      }

      if (url == null) {
        throw new SQLException("URL is not specified (" + section + ")");
      }

      Class.forName(driver);

      Properties p = new Properties();

      p.put("driver", driver);
      p.put("user", user);
      p.put("url", url);
      p.put("section", section == null ? "" : section);

      ConnectionAdapter adapter = new ConnectionAdapter(DriverManager.getConnection(url, user, password), section, p);
      adapter.setRelease(false);
      return adapter;
    }
  }

  public String getRemark() {
    return remark;
  }

  public int getStyle() {
    return style;
  }

  public void log(GlobalBean bean) {
    log(bean, ACTION_STYLE);
  }

  /**
   *
   * @param bean GlobalBean 을 기반으로 로그를 생성한다.
   * @param style 로깅 스타일을 지정, 스타일은 아래 것중 하나를 택한다. <br>
   *     <ul>
   *         <li>ACTION_STYLE</li>
   *         <li>INOUT_STYLE</li>
   *         <li>BOTH_STYLE</li>
   *         <li>KICK_STYLE</li>
   *     </ul>
   */
  public void log(GlobalBean bean, int style) {
    // The thread works on the result of clone() rather than on the caller's bean, so the caller
    // may go on using its own bean after log() returns. A null bean fails here with a
    // NullPointerException.
    this.bean = (GlobalBean) bean.clone();
    setStyle(style);
    // The insert and update statements are issued by run() on this thread, so log() does not wait
    // for them and never reports their failure.
    start();
  }

  /**
   *
   * 실제 로깅을 수행하는 메소드 <br>
   * 스타일에 따라 수행하도록 되어있다.
   */
  @Override
  public void run() {

    if (bean != null) {
      Connection conn = null;
      try {

        conn = getConnection();

        if (conn != null) {

          Object logsite = GlobalVariable.getVariable("LOGGING_SITE");
          // Only the text "true", in any letter case, turns this on. It adds the site column or
          // condition to every statement below.
          boolean siteflag = logsite != null && logsite.toString().equalsIgnoreCase("true");

          // Each statement commits on its own, so a tul row may remain even if the later jinout
          // step fails.
          conn.setAutoCommit(true);

          // Every style except INOUT_STYLE writes a tul row, including BOTH_STYLE, KICK_STYLE and
          // any unlisted value.
          if (getStyle() != INOUT_STYLE) {
            // interaction
            KnSQL sql = new KnSQL(this);
            sql.append("insert into tul(seqno,curtime,userid,");

            if (siteflag) {
              sql.append("site,");
            }

            sql.append("progid,action,remark) ");
            sql.append("values(?seqno,?curtime,?userid,");

            if (siteflag) {
              sql.append("?site,");
              sql.setParameter("site", bean.getFsSite());
            }

            sql.append("?progid,?action,?remark) ");
            sql.setParameter("seqno", getCurrent());
            sql.setParameter("curtime", new Timestamp(getCurrent()));
            sql.setParameter("userid", bean.getFsUser());
            sql.setParameter("progid", bean.getFsProg());
            sql.setParameter("action", bean.getFsAction());
            // An explicit remark takes precedence over the bean's message.
            sql.setParameter("remark", getRemark() == null ? bean.getFsMessage() : getRemark());
            sql.executeUpdate(conn);
          }

          // Login and logout rows are only written for INOUT_STYLE and BOTH_STYLE, and only when
          // the program id is non-null and equals a keyword, ignoring case.
          if ((getStyle() == INOUT_STYLE) || (getStyle() == BOTH_STYLE)) {
            // log-in/log-out
            boolean inflag = false;
            boolean outflag = false;
            String pid = bean.getFsProg();
            if (pid != null) {
              for (int i = 0; i < SIGNIN_KEYWORD.length; i++) {
                if (pid.equalsIgnoreCase(SIGNIN_KEYWORD[i])) {
                  inflag = true;
                  break;
                }
              }

              for (int i = 0; i < SIGNOUT_KEYWORD.length; i++) {
                if (pid.equalsIgnoreCase(SIGNOUT_KEYWORD[i])) {
                  outflag = true;
                  break;
                }
              }

              if (inflag) {
                KnSQL sql = new KnSQL(this);

                sql.append("insert into jinout (userid,");

                if (siteflag) {
                  sql.append("site,");
                }

                sql.append("logintime,address,session) values(?userid,");

                if (siteflag) {
                  sql.append("?site,");
                  sql.setParameter("site", bean.getFsSite());
                }

                sql.append("?logintime,?address,?session) ");
                sql.setParameter("userid", bean.getFsUser());
                sql.setParameter("logintime", new Timestamp(getCurrent()));
                sql.setParameter("address", bean.getFsAddress());
                sql.setParameter("session", bean.getFsVar("sessionid"));
                sql.executeUpdate(conn);
              }

              // Logout updates only the newest jinout row for the user (and site), chosen by the
              // highest logseqno. If no such row exists, nothing is written.
              if (outflag) {

                String seqno = null;

                KnSQL sql = new KnSQL(this);

                sql.append("select logseqno from jinout ");
                sql.append("where userid = ?userid ");
                sql.setParameter("userid", bean.getFsUser());

                if (siteflag) {
                  sql.append("and site = ?site ");
                  sql.setParameter("site", bean.getFsSite());
                }

                sql.append("order by logseqno desc");
                ResultSet rs = sql.executeQuery(conn);

                if (rs.next()) {
                  seqno = rs.getString("logseqno");
                }

                rs.close();

                if (seqno != null) {
                  sql = new KnSQL(this);
                  sql.append("update jinout set logouttime = ?logouttime where logseqno = " + seqno);
                  sql.setParameter("logouttime", new Timestamp(getCurrent()));
                  sql.executeUpdate(conn);
                }

              }

            }
          }
          // KICK STYLE
          if (getStyle() == KICK_STYLE) {
            String userid = bean.getFsUser();
            String site = bean.getFsSite();
            String kicker = bean.getFsVar("kicker");
            String session = bean.getFsVar("session");

            KnSQL sql = new KnSQL();

            // A kick marks every jinout row that matches the user, the session and, when enabled,
            // the site.
            sql.append("update jinout set kicker=?kicker, kicktime=?kicktime ");
            sql.append("where userid = ?userid ");
            if (siteflag) {
              sql.append("and site = ?site ");
              sql.setParameter("site", site);
            }
            sql.append("and session = ?session ");

            sql.setParameter("kicker", kicker);
            sql.setParameter("kicktime", new Timestamp(getCurrent()));

            sql.setParameter("userid", userid);
            sql.setParameter("session", session);

            sql.executeUpdate(conn);

          }
        }

        conn.close();
        conn = null;

      } catch (Exception ex) {
        // Failures are only printed. They do not propagate past run(), and the finally block still
        // closes the connection.
        ex.printStackTrace();
      } finally {
        if (conn != null) {
          try {
            conn.close();
            conn = null;
          } catch (Throwable e) {
          }
        }
      }
    }
    interrupt();
    stop();
  }

  /**
   *
   * @param current 현재 시간을 지정할 경우, 지정되지 않으면 기본적으로 System.currentTimeMillis()<br>
   *     이 로거가 생성될 때 동시에 지정된다.
   */
  public void setCurrent(long current) {
    this.curtime = current;
  }

  /**
   *
   * @param remark 임의의 스트링을 remark 에 저장할 경우 세팅한다.. <br>
   *     만약 이 값이 null 이면 GlobalBean.getFsMessage() 의 내용을 저장하게 된다.
   */
  public void setRemark(String remark) {
    this.remark = remark;
  }

  /**
   *
   * 로깅 스타일을 지정한다.
   * @param style 아래의 것 중 하나를 택한다. <br>
   *     <ul>
   *         <li>ACTION_STYLE</li>
   *         <li>INOUT_STYLE</li>
   *         <li>BOTH_STYLE</li>
   *         <li>KICK_STYLE</li>
   *     </ul>
   */
  public void setStyle(int style) {
    this.style = style;
  }

}
