/*
 * Provides an interactive SQL console over a single JDBC connection. Flags choose the driver,
 * credentials, URL, page size, transaction isolation, an optional ConnectionAdapter wrapper and a
 * default locale. One Statement is then created and reused for every line typed. Query lines print
 * a tab-separated header and rows with a pause after each page, lines starting with 'show' list
 * tables or one table's columns from DatabaseMetaData, and anything else goes to executeUpdate.
 * getColumnType maps JDBC type codes to short names apart from the console.
 */
import com.fs.bean.misc.ConnectionAdapter;
import com.fs.dev.version.VersionAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

/**
 * Execute SQL
 */
public class JQL extends VersionAdapter implements Serializable {

    /**
     * Appends this class's name and revision as one line to the text returned by the superclass.
     */
    @Override
    public String fetchVersion() { 
        return super.fetchVersion()+JQL.class+"=$Revision: 1.1 $"+"\n"; 
    }
    
	/**
	 * Maps a java.sql.Types code to a short type name; for example, NUMERIC gives "BigDecimal" and
	 * LONGVARCHAR gives "Varchar". Any code not listed, such as BINARY, keeps the initial
	 * "String".
	 */
	public static String getColumnType(int type) {
		String class_name = "String";
		switch (type) {
			case Types.BIT:
				class_name = "Boolean";
				break;
			case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                class_name = "Integer";
                break;
            case Types.BIGINT:
                class_name = "Long";
                break;
            case Types.FLOAT:
            case Types.REAL:
                class_name = "Float";
                break;
            case Types.DOUBLE:
                class_name = "Double";
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            	class_name = "String";
                break;
			case Types.TIMESTAMP:
            	class_name = "Timestamp";
                break;
            case Types.DATE:
            	class_name = "Date";
                break;
            case Types.TIME:
                class_name = "Time";
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
            	class_name = "BigDecimal";
            	break;
			case Types.LONGVARBINARY: 
            	class_name = "Longvarbinary";
				break;
			case Types.LONGVARCHAR: 
            	class_name = "Varchar";
				break;
			case Types.BLOB: 
            	class_name = "Blob";
				break;
			case Types.CLOB: 
            	class_name = "Clob";
				break;
		}
		return class_name;
	}
		

	public static void main(String args[]) {
		if (args.length>0) {
			String locale = null;  // locale
			String driver  = null; // jdbc driver
			String user  = null; // user
			String password  = null; // password
			String url  = null; // url
			int maxrows = 20;	// rows to print before pausing
			// The isolation level is passed unchanged to setTransactionIsolation, and the default
			// of -1 leaves the driver's level untouched.
			int trx = -1;		// transaction isolation
			boolean adapter = false;
			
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
				if (para.equalsIgnoreCase("-row")) {
					if (args.length>i+1) {
						maxrows = Integer.parseInt(args[i+1]);
					}
				} else
				if (para.equalsIgnoreCase("-trx")) {
					if (args.length>i+1) {
						trx = Integer.parseInt(args[i+1]);
					}
				} else
				if (para.equalsIgnoreCase("-adapter")) {
					// A bare -adapter turns wrapping on. A following value that does not start
					// with '-' is read by Boolean.valueOf, so only "true" in any case keeps it on,
					// while "false" or "yes" turns it off.
					adapter =true;
					if (args.length>i+1 && args[i+1].charAt(0)!='-') {
						adapter = Boolean.valueOf(args[i+1]).booleanValue();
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
						if (locale.equals(locales[i].getCountry())) {
							Locale.setDefault(locales[i]);
							break;
						}
					}
				}
				System.out.println("Default locale is "+Locale.getDefault());
	
				// register driver
				if (driver!=null) {
					Class.forName(driver);
				}
							
				// ready to read command line input
				BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));			

				// get connection
				long t1 = System.currentTimeMillis();
				// One connection serves the whole session, and if it cannot be opened the outer
				// handler prints the error and the program ends.
				Connection conn = DriverManager.getConnection(url,user,password);
				// set transaction isolation
				if (trx>=0) {
					// Isolation is set on the connection returned by DriverManager, before any
					// wrapping.
					conn.setTransactionIsolation(trx);
				}
				if (adapter) {
					// From here on, statement and metadata calls go through the wrapper.
					conn = new ConnectionAdapter(conn);
				}
				long t2 = System.currentTimeMillis();
				System.out.println("Get connection usage "+(t2-t1)+" msecs.");
				
				// create statement
				int counter=0;
				// Because one Statement is reused for every line, each executeQuery replaces the
				// previous result set.
				Statement stm = conn.createStatement();
	
