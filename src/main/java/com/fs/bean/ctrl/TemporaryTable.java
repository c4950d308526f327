/*
 * Creates and drops database temporary tables on top of SchemaTable, choosing SQL for each data
 * source that GlobalConfig reports for the connection. startSchemaDefinitions overrides the
 * SchemaTable hook that writes the opening clause of the table definition. create can first build
 * the table through SchemaTable, and it records the name that drop later uses in the temporyTable
 * field. drop therefore needs create or setTemporyTable to run first, or it throws. main is a
 * command-line driver that runs these steps against a fixed sample schema.
 */
package com.fs.bean.ctrl;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class TemporaryTable extends SchemaTable{

	/**
	 * Name that drop uses. It stays null until create or setTemporyTable sets it, and on SQL
	 * Server it carries the "##" prefix.
	 */
	private String temporyTable	= null;


	public TemporaryTable(){}


	/**
	 * @param tableName
	 */
	public TemporaryTable(String tableName){
		super(tableName);
	}


	/**
	 * @param parent
	 */
	public TemporaryTable(RelatableInterface parent){
		super(parent);
	}


	/**
	 * @param parent
	 * @param tableName
	 */
	public TemporaryTable(RelatableInterface parent,String tableName){
		super(parent,tableName);
	}


	/**
	 * @param args
	 */
	public static void main(String[] args){

		try{
			if(args.length>0){
				String section = null;
				String action = null;

				TemporaryTable t = new TemporaryTable();

				// Each flag takes the next argument as its value. A flag in the last position has
				// no value and is ignored, so its setting stays null or unchanged.
				for(int para_index=0,ROWS=args.length;para_index<ROWS;para_index++){
					String para = args[para_index];
					if(para.equalsIgnoreCase("-ms")){
						if(args.length>para_index+1){
							section = args[para_index + 1];
						}
					}else if(para.equalsIgnoreCase("-t")){
						if(args.length>para_index+1){
							t.setTable(args[para_index + 1]);
						}
					}else if(para.equalsIgnoreCase("-a")){
						if(args.length>para_index+1){
							action = args[para_index + 1];
						}
					}
				}

				// Sample schema with one column per listed JDBC type, so that one run exercises
				// the type mapping in SchemaTable.
				t.addSchema("F1", Types.BIGINT, 10);
				t.addSchema("F2", Types.CHAR, 20);
				t.addSchema("F3", Types.DATE);
				t.addSchema("F4", Types.DECIMAL, 20, 6);
				t.addSchema("F5", Types.DOUBLE, 11);
				t.addSchema("F6", Types.FLOAT, 11);
				t.addSchema("F7", Types.CLOB);
				t.addSchema("F8", Types.BLOB);
				t.addSchema("F9", Types.INTEGER, 11);
				t.addSchema("F10", Types.NUMERIC, 16, 2);
				t.addSchema("F11", Types.REAL, 15);
				t.addSchema("F12", Types.SMALLINT, 11);
				t.addSchema("F13", Types.TIME);
				t.addSchema("F14", Types.TIMESTAMP);
				t.addSchema("F15", Types.TINYINT, 11);
				t.addSchema("F16", Types.VARCHAR, 50);
				t.addSchema("F17", Types.LONGVARCHAR, 250);

				Connection conn = SchemaTable.getNewConnection(section);
				if(conn!=null){
					// With "drop", create(conn, false) builds nothing and only records the name,
					// so that drop knows which table to remove. With "create" the table is built
					// and kept. Any other action, or no -a at all, builds the table and then drops
					// it.
					if("drop".equalsIgnoreCase(action)){
						t.create(conn, false);
						t.drop(conn);
					}else if("create".equalsIgnoreCase(action)){
						t.create(conn);
					}else{
						t.create(conn);
						t.drop(conn);
					}
				}

			}else{
				System.out.println("USAGE : "+SchemaTable.class);
				System.out.println("\t-ms\tprivate db section");
				System.out.println("\t-t \ttable name");
			}

		}catch(Throwable ex){
			ex.printStackTrace(System.err);
			// SQLException also carries the vendor error code, which the stack trace alone does
			// not print.
			if(ex instanceof SQLException){
				System.err.println("ERROR CODE : "+((SQLException)ex).getErrorCode());
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.fs.bean.ctrl.SchemaTable#startSchemaDefinitions(java.sql.Connection, java.lang.String, java.lang.StringBuffer)
	 */
	protected void startSchemaDefinitions(Connection connection,String dataSource,StringBuffer buffer) throws Exception{

		// A null buffer leaves nothing to write into, so the method returns without effect.
		if(buffer==null){
			return;
		}

		// The checks are separate ifs, but dataSource can equal only one constant, so at most one
		// prefix is written. For a data source not listed here, only " (\n" is appended.
		if(GlobalConfig.DB2.equals(dataSource)){
			buffer.append("DECLARE GLOBAL TEMPORARY TABLE ");
			buffer.append(getTableName());
		}

		if(GlobalConfig.INFORMIX.equals(dataSource)){
			buffer.append("CREATE TEMP TABLE ");
			buffer.append(getTableName());
		}

		if(GlobalConfig.MYSQL.equals(dataSource)){
			buffer.append("CREATE TEMPORARY TABLE IF NOT EXISTS ");
			buffer.append(getTableName());
		}

		// In SQL Server a "##" prefix makes a global temporary table. For table T the header reads
		// "CREATE TABLE ##T (". For MySQL the same table gives "CREATE TEMPORARY TABLE IF NOT
		// EXISTS T (".
		if(GlobalConfig.SQLSERVER.equals(dataSource)){
			buffer.append("CREATE TABLE ##");
			buffer.append(getTableName());
		}

		if(GlobalConfig.ORACLE.equals(dataSource)){
			buffer.append("CREATE GLOBAL TEMPORARY TABLE ");
			buffer.append(getTableName());
		}

		buffer.append(" (\n");

	}


	/**
	 * @param connection
	 * @return table name
	 * @throws Exception
	 */
	public String create(Connection connection) throws Exception{

		return create(connection,true);

	}

	/**
	 *
	 * @param connection
	 * @param createPersistantTable
	 * @return String table name
	 * @throws Exception
	 */
	public String create(Connection connection,boolean createPersistantTable) throws Exception{

		String dataSource = GlobalConfig.getDataSource(connection);

		// Without the persistent step, the plain table name is used.
		String table = this.getTableName();
		//如果要先做永久表
		if(createPersistantTable){
			table = super.create(connection);
		}

		// For table T on SQL Server the stored name becomes "##T", which matches the name the
		// created table has there. On the other data sources it stays "T".
		this.setTemporyTable(this.getTableName());
		if(GlobalConfig.SQLSERVER.equals(dataSource)){
			this.setTemporyTable("##"+table);
		}

		return this.getTemporyTable();
	}

	/* (non-Javadoc)
	 * @see com.fs.bean.ctrl.SchemaTable#drop(java.sql.Connection)
	 */
	public int drop(Connection connection) throws Exception{

		if(getTemporyTable()==null || getTemporyTable().trim().length()<=0){
			throw new Exception("Temporary table name is not specified");
		}

		String dataSource = GlobalConfig.getDataSource(connection);

		//需要判断此临时表是否存在
		if(GlobalConfig.INFORMIX.equals(dataSource)){
			boolean executeflag=false;
			StringBuffer sql=new StringBuffer();
			sql.append("SELECT count(*) ");
			sql.append("FROM sysmaster:systabnames s,sysmaster:systabinfo i ");
			sql.append("WHERE i.ti_partnum = s.partnum ");
			sql.append("AND sysmaster:BITVAL(i.ti_flags,'0x0020') = 1 ");
			sql.append("AND s.tabname = '" + this.getTemporyTable() +"' ");

			Trace.info(this, sql);
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql.toString());
			if(rs.next() && rs.getInt(1)>=1){
				executeflag=true;
			}
			this.close(rs);
			if(!executeflag){return 0;}
		}else if(GlobalConfig.ORACLE.equals(dataSource)){
			boolean executeflag=false;
			StringBuffer sql=new StringBuffer();
			sql.append("SELECT count(*) ");
			sql.append("FROM all_tables ");
			sql.append("WHERE table_name='"+ this.getTemporyTable().toUpperCase() +"' ");

			Trace.info(this, sql);
			Statement stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql.toString());
			if(rs.next() && rs.getInt(1)>=1){
				executeflag=true;
			}
			this.close(rs);
			if(!executeflag){return 0;}
		}

		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE ");
		if(GlobalConfig.MYSQL.equals(dataSource)){
			sql.append("IF EXISTS ");
		}
		sql.append(getTemporyTable());

		// On SQL Server the whole statement is replaced with a guarded drop that first looks the
		// name up in tempdb. For "##T" it reads "IF OBJECT_ID('tempdb..##T') IS NOT NULL DROP
		// TABLE ##T".
		if(GlobalConfig.SQLSERVER.equals(dataSource)){
			sql.setLength(0);
			sql.append("IF OBJECT_ID('tempdb..");
			sql.append(getTemporyTable());
			sql.append("') IS NOT NULL DROP TABLE ");
			sql.append(getTemporyTable());
		}

		Statement stmt = connection.createStatement();
		Trace.info(this,sql);
		// The finally block closes the statement whether the update succeeds or throws.
		try{
			return stmt.executeUpdate(sql.toString());
		}finally{
			stmt.close();
		}
	}


	/**
	 * @return the temporyTable
	 */
	public String getTemporyTable(){

		return temporyTable;
	}


	/**
	 * @param temporyTable the temporyTable to set
	 */
	public void setTemporyTable(String temporyTable){

		this.temporyTable = temporyTable;
	}

}
