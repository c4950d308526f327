/*
 * Runs as an RMI remote service that executes a request bean inside one database transaction.
 * invoke takes a BeanTransport and looks up the ordered class names mapped to its handler. It
 * opens a main connection, plus center and global connections when the GlobalBean names those
 * sections, and runs each mapped BeanDataInterface in two passes: first init and obtain, then
 * validate and execute, with the results fed back into the handler. It then commits or rolls back
 * the main connection, closes every connection, and destroys and clears each instance, caching it
 * by class name when caching is on. main creates an RMI registry and binds one instance, and an
 * optional reaper thread requests garbage collection every minute.
 */
package com.fs.bean.rmi;

import com.fs.bean.AbandonException;
import com.fs.bean.BeanException;
import com.fs.bean.ctrl.BeanDataInterface;
import com.fs.bean.ctrl.BeanRemoteInterface;
import com.fs.bean.ctrl.BeanTransport;
import com.fs.bean.gener.BeanHandlerInterface;
import com.fs.bean.gener.BeanMapping;
import com.fs.bean.misc.AlterKeyInterface;
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.bean.util.Timing;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;
import com.fs.interfaces.VersionInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The UnicastRemoteObject constructor exports each instance, so any instance bound in a registry
 * can take remote calls to invoke.
 */
