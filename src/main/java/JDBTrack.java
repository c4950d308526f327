/*
 * Benchmarks SQL statements typed at a console prompt. Command-line flags supply the JDBC driver,
 * credentials, URL, run count and an optional default locale. Each non-blank input line is then
 * run trx times, and every run opens its own DriverManager connection, executes once and closes.
 * Milliseconds are summed separately for opening, executing and closing, then printed with the
 * wall time of all runs. Lines are read until end of input or 'bye'/'quit', and a failing
 * statement is reported before the prompt returns.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Times repeated execution of an SQL statement, opening a new connection for each run
 */
public class JDBTrack implements Serializable {
	
	/**
	 * With no arguments only the usage text is printed. Each flag takes the next argument as its
	 * value, a later repeat of a flag overrides an earlier one, and unknown arguments are skipped.
	 */
	public static void main(String args[]) {
		if (args.length>0) {
			String locale = null;  // locale
			String driver  = null; // jdbc driver
			String user  = null; // user
			String password  = null; // password
			String url  = null; // url
			// If this is zero or negative, the timing loop never runs and every total prints as 0.
			int trx = 10;		// number of runs per statement
			
			for (int i=0,isz=args.length;i<isz;i++) {
				String para = args[i];
				
				if (para.equalsIgnoreCase("-driver")) {
					if (args.length>i+1) {
						driver = args[i+1];
					}
				} else
				if (para.equalsIgnoreCase("-user")) {
					if (args.length>i+1) {
						user = args[i+1];
					}
				} else
				if (para.equalsIgnoreCase("-password")) {
					if (args.length>i+1) {
						password = args[i+1];
					}
				} else
				if (para.equalsIgnoreCase("-url")) {
					if (args.length>i+1) {
						url = args[i+1];
					}
				} else
				if (para.equalsIgnoreCase("-trx")) {
					if (args.length>i+1) {
						// A non-numeric value throws NumberFormatException before the try block,
						// so main ends with it.
						trx = Integer.parseInt(args[i+1]);
					}
				} else
				if (para.equalsIgnoreCase("-locale")) {
					if (args.length>i+1) {
						locale = args[i+1];
					}
				}				
				
			}
			try {
				if (locale!=null && locale.trim().length()>0) {
					Locale [] locales = Locale.getAvailableLocales();
					for (int i=0;i<locales.length;i++) {
						// Compares the given text case-sensitively with each available locale's
						// country code. For example, "TH" selects the first locale whose country
						// is TH, and with no match the JVM default stays.
						if (locale.equals(locales[i].getCountry())) {
							Locale.setDefault(locales[i]);
							break;
						}
					}
				}
				System.out.println("Default locale is "+Locale.getDefault());
	
				// register driver
				if (driver!=null) {
					// Loading the class runs its static initializer so the driver can register
					// with DriverManager.
					Class.forName(driver);
				}
							
				// ready to read command line input
				BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));			
	
				// read sql statement
				System.out.println("Enter SQL statement or 'bye' or 'quit' to exit ...");
				System.out.print("SQL>");						
				String sql = rd.readLine();
				// The loop ends at end of input (readLine returns null) or on 'bye'/'quit' in any
				// case, and blank lines only re-prompt.
				while (sql!=null && !sql.equalsIgnoreCase("bye") && !sql.equalsIgnoreCase("quit")) {
					try 
					{
						if (sql.trim().length()>0) {
							// Any statement containing "select" is a query unless it starts with
							// delete or create, or starts with other than select and also contains
							// "insert" or "update", e.g. "INSERT INTO t SELECT ..." goes to
							// executeUpdate while "select updated from t" is a query.
							boolean query =(sql.toLowerCase().indexOf("select")>=0);
							if (query) {
								String lead = sql.trim().toLowerCase();
								if ((!lead.startsWith("select") && (sql.toLowerCase().indexOf("insert")>=0 || sql.toLowerCase().indexOf("update")>=0)) || lead.startsWith("delete") || lead.startsWith("create")) {
									query = false;
								}
							}	
							long sumtime=0;
							long sumexec=0;
							long sumclose=0;
															
							// st1 comes before the first run, so the printed response time spans
							// all runs. Of the three sums, create is time inside getConnection,
							// execute covers createStatement plus execution, and close is time
							// inside close. For example, trx=3 with connection times of 5, 4 and 6
							// ms prints create 15.
							long st1 = System.currentTimeMillis();	
							Connection conn = null;
							Statement stm = null;
							if (query) {
								for (int i=0;i<trx;i++) {
									long t1 = System.currentTimeMillis();																
									// get connection
									conn = DriverManager.getConnection(url,user,password);
									
									long t2 = System.currentTimeMillis();								
									sumtime += (t2-t1);
									
									// create statement
									try {
										stm = conn.createStatement();
										// The result set is never read, so only execution time is
										// measured.
										stm.executeQuery(sql);
									} catch (SQLException ex) {
										// a failed run still closes its connection
										conn.close();
										// Rethrowing skips the remaining runs and the totals for
										// this statement, and the handler below prints the error.
										throw ex;
									}
									
									long t3 = System.currentTimeMillis();								
									sumexec += (t3-t2);
										
									// close connection
									conn.close();
									
									long t4 = System.currentTimeMillis();								
									sumclose += (t4-t3);
								}
								long st2 = System.currentTimeMillis();
								System.out.println("Total execute query ("+trx+"), response time " + (st2-st1)+", create "+sumtime+", execute "+sumexec+", close "+sumclose);
							}
							else {
								for (int i=0;i<trx;i++) {
									long t1 = System.currentTimeMillis();																
									// get connection
									conn = DriverManager.getConnection(url,user,password);
									
									long t2 = System.currentTimeMillis();								
									sumtime += (t2-t1);
									
									// create statement
									try {
										stm = conn.createStatement();
										stm.executeUpdate(sql);
									} catch (SQLException ex) {
										// a failed run still closes its connection
										conn.close();
										throw ex;
									}
									
									long t3 = System.currentTimeMillis();								
									sumexec += (t3-t2);
										
									// close connection
									conn.close();
									
									long t4 = System.currentTimeMillis();								
									sumclose += (t4-t3);
								}
								long st2 = System.currentTimeMillis();
								System.out.println("Total execute update ("+trx+"), response time " + (st2-st1)+", create "+sumtime+", execute "+sumexec+", close "+sumclose);
							}
						}
					}
					catch (SQLException ex) {
						ex.printStackTrace();
						System.out.println("ERROR CODE : "+ex.getErrorCode());
					}
					catch (Exception ex) {
						// Other exceptions from a run are printed too, and the loop goes on to the
						// next prompt.
						ex.printStackTrace();
					}				
	
					// re-prompt again
					System.out.print("SQL>");		
					sql = rd.readLine();
				}				
			}
			catch (Exception ex) {
				// Reached for failures outside the per-statement handlers, such as an unloadable
				// driver class or a console read error, and the program then ends.
				ex.printStackTrace();
			}				
		}
		else {
			System.out.println("USAGE: "+JDBTrack.class);
			System.out.println("\t"+"-driver JDBC Driver");
			System.out.println("\t"+"-user User's name privileged");
			System.out.println("\t"+"-password User's password");
			System.out.println("\t"+"-url URL to be access");
			System.out.println("\t"+"-trx number of transactions to be execute");
		}
	}
	
}