				// read sql statement
				System.out.println("Enter SQL statement or 'bye' or 'quit' to exit ...");
				System.out.print("SQL>");						
				String sql = rd.readLine();
				int rowcounter=0;
				while (sql!=null && !sql.equalsIgnoreCase("bye") && !sql.equalsIgnoreCase("quit")) {
					try 
					{
						if (sql.trim().length()>0) {
							// The timer starts per line, so a query's response time also includes
							// time spent waiting at the page prompt.
							long st1 = System.currentTimeMillis();															
							// 'select' anywhere marks a query, unless the line starts with delete
							// or create, or does not start with select but mentions insert or
							// update.
							boolean query =(sql.toLowerCase().indexOf("select")>=0);
							if (query) {
								String lead = sql.trim().toLowerCase();
								if ((!lead.startsWith("select") && (sql.toLowerCase().indexOf("insert")>=0 || sql.toLowerCase().indexOf("update")>=0)) || lead.startsWith("delete") || lead.startsWith("create")) {
									query = false;
								}
							}	
							
							if (query) {
								ResultSet rs = stm.executeQuery(sql);
								ResultSetMetaData met = rs.getMetaData();
								for (int i=1, isz=met.getColumnCount();i<=isz;i++) {
									String colname = met.getColumnName(i);
									String label = met.getColumnLabel(i);
									// The label is used when it is non-blank and differs from the
									// name; for example, "select ename as n" prints the header n.
									if (label!=null && label.trim().length()>0 && !colname.equals(label)) {
										colname = label;
									}
									System.out.print(colname);
									System.out.print("\t");
								}
								System.out.println();
								counter=0;
								rowcounter=0;
								String breaker = null;
								// Answering Q or q at a page prompt stops before the next row is
								// fetched, and any other answer, including end of input,
								// continues.
								while (!"Q".equalsIgnoreCase(breaker) && rs.next()) {
									for (int i=1, isz=met.getColumnCount();i<=isz;i++) {
										String colname = met.getColumnName(i);
										String label = met.getColumnLabel(i);
										if (label!=null && label.trim().length()>0 && !colname.equals(label)) {
											colname = label;
										}
										// DATE columns print through getDate and all others
										// through getString, each looked up by the same label
										// shown in the header.
										if (met.getColumnType(i)==Types.DATE) {
											System.out.print(rs.getDate(colname));
										}
										else {
											System.out.print(rs.getString(colname));
										}
										System.out.print("\t");
									}
									System.out.println();
									counter++;
									rowcounter++;
									// check limit
									if (rowcounter>=maxrows) {
										rowcounter = 0;
										System.out.print("press ENTER key to continue or Q to break ...");
										breaker = rd.readLine();
									}
								}
								long st2 = System.currentTimeMillis();
								System.out.println("Total "+counter+" record(s), response time " + (st2-st1));
							}
							else 
							if (sql.trim().toLowerCase().startsWith("show")) {
								ResultSet crs = null;
								// Text after the first space becomes the table name pattern, so
								// "show EMP" lists EMP's columns. "show" alone contains no space
								// and lists the current catalog's tables with no name or type
								// filter.
								int idx = sql.trim().indexOf(" ");
								String tableName = null;
								if (idx>=0) {
									tableName = sql.trim().substring(idx+1).trim();
								}
								if (tableName!=null) {
									DatabaseMetaData dmet = conn.getMetaData();
									crs = dmet.getColumns(conn.getCatalog(), null, tableName, null);
								}
								else {
									DatabaseMetaData dmet = conn.getMetaData();
									crs = dmet.getTables(conn.getCatalog(), null, null, null);									
								}
								
								if (crs!=null) {
									ResultSetMetaData met = crs.getMetaData();

									for (int i=0,isz=met.getColumnCount();i<isz;i++) {
										String colname = met.getColumnName(i+1);
										String label = met.getColumnLabel(i+1);
										if (label!=null && label.trim().length()>0 && !colname.equals(label)) {
											colname = label;
										}
										System.out.print(colname);
										System.out.print("\t");
									}
									System.out.println();
									while (crs.next()) {
										for (int i=0,isz=met.getColumnCount();i<isz;i++) {
											String colname = met.getColumnName(i+1);
											String label = met.getColumnLabel(i+1);
											if (label!=null && label.trim().length()>0 && !colname.equals(label)) {
												colname = label;
											}
											System.out.print(crs.getString(colname));
											System.out.print("\t");
										}
										System.out.println();										
									}
								}
							}							
							else {
								// The count returned by executeUpdate is printed with the elapsed
								// time, whereas the show branch prints no timing.
								int rows = stm.executeUpdate(sql);
								long st2 = System.currentTimeMillis();
								System.out.println("Effected "+rows+" record(s), response time " + (st2-st1));
							}
						}
					}
					catch (SQLException ex) {
						// A failed line only prints its error and vendor error code, and the loop
						// then re-prompts on the same connection.
						ex.printStackTrace();
						System.out.println("ERROR CODE : "+ex.getErrorCode());
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}				
	
					// re-prompt again
					System.out.print("SQL>");		
					sql = rd.readLine();
				}				
			}
			catch (SQLException ex) {
				// Errors before the loop, such as a failed connection, end the program here.
				ex.printStackTrace();
				System.out.println("ERROR CODE : "+ex.getErrorCode());
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}				
		}
		else {
			System.out.println("USAGE: "+JQL.class);
			System.out.println("\t"+"-driver JDBC Driver");
			System.out.println("\t"+"-user User's name privileged");
			System.out.println("\t"+"-password User's password");
			System.out.println("\t"+"-url URL to be access");
			System.out.println("\t"+"-row number of rows displaying");
			System.out.println("\t"+"-adapter\tuse adapter or not (true/false)");
			System.out.println("\t"+"-trx transaction isolation");
			System.out.println("\t\t"+"0 = NONE");
			System.out.println("\t\t"+"1 = READ_UNCOMMITTED");
			System.out.println("\t\t"+"2 = READ_COMMITTED");
			System.out.println("\t\t"+"4 = REPEATABLE_READ");
			System.out.println("\t\t"+"8 = SERIALIZABLE");
		}
	}
	
}