public class BeanService extends UnicastRemoteObject implements
		BeanRemoteInterface, Runnable, ResettleRelatableInterface,
		VersionInterface {
	/**
	 * Shared instance created lazily by getInstance; it is a different object from the one that
	 * main creates and binds.
	 */
	private static BeanService servicer = null;
	/**
	 * Cache of callable instances keyed by class name. invoke removes an entry while a request
	 * uses it and puts it back at the end only when caching is true, so a concurrent request for
	 * the same class finds no entry and builds its own instance.
	 */
	private Hashtable proghat = new Hashtable();
	private boolean caching = false;
	/**
	 * Sleep between reaper passes in milliseconds; 60000 ms is one minute.
	 */
	protected final static int TIMEINTERVAL = 60000;
	/**
	 * Static, so all instances share one reference; initialize starts a new thread only while this
	 * is null.
	 */
	private static Thread reaper = null;
	/**
	 * Name set through either setRelatable overload and read back by getRelatable.
	 */
	private String relatable = null;
	/**
	 * True by default, so invoke takes connections from DBConnection's pool unless
	 * setConnectionPool(false) was called.
	 */
	private boolean connectionPool = true;
	/**
	 * Created lazily by getTransient and passed to every validate and execute call. Values that
	 * one callable puts here stay visible to later callables and to later requests on this same
	 * instance.
	 */
	private Map transientVar = null;

	public BeanService() throws RemoteException {
		super();
		initialize();
	}

	public BeanService(Object parent) throws RemoteException {
		super();
		initialize();
		if (parent instanceof RelatableInterface)
			setRelatable((RelatableInterface) parent);
	}

	/**
	 * invoke calls this for each of the three connections before validate. A callable that
	 * implements AlterKeyInterface is handed to a ConnectionAdapter, while plain JDBC connections
	 * and other callables are left as they are.
	 */
	protected void alternateConnectionWith(Connection conn, Object obj) {
		if (conn == null)
			return;
		if (obj == null)
			return;
		if (obj instanceof AlterKeyInterface) {
			if (conn instanceof ConnectionAdapter) {
				((ConnectionAdapter) conn)
						.setAlterKeyInterface((AlterKeyInterface) obj);
			}
		}
	}

	/**
	 * isolation is the decimal string of a JDBC level; for example "2" sets
	 * TRANSACTION_READ_COMMITTED and logs that name through parseIsolation. Null, blank or
	 * unparsable text, or a driver that refuses the level, leaves the connection's level
	 * unchanged.
	 */
	protected void assignIsolation(Connection conn, String isolation) {
		if (conn == null)
			return;
		if (isolation == null)
			return;
		if (isolation.trim().equals(""))
			return;
		try {
			int isolat = Integer.parseInt(isolation);
			conn.setTransactionIsolation(isolat);
			Trace.debug(this, "AS101: set connection isolation "
					+ parseIsolation(isolat));
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes the request's user and program into an adapter's properties under "accessor" and
	 * "program". Null values are skipped and connections that are not adapters are untouched; bean
	 * must not be null when conn is an adapter.
	 */
	protected void assignProperties(Connection conn, GlobalBean bean) {
		if (conn == null)
			return;
		if (conn instanceof ConnectionAdapter) {
			ConnectionAdapter adapt = (ConnectionAdapter) conn;

			if (bean.getFsUser() != null)
				adapt.getProperties().put("accessor",
						bean.getFsUser());
			if (bean.getFsProg() != null)
				adapt.getProperties().put("program",
						bean.getFsProg());
		}
	}

	/**
	 * A non-negative level in the GlobalBean wins outright and is returned even in retrieve mode.
	 * Otherwise the variable <section>_TRANSACTION_ISOLATION is read, or TRANSACTION_ISOLATION
	 * when section is null or blank, and retrieve mode replaces that value with READ_UNCOMMITTED
	 * ("1"). For example, section "HR" with fsIsolation -1 and retrieve off returns the value of
	 * HR_TRANSACTION_ISOLATION.
	 */
	protected String fetchIsolation(String section, GlobalBean bean) {
		final String metaPattern = "_TRANSACTION_ISOLATION";
		String isolation = null;
		if (section != null && !section.trim().equals("")) {
			if (bean.getFsIsolation() >= 0) {
				return bean.getFsIsolation() + "";
			} else {
				isolation = (String) GlobalVariable.getVariable(section + metaPattern);
			}
			if (bean.retrieveMode())
				isolation = Connection.TRANSACTION_READ_UNCOMMITTED + "";
		} else {
			if (bean.getFsIsolation() >= 0) {
				return bean.getFsIsolation() + "";
			} else {
				isolation = (String) GlobalVariable
						.getVariable("TRANSACTION_ISOLATION");
			}
			if (bean.retrieveMode())
				isolation = Connection.TRANSACTION_READ_UNCOMMITTED + "";
		}
		return isolation;
	}

	/**
	 * Returns the class name joined to its revision tag and a newline.
	 */
	public String fetchVersion() {
		return BeanService.class + "=$Revision: 1.22 $\n";
	}

	/**
	 * Lazy creation without synchronization. If the constructor throws, the stack trace is printed
	 * and null is returned, and the next call tries again.
	 */
	public static BeanService getInstance() {
		if (servicer == null) {
			try {
				servicer = new BeanService();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return servicer;
	}

	/**
	 * Uses getClass, so a subclass reports its own fully qualified name.
	 */
	public String getName() {
		return getClass().getName();
	}

	/**
	 * Opens a direct connection that bypasses DBConnection's pool.
	 */
	public static Connection getNewConnection(String section) throws Exception {
		return getNewConnection(section, false);
	}

	/**
	 * Returns a pooled connection, or opens a new one from the section's
	 * USER, PASSWORD, URL and DRIVER variables.
	 * 
	 * @return java.sql.Connection
	 */
	public static Connection getNewConnection(String section, boolean isPooling)
			throws Exception {
		// The pooled path ignores all the variables read below.
		if (isPooling)
			return DBConnection.getConnection(section);
		String USER = "USER";
		String PASSWORD = "PASSWORD";
		String URL = "URL";
		String DRIVER = "DRIVER";
		// Each key gets the section and an underscore as a prefix when section is non-empty.
		// Section "HR" reads HR_USER, HR_PASSWORD, HR_URL and HR_DRIVER, while null or "" reads
		// USER, PASSWORD, URL and DRIVER.
		String user = (String) GlobalVariable.getVariable((section != null && section
				.length() > 0) ? section + "_" + USER
				: USER);
		String password = (String) GlobalVariable.getVariable((section != null && section
				.length() > 0) ? section + "_" + PASSWORD
				: PASSWORD);
		String url = (String) GlobalVariable.getVariable((section != null && section
				.length() > 0) ? section + "_" + URL
				: URL);
		String driver = (String) GlobalVariable.getVariable((section != null && section
				.length() > 0) ? section + "_" + DRIVER
				: DRIVER);
		// Checked in this order, so a section missing both the driver and the user reports only
		// the driver.
		if (driver == null)
			throw new SQLException("Driver name is not specified (" + section
					+ ")");
		if (user == null)
			throw new SQLException("User is not specified (" + section + ")");
		if (password == null)
			throw new SQLException("Password is not defined (" + section + ")");
		if (url == null)
			throw new SQLException("URL is not specified (" + section + ")");

		// Loads the driver class so that it can register with DriverManager before getConnection
		// is called.
		Class.forName(driver);

		// The traced properties hold driver, user and url; the password is passed only to
		// getConnection.
		Properties prop = new Properties();
		prop.put("driver", driver);
		prop.put("user", user);
		prop.put("url", url);
		Trace.info("AS102: " + prop);

		ConnectionAdapter conn = new ConnectionAdapter(DriverManager
				.getConnection(url, user, password), section, prop);
		conn.setRelease(false);
		return conn;
	}

	public String getRelatable() {
		return relatable;
	}

	/**
	 * Created on first use without synchronization; the same map is returned afterwards.
	 */
	public Map getTransient() {
		if (transientVar == null)
			transientVar = new HashMap();

		return transientVar;
	}

	/**
	 * Called by both constructors. It starts the reaper only when REAPER_THREAD is "true",
	 * ignoring case, and no reaper reference is set yet.
	 */
	protected void initialize() {
		if (reaper == null) {
			Object obj = GlobalVariable.getVariable("REAPER_THREAD");
			if (obj != null && "true".equalsIgnoreCase(obj.toString())) // start
																		// thread
			{
				try {
					int cPrior = Thread.currentThread().getPriority();

					// One step below the caller's priority, floored at MIN_PRIORITY; a caller at 5
					// gives 4, and a caller at 1 stays at 1.
					int nPrior = (cPrior == Thread.MIN_PRIORITY ? Thread.MIN_PRIORITY
							: (cPrior - 1));
					reaper = new Thread(this, "BeanService-Reaper");
					reaper.setPriority(nPrior);
					// A failure to create or start the thread is swallowed, so construction still
					// succeeds without a reaper.
					reaper.start();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Returns the same transport marked successful, and returns null for null input. A null
	 * handler skips all database work but still reports success, and every failure leaves as a
	 * BeanRemoteException.
	 */
	public BeanTransport invoke(BeanTransport beanTransIn)
			throws RemoteException {
		if (beanTransIn == null)
			return null;
		BeanHandlerInterface handler = (BeanHandlerInterface) beanTransIn.getBean();
		long st1 = System.currentTimeMillis();
		GlobalBean bean = beanTransIn.getGlobalBean();

		Trace.info(bean, "AS111: invoke bean "
				+ (handler == null ? "" : handler.getClass().getName())
				+ " response time start at " + st1);
		if (handler != null) {
			try {
				Hashtable trxhat = new Hashtable();
				int status = BeanDataInterface.CLOSED;
				long rtime1 = System.currentTimeMillis();
				// mlist holds the class names mapped to this handler in the order they run. When
				// it is null nothing runs and the transport is still marked successful.
				Vector mlist = BeanMapping.requestMapElements(handler);
				long rtime2 = System.currentTimeMillis();
				Trace.info(bean, "AS112: find mapping response time "
						+ (rtime2 - rtime1) + " : " + mlist);
				if (mlist != null) {
					long rt1 = System.currentTimeMillis();
					String section = beanTransIn.getGlobalBean().getFsSection();
					String centerSection = beanTransIn.getGlobalBean()
							.getFsCenterSection();
					String globalSection = beanTransIn.getGlobalBean()
							.getFsGlobalSection();
					Connection globalcon = null;
					Connection centercon = null;
					// The main connection is always opened; center and global connections are
					// opened only when their section names are non-null.
					Connection cn = getNewConnection(section,
							isConnectionPool());
					try {
						if (centerSection != null)
							centercon = getNewConnection(centerSection,
									isConnectionPool());
						if (globalSection != null)
							globalcon = getNewConnection(globalSection,
									isConnectionPool());
					} catch (Exception ex) {
						// the connections opened so far are closed before the error goes on
						try {
							if (cn != null)
								cn.close();
						} catch (Exception e) {
						}
						try {
							if (centercon != null)
								centercon.close();
						} catch (Exception e) {
						}
						throw ex;
					}

					long rt2 = System.currentTimeMillis();
					Trace.info(bean, "AS113: "
							+ handler.getClass().getName()
							+ " get connection response time " + (rt2 - rt1)
							+ " : " + cn);
					// A pool can return null here. The extra connections are closed and the
					// request fails with its own error code before any callable is touched.
					if (cn == null) {
						beanTransIn.setSuccess(false);
						try {
							if (centercon != null)
								centercon.close();
						} catch (Exception e) {
						}
						try {
							if (globalcon != null)
								globalcon.close();
						} catch (Exception e) {
						}
						throw new BeanRemoteException(
								"Cannot get database connection("
										+ beanTransIn.getGlobalBean()
												.getFsSection() + ")",
								"EXCEPTION", -2015);
					}
					// invoke bean and delegate database work into connection
					long time1 = System.currentTimeMillis();
					long ct1 = System.currentTimeMillis();
					try {
						Trace.info(bean, "AS114: start launch response time at "
								+ time1);
						// Isolation and properties are set on all three connections;
						// assignIsolation and assignProperties return at once for a null
						// connection.
						assignIsolation(cn, fetchIsolation(section, beanTransIn
								.getGlobalBean()));
						assignIsolation(centercon, fetchIsolation(
								centerSection, beanTransIn.getGlobalBean()));
						assignIsolation(globalcon, fetchIsolation(
								globalSection, beanTransIn.getGlobalBean()));
						assignProperties(cn, beanTransIn.getGlobalBean());
						assignProperties(centercon, beanTransIn.getGlobalBean());
						assignProperties(globalcon, beanTransIn.getGlobalBean());
						// Only the main connection gets autocommit turned off and is committed or
						// rolled back below. The center and global connections keep whatever mode
						// they came with.
						cn.setAutoCommit(false);
						long time2 = System.currentTimeMillis();
						Trace.info(bean,
								"AS115: set auto commit false response time "
										+ (time2 - time1));
						// -------------------------------------------------------
						// prepare beans for invoking
						// -------------------------------------------------------
						Vector prevec = new Vector();
						// First pass. Each callable receives neighbors() with every earlier
						// BeanDataInterface, so with A, B and C mapped in that order, C is given A
						// and then B.
						for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
							String clsName = (String) mlist.elementAt(j);
							if (clsName != null) {
								// take the cached callable out while this request uses it
								Object object = proghat.remove(clsName);
								Trace.info(bean, "AS116: get object from pool("
										+ clsName + ") : " + object);
								if (object == null) {
									// A missing class or a failing no-arg constructor throws here
									// and falls to the generic catch, which rolls back.
									Class cls = Class.forName(clsName);
									if (cls != null) {
										object = cls.newInstance();
										// new callable, cached when this request ends (caching)
										Trace.info(bean, "AS117: instantiate "
												+ object + " caching="
												+ isCaching());
										// Only newly built instances get the relatable link;
										// cached ones already received it when they were built.
										if (object instanceof ResettleRelatableInterface)
											((ResettleRelatableInterface) object)
													.setRelatable(this);
									}
								}
								// Recorded by class name so that the later passes and the finally
								// block find the same instance.
								if (object != null)
									trxhat.put(clsName, object);
								if (object != null
										&& object instanceof BeanDataInterface) {
									// set property
									handler.setTag(clsName);
									Trace.info(bean,
											"AS118: bean interface " + object);
									BeanDataInterface prep = (BeanDataInterface) object;
									for (int k = 0, ksz = prevec.size(); k < ksz; k++) {
										prep
												.neighbors((BeanDataInterface) prevec
														.elementAt(k));
									}
									Trace.info(bean, "AS119: init ...");
									// init receives the GlobalBean, and the handler learns the
									// callable's identifier before obtain reads request data from
									// it.
									prep.init(beanTransIn.getGlobalBean());
									Trace.info(bean, "AS120: obtain ...");
									handler.identify(prep.getIdentifier());
									prep.obtain(handler);
									prevec.addElement(prep);
								}
							}
						}
						// The neighbor list is only needed during this pass.
						prevec.clear();
						prevec = null;
						time2 = System.currentTimeMillis();
						Trace.info(bean, "AS121: " + handler.getClass().getName()
								+ " obtain usage response time "
								+ (time2 - time1));
						ct1 = System.currentTimeMillis();
						// Second pass, in mlist order: validate, then execute. A callable whose
						// validate returns false is skipped without error and hands nothing back
						// to the handler.
						for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
							String clsName = (String) mlist.elementAt(j);
							if (clsName != null) {
								Object object = trxhat.get(clsName);
								if (object != null
										&& object instanceof BeanDataInterface) {
									handler.setTag(clsName);
									// validate && execute
									BeanDataInterface prep = (BeanDataInterface) object;
									alternateConnectionWith(cn, object);
									alternateConnectionWith(centercon, object);
									alternateConnectionWith(globalcon, object);

									long tm1 = System.currentTimeMillis();
									Trace.info(bean, "AS122: validate transaction ...");
									if (prep.validate(cn, centercon, globalcon,
											getTransient())) {
										long tm2 = System.currentTimeMillis();
										Trace.info(bean,
												"AS123: "
														+ prep.getClass().getName()
														+ " validate response time "
														+ (tm2 - tm1));
										Trace.info(bean, "AS124: execute ...");
										tm1 = System.currentTimeMillis();
										int result = prep.execute(cn, centercon,
												globalcon, getTransient());

										// Passed as reset to retain, collect, contain and iterate.
										// It is true only for index 0 of mlist, so if the first
										// entry is skipped or fails validation, every call gets
										// false.
										boolean reset = true;
										if (j > 0)
											reset = false;

										tm2 = System.currentTimeMillis();
										Trace.warning(bean,
												"AS125: "
														+ prep.getClass().getName()
														+ " execute("
														+ beanTransIn
																.getGlobalBean()
																.getFsAction()
														+ ") response time "
														+ (tm2 - tm1));
										Trace.info(bean, "AS126: retain members ...");
										tm1 = System.currentTimeMillis();
										// Results flow back in a fixed order: members, elements,
										// masters, then the iterator.
										handler.retain(prep.members(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(bean,
												"AS127: "
														+ prep.getClass().getName()
														+ " retain members response time "
														+ (tm2 - tm1));
										Trace.info(bean,
												"AS128: collect elements ...");
										tm1 = System.currentTimeMillis();
										handler.collect(prep.elements(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(bean,
												"AS129: "
														+ prep.getClass().getName()
														+ " collect elements response time "
														+ (tm2 - tm1));
										Trace.info(bean,
												"AS130: contain mastery ...");
										tm1 = System.currentTimeMillis();
										handler.contain(prep.masters(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(bean,
												"AS131: "
														+ prep.getClass().getName()
														+ " contain mastery response time "
														+ (tm2 - tm1));
										Trace.info(bean,
												"AS132: iterate iterators ...");
										tm1 = System.currentTimeMillis();
										handler.iterate(prep.iterator(), reset);
										tm2 = System.currentTimeMillis();
										Trace.info(bean,
												"AS133: "
														+ prep.getClass().getName()
														+ " iterate iterators response time "
														+ (tm2 - tm1));

										// set affected transactions
										handler.affectTransactions(result);
										// result is the count that execute returned for this
										// callable, handed to affectTransactions above.
										Trace.info(bean, "AS134: affect " + result
												+ " transactions.");
									}
								}
							}
						}
						long ct2 = System.currentTimeMillis();
						Trace.warning(bean, "AS135: " + handler.getClass().getName()
								+ " process usage response time " + (ct2 - ct1));
						// Reached only when no callable threw; status is read later by destroy.
						cn.commit();
						status = BeanDataInterface.COMMITTED;
						time2 = System.currentTimeMillis();
						Trace.warning(bean, "AS136: " + handler.getClass().getName()
								+ " commit work response time " + (time2 - ct2));
						Trace.warning(bean, "AS137: " + handler.getClass().getName()
								+ " total commit work usage response time "
								+ (time2 - time1));
					} catch (SQLException sqle) {
						// SQL failures roll back the main connection and keep the SQL state and
						// vendor code in the remote exception.
						Trace.error(bean, sqle);
						status = BeanDataInterface.ROLLBACK;
						try {
							cn.rollback();
							Trace.debug(bean, "AS139: roll back work");
						} catch (Exception e) {
						}
						throw new BeanRemoteException(sqle.getMessage(), sqle
								.getSQLState(), sqle.getErrorCode());
					} catch (AbandonException abe) {
						// an abandoned transaction still commits its work
						long ct2 = System.currentTimeMillis();
						Trace.warning(bean, "AS140: " + handler.getClass().getName()
								+ " process usage response time " + (ct2 - ct1));
						try {
							cn.commit();
							status = BeanDataInterface.COMMITTED;
							Trace.debug(bean, "AS141: commit work on "
									+ AbandonException.class);
							long time2 = System.currentTimeMillis();
							Trace.warning(bean, "AS142: " + handler.getClass().getName()
									+ " commit work response time " + (time2 - ct2));
							Trace.warning(bean, "AS143: " + handler.getClass().getName()
									+ " total commit work usage response time "
									+ (time2 - time1));
						} catch (Exception e) {
						}
						// Rethrown unchanged; the outer catch wraps it after the finally block
						// below has run.
						throw abe;
					} catch (BeanException be) {
						Trace.error(bean, be);
						status = BeanDataInterface.ROLLBACK;
						try {
							cn.rollback();
							Trace.debug(bean, "AS144: roll back work");
						} catch (Exception e) {
						}
						// Carries the message, state, error code and arguments over into the
						// remote exception.
						throw new BeanRemoteException(be.getMessage(), be.getState(),
								be.getErrorCode(), be.getArguments());
					} catch (BeanRemoteException bre) {
						Trace.error(bean, bre);
						status = BeanDataInterface.ROLLBACK;
						try {
							cn.rollback();
							Trace.debug(bean, "AS145: roll back work");
						} catch (Exception e) {
						}
						// A remote exception thrown by a callable is rethrown as is after
						// rollback.
						throw bre;
					} catch (Exception ex) {
						Trace.error(bean, ex);
						status = BeanDataInterface.ROLLBACK;
						try {
							cn.rollback();
							Trace.debug(bean, "AS146: roll back work");
						} catch (Exception e) {
						}
						// Any other exception gets the fixed state "EXCEPTION" and its own error
						// code.
						throw new BeanRemoteException(ex.getMessage(), "EXCEPTION",
								-2016);
					} finally {
						// Runs on success and on failure. Connections are closed first, then each
						// BeanDataInterface is destroyed with the final status, then cleared.
						// status is COMMITTED or ROLLBACK from the branches above, and stays
						// CLOSED only when a throwable not caught above is leaving.
						ct1 = System.currentTimeMillis();
						try {
							cn.close();
						} catch (Exception e) {
						}
						try {
							if (centercon != null)
								centercon.close();
						} catch (Exception e) {
						}
						try {
							if (globalcon != null)
								globalcon.close();
						} catch (Exception e) {
						}
						long ct2 = System.currentTimeMillis();
						Trace.warning(bean, "AS147: " + handler.getClass().getName()
								+ " close connection response time " + (ct2 - ct1));
						cn = null;
						try {
							// Destroy pass. If one destroy throws, the remaining ones are skipped,
							// but the inner finally still runs the clear pass.
							for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
								String clsName = (String) mlist.elementAt(j);
								if (clsName != null) {
									Object object = trxhat.get(clsName);
									if (object != null
											&& object instanceof BeanDataInterface) {
										BeanDataInterface prep = (BeanDataInterface) object;
										Trace.debug(bean, "AS148: "
												+ prep.getClass().getName()
												+ " destroying");
										prep.destroy(status);
									}
								}
							}
							long ct3 = System.currentTimeMillis();
							Trace.warning(bean, "AS152: " + handler.getClass().getName()
									+ " destroy response time " + (ct3 - ct2));
						} finally {
							// Clear pass. It runs even when destroy failed, and each instance is
							// cleared before it goes back into the cache.
							for (int j = 0, jsz = mlist.size(); j < jsz; j++) {
								String clsName = (String) mlist.elementAt(j);
								if (clsName != null) {
									Object object = trxhat.get(clsName);
									if (object != null
											&& object instanceof BeanDataInterface) {
										BeanDataInterface prep = (BeanDataInterface) object;
										Trace.debug(bean, "AS149: "
												+ prep.getClass().getName()
												+ " clearing");
										prep.clear();
										// back into the cache for the next request
										if (isCaching())
											proghat.put(clsName, object);
									}
								}
							}
							// ct2 was taken after the connections closed, so this time covers the
							// destroy and clear passes.
							long ct3 = System.currentTimeMillis();
							Trace.warning(bean, "AS153: " + handler.getClass().getName()
									+ " clear response time " + (ct3 - ct2));
						}
						long ct3 = System.currentTimeMillis();
						Trace.warning(bean, "AS154: " + handler.getClass().getName()
								+ " destroy & clear response time " + (ct3 - ct2));
					}
				}
				// Drops the per-request references; cached instances stay reachable only through
				// proghat.
				trxhat.clear();
				trxhat = null;
				rtime2 = System.currentTimeMillis();
				Trace.warning(bean, "AS150: " + handler.getClass().getName()
						+ " total launch entities response time "
						+ (rtime2 - rtime1));
			} catch (SQLException sqle) {
				// The outer handlers wrap failures from mapping lookup and connection opening, as
				// well as those rethrown by the inner block, keeping the original exception as
				// cause where they build a new one.
				Trace.error(bean, sqle);
				throw new BeanRemoteException(sqle.getMessage(), sqle
						.getSQLState(), sqle.getErrorCode(), sqle);
			} catch (AbandonException abe) {
				// An abandoned transaction is not logged here, unlike the other cases.
				throw new BeanRemoteException(abe.getMessage(), abe.getState(),
						abe.getErrorCode(), abe.getArguments(), abe);
			} catch (BeanException be) {
				Trace.error(bean, be);
				throw new BeanRemoteException(be.getMessage(), be.getState(),
						be.getErrorCode(), be.getArguments(), be);
			} catch (BeanRemoteException bre) {
				Trace.error(bean, bre);
				// A BeanRemoteException, including one wrapped by the inner block, passes through
				// unchanged.
				throw bre;
			} catch (Exception ex) {
				Trace.error(bean, ex);
				throw new BeanRemoteException(ex.getMessage(), "EXCEPTION",
						-2017);
			}
		}
		// Reached only when nothing was thrown.
		beanTransIn.success();
		// Logs the elapsed time since st1 through showTimer.
		showTimer(bean, st1, (handler == null ? "" : handler.getClass().getName()));
		return beanTransIn;
	}

	public boolean isCaching() {
		return caching;
	}

	public boolean isConnectionPool() {
		return connectionPool;
	}

	/**
	 * main function
	 */
	public static void main(String[] args) {
		// Defaults are port 5555, service name beanservice, caching off, and trace file trace.log,
		// used only when -t is given.
		String port = "5555";
		String servicename = "beanservice";
		boolean caching = false;
		boolean trace = false;
		String tracefile = "trace.log";
		System.out.println("USAGE : " + BeanService.class
				+ " -p port-number -s service-name -t trace-file -cache");
		try {
			// Flags match ignoring case. A flag's value is the next argument, which is then also
			// examined as a flag, and unknown arguments are ignored; "-p 6000 -cache" gives port
			// 6000 with caching on.
			for (int i = 0, isz = args.length; i < isz; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-p")) // port number
				{
					if (args.length > (i + 1))
						port = args[i + 1];
				} else if (para.equalsIgnoreCase("-s")) // service name
				{
					if (args.length > (i + 1))
						servicename = args[i + 1];
				} else if (para.equalsIgnoreCase("-cache")) // caching
				{
					caching = true;
				} else if (para.equalsIgnoreCase("-t")) // output trace-file
				{
					trace = true;
					if (args.length > (i + 1))
						tracefile = args[i + 1];
				}
			}
			// A non-numeric port throws NumberFormatException and falls to the generic catch,
			// which exits.
			Registry reg = LocateRegistry
					.createRegistry(Integer.parseInt(port));
			BeanService beanservice = new BeanService();
			if (caching)
				beanservice.setCaching(caching);
			// rebind replaces any object already bound under the same name.
			reg.rebind(servicename, beanservice);
			System.out.println(servicename + " start a port " + port
					+ " with caching " + beanservice.isCaching());
			GlobalVariable.setVariable("ISLOCALIZABLE", "true");

			// The trace file is opened in append mode. After setOut and setErr, all console output
			// of this process goes there, including the lines from showTimer.
			if (trace) {
				FileOutputStream fileoutput = null;
				try {
					fileoutput = new FileOutputStream(tracefile, true);
					PrintStream ps = new PrintStream(fileoutput); // Open the
																	// new
																	// stream
					System.out.println(tracefile + " opened ...");
					System.setOut(ps); // Replace standard output stream
					System.setErr(ps); // Replace standard error stream.
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (RemoteException export) {
			// The process exits with status 0 on failure as well.
			System.err.println(export);
			export.printStackTrace();
			System.exit(0);
		} catch (Exception rebind) {
			System.err.println(rebind);
			rebind.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Returns the name of a JDBC transaction isolation level.
	 * 
	 * @return java.lang.String
	 * @param isolation
	 *            int
	 */
	public static String parseIsolation(int isolation) {
		// Maps the JDBC constants to their names; an unknown value falls back to
		// "TRANSACTION_NONE", the same name as level 0.
		switch (isolation) {
		case java.sql.Connection.TRANSACTION_NONE:
			return "TRANSACTION_NONE";
		case java.sql.Connection.TRANSACTION_READ_COMMITTED:
			return "TRANSACTION_READ_COMMITTED";
		case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
			return "TRANSACTION_READ_UNCOMMITTED";
		case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
			return "TRANSACTION_REPEATABLE_READ";
		case java.sql.Connection.TRANSACTION_SERIALIZABLE:
			return "TRANSACTION_SERIALIZABLE";
		}
		return "TRANSACTION_NONE";
	}

    /**
     * Reaper body. It requests garbage collection and then sleeps one minute, checking the
     * interrupted flag at the top of each loop.
     */
    public void run() {
        while (!Thread.interrupted()) {
            System.gc();
            try {
                Thread.sleep(BeanService.TIMEINTERVAL);
            } catch (Exception ex) {
            }
        }
    }

	/**
	 * Read at the end of each invoke, so a change affects only requests that finish afterwards.
	 */
	public void setCaching(boolean caching) {
		this.caching = caching;
	}

	public void setConnectionPool(boolean connectionPool) {
		this.connectionPool = connectionPool;
	}

	/**
	 * Takes the other object's relatable name, or its getName when that is null. A null argument
	 * leaves the current value as it is.
	 */
	public void setRelatable(RelatableInterface relatable) {
		if (relatable == null)
			return;
		setRelatable(relatable.getRelatable() == null ? relatable.getName()
				: relatable.getRelatable());
	}

	public void setRelatable(String relatable) {
		this.relatable = relatable;
	}

	/**
	 * Writes the elapsed time as hours, minutes, seconds and milliseconds both to Trace at debug
	 * level and to standard error, using this as the trace source when bean is null.
	 */
	protected void showTimer(GlobalBean bean, long starttime, String message) {
		Date d1 = new Date(starttime);
		Date d2 = new Date();
		Timing tm = Timing.differ(d1, d2);
		Trace.debug(bean == null ? this : bean, "AS151: "
				+ message + " started @" + d1 + ", end @" + d2 + ", response "
				+ tm.getHour() + " hrs. " + tm.getMinute() + " mins. "
				+ tm.getSecond() + " secs. " + tm.getMillisecond() + " msecs.");
		System.err.println("AS151: " + message + " started @" + d1
				+ ", end @" + d2 + ", response " + tm.getHour() + " hrs. "
				+ tm.getMinute() + " mins. " + tm.getSecond() + " secs. "
				+ tm.getMillisecond() + " msecs.");
	}
}
