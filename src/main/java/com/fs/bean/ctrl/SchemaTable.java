package com.fs.bean.ctrl;

import com.fs.bean.gener.BeanField;
import com.fs.bean.gener.BeanFieldInterface;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Schema Table Object for Creating or Updating Database Schema
 * SchemaTable can be a utility for Database Administration
 */
public class SchemaTable extends BeanData
{
	/**
	 * Default Constructor
	 */
	public SchemaTable()
	{
		super();
	}

	/**
	 * Constructor with RelatableInterface
	 * @param relation RelatableInterface
	 */
	public SchemaTable(RelatableInterface relation)
	{
		super();
		this.setRelatable(relation);
	}

	/**
	 * Constructor
	 * @param relation RelatableInterface
	 * @param table String as Table Name
	 */
	public SchemaTable(RelatableInterface relation, String table)
	{
		super();
		this.setTable(table);
		this.setRelatable(relation);
	}

	/**
	 * Constructor with Table Name
	 * @param table String as Table Name
	 */
	public SchemaTable(String table)
	{
		super();
		this.setTable(table);
	}

	/**
	 * This is for testing
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		/** Create Schema Table */
		try
		{
			// Without arguments only the usage text is printed.
			if (args.length > 0)
			{
				String      db_source = null;
				String      action    = "create";
				SchemaTable bean_data = new SchemaTable();

				// Each flag takes the next argument as its value when one exists. The loop does
				// not skip that value, so it is also checked as a flag.
				for (int i = 0, nSize = args.length; i < nSize; i++)
				{
					if (args[i].equalsIgnoreCase("-ms"))
					{
						if (args.length > i + 1)
							db_source = args[i + 1];
					}
					else if (args[i].equalsIgnoreCase("-action"))
					{
						if (args.length > i + 1)
							action = args[i + 1];
					}
					else if (args[i].equalsIgnoreCase("-t"))
					{
						if (args.length > i + 1)
							bean_data.setTable(args[i + 1]);
					}
				}

				/** Add the characteristics of the bean data */
				bean_data.addSchema("F1", Types.BIGINT, 10);
				bean_data.addSchema("F2", Types.CHAR, 20);
				bean_data.addSchema("F3", Types.DATE);
				bean_data.addSchema("F4", Types.DECIMAL, 20, 6);
				bean_data.addSchema("F5", Types.DOUBLE, 11);
				bean_data.addSchema("F6", Types.FLOAT, 11);
				bean_data.addSchema("F7", Types.CLOB);
				bean_data.addSchema("F8", Types.BLOB);
				bean_data.addSchema("F9", Types.INTEGER, 11);
				bean_data.addSchema("F10", Types.NUMERIC, 16, 2);
				bean_data.addSchema("F11", Types.REAL, 15);
				bean_data.addSchema("F12", Types.SMALLINT, 11);
				bean_data.addSchema("F13", Types.TIME);
				bean_data.addSchema("F14", Types.TIMESTAMP);
				bean_data.addSchema("F15", Types.TINYINT, 11);
				bean_data.addSchema("F16", Types.VARCHAR, 50);
				bean_data.addSchema("F17", Types.LONGVARCHAR, 250);

				// db_source stays null when -ms is absent.
				Connection conn = BeanData.getNewConnection(db_source);

				// If no connection is returned, the program ends without any output.
				if (conn != null)
				{
					// Any action other than "drop", including a mistyped one, creates the table.
					if ("drop".equalsIgnoreCase(action))
					{
						bean_data.drop(conn);
					}
					else
					{
						bean_data.create(conn);
					}
				}
			}
			else
			{
				System.out.println("USAGE : " + SchemaTable.class);
				System.out.println("\t-ms\tprivate db section");
				System.out.println("\t-t \ttable name");
				System.out.println("\t-action create/drop table");
			}
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace(System.err);
			// For SQL errors the vendor error code is printed after the stack trace.
			if (throwable instanceof SQLException)
				System.err.println("ERROR CODE : " + ((SQLException)throwable).getErrorCode());
		}
	}

	/**
	 * Create Schema Definition
	 * @param connection Connection to database server
	 * @param db_source String of Datasource
	 * @return String of Schema Definition
	 * @throws Exception
	 */
	private String createDefaultSchema(Connection connection, String db_source) throws Exception
	{
		return this.createSchemaDefinitions(connection, db_source).toString();
	}

	/**
	 * Create Schema Definition
	 * @param connection Connection to database server
	 * @param db_source String of Data source
	 * @return StringBuffer of Schema Definition
	 * @throws Exception
	 */
	protected StringBuffer createSchemaDefinitions(Connection connection, String db_source) throws Exception
	{
		StringBuffer buffer  = new StringBuffer();
		boolean      started = false;

		// Must run before the column loop. It opens the statement with the table name and the
		// opening parenthesis that endSchemaDefinitions closes.
		this.startSchemaDefinitions(connection, db_source, buffer);

		// Columns are read by 1-based position, so index 0 fetches column 1. Empty positions are
		// skipped.
		for (int index = 0, nSize = meta.getColumnCount(); index < nSize; index++)
		{
			BeanFieldInterface bfield = meta.getColumn(index + 1);

			if (bfield == null)
				continue;

			// The started flag puts a comma only between emitted columns, so a skipped null column
			// leaves no leading or doubled comma.
			if (started == true)
				buffer.append(",")
					  .append("\n");

			started = true;

			buffer.append("\t");
			// Only the name and data type are written. The nullable, default value and key flags
			// that addSchema stores are not emitted into the statement.
			buffer.append(bfield.getName()).append(" ");
			// Each column ends with a space. With CHAR 20 and VARCHAR 50 on MySQL, table T yields
			// "CREATE TABLE T (\n\tF2 CHAR(20) ,\n\tF16 VARCHAR(50) )". An unmapped type gives an
			// empty string, which leaves the column with no type.
			buffer.append(this.parseDataType(bfield, db_source)).append(" ");
		}

		// Must run after the loop so the closing parenthesis follows the last column.
		this.endSchemaDefinitions(connection, db_source, buffer);

		return buffer;
	}

	/**
	 * Create Schema Definition for IBM DB2
	 * @param connection Connection to database server
	 * @return String of Schema definition
	 * @throws Exception
	 */
	protected String createSchemaForDB2(Connection connection) throws Exception
	{
		return this.createSchemaDefinitions(connection, GlobalConfig.DB2).toString();
	}

	/**
	 * Create Schema Definition for Informix
	 * @param connection Connection to database server
	 * @return String of Schema definition
	 * @throws Exception
	 */
	protected String createSchemaForInformix(Connection connection) throws Exception
	{
		return this.createSchemaDefinitions(connection, GlobalConfig.INFORMIX).toString();
	}

	/**
	 * Create Schema Definition for MySQL
	 * @param connection Connection to database server
	 * @return String of Schema definition
	 * @throws Exception
	 */
	protected String createSchemaForMySQL(Connection connection) throws Exception
	{
		return this.createSchemaDefinitions(connection, GlobalConfig.MYSQL).toString();
	}

	/**
	 * Create Schema Definition for Oracle
	 * @param connection Connection to database server
	 * @return String of Schema definition
	 * @throws Exception
	 */
	protected String createSchemaForOracle(Connection connection) throws Exception
	{
		return this.createSchemaDefinitions(connection, GlobalConfig.ORACLE).toString();
	}

	/**
	 * Create Schema Definition for Microsoft SQL Server
	 * @param connection Connection to database server
	 * @return String of Schema definition
	 * @throws Exception
	 */
	protected String createSchemaForSQLServer(Connection connection) throws Exception
	{
		return this.createSchemaDefinitions(connection, GlobalConfig.SQLSERVER).toString();
	}

	/**
	 * Create Schema Language
	 * @param connection Connection to database server
	 * @param db_source String of data source
	 * @return String of Schema definitions
	 * @throws Exception
	 */
	protected String createSchemaLanguage(Connection connection, String db_source) throws Exception
	{
		// The constants are compared with equals on the constant side, so a null data source falls
		// through to createTableSchema instead of throwing.
		if (GlobalConfig.DB2.equals(db_source))
		{
			return this.createSchemaForDB2(connection);
		}
		else if (GlobalConfig.INFORMIX.equals(db_source))
		{
			return this.createSchemaForInformix(connection);
		}
		else if (GlobalConfig.MYSQL.equals(db_source))
		{
			return this.createSchemaForMySQL(connection);
		}
		else if (GlobalConfig.SQLSERVER.equals(db_source))
		{
			return this.createSchemaForSQLServer(connection);
		}
		else if (GlobalConfig.ORACLE.equals(db_source))
		{
			return this.createSchemaForOracle(connection);
		}

		// Any data source not listed above, including null, gets the generic mapping through
		// parsingDataType.
		return this.createTableSchema(connection, db_source);
	}

	/**
	 * Create Table Schema in standard
	 * @param connection Connection to database server
	 * @param db_source String of data source
	 * @return String of Schema definitions
	 * @throws Exception
	 */
	protected String createTableSchema(Connection connection, String db_source) throws Exception
	{
		return this.createDefaultSchema(connection, db_source);
	}


	/**
	 * End Schema Definitions
	 * @param connection Connection
	 * @param db_source String
	 * @param buffer StringBuffer
	 */
	protected void endSchemaDefinitions(Connection connection, String db_source, StringBuffer buffer) throws Exception
	{
		// A null buffer is ignored, matching startSchemaDefinitions.
		if (buffer == null)
		{
			return;
		}

		buffer.append(")");
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type in Database
	 * @param bfield BeanFieldInterface
	 * @param db_source String
	 * @return String as DataType
	 */
	protected String parseDataType(BeanFieldInterface bfield, String db_source)
	{
		// This dispatch alone decides the type mapping. Every branch of createSchemaLanguage ends
		// in createSchemaDefinitions with the same data source, which reaches this method.
		if (GlobalConfig.DB2.equals(db_source))
		{
			return this.parseDB2DataType(bfield);
		}
		else if (GlobalConfig.INFORMIX.equals(db_source))
		{
			return this.parseInformixDataType(bfield);
		}
		else if (GlobalConfig.MYSQL.equals(db_source))
		{
			return this.parseMySQLDataType(bfield);
		}
		else if (GlobalConfig.SQLSERVER.equals(db_source))
		{
			return this.parseSQLServerDataType(bfield);
		}
		else if (GlobalConfig.ORACLE.equals(db_source))
		{
			return this.parseOracleDataType(bfield);
		}

		// Unlisted or null data sources use the generic mapping.
		return this.parsingDataType(bfield, db_source);
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type for IBM DB2
	 * @param bfield BeanFieldInterface
	 * @return String as DataType
	 */
	protected String parseDB2DataType(BeanFieldInterface bfield)
	{
		// A null field or an unlisted type returns an empty string, so the column gets no type in
		// the statement.
		if (bfield != null)
		{
			switch(bfield.getType())
			{
				case Types.BIT : return "BIT";
				// Precision is ignored for DB2 integer types, and TINYINT and BIGINT both become
				// INTEGER.
				case Types.TINYINT : return "INTEGER";
				case Types.SMALLINT : return "SMALLINT";
				case Types.INTEGER : return "INTEGER";
				case Types.BIGINT : return "INTEGER";
				case Types.FLOAT : return "FLOAT";
				case Types.REAL : return "FLOAT";
				case Types.DOUBLE : return "DOUBLE";
				// Precision and scale are written as given, so F4 (20, 6) becomes "DECIMAL(20,6)".
				case Types.NUMERIC : return "NUMERIC(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.DECIMAL : return "DECIMAL(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.CHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.VARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGVARCHAR : return "LONG VARCHAR";
				case Types.DATE : return "DATE";
				case Types.TIME : return "TIME";
				case Types.TIMESTAMP : return "TIMESTAMP";
				case Types.VARBINARY : return "TEXT";
				case Types.NCHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.NVARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGNVARCHAR : return "TEXT";
				case Types.NCLOB : return "CLOB";
				case Types.BLOB : return "BLOB";
				case Types.CLOB : return "CLOB";
				case Types.SQLXML : return "CLOB";
			}
		}
		return "";
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type for Informix
	 * @param bfield BeanFieldInterface
	 * @return String as DataType
	 */
	protected String parseInformixDataType(BeanFieldInterface bfield)
	{
		if (bfield != null)
		{
			switch(bfield.getType())
			{
				case Types.BIT : return "BIT";
				case Types.TINYINT : return "INTEGER";
				case Types.SMALLINT : return "SMALLINT";
				case Types.INTEGER : return "INTEGER";
				case Types.BIGINT : return "BIGINT";
				case Types.FLOAT : return "FLOAT";
				case Types.REAL : return "FLOAT";
				case Types.DOUBLE : return "FLOAT";
				// NUMERIC and DECIMAL both map to MONEY with precision and scale, so F10 (16, 2)
				// becomes "MONEY(16,2)".
				case Types.NUMERIC : return "MONEY(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.DECIMAL : return "MONEY(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.CHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.VARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGVARCHAR : return "TEXT";
				case Types.DATE : return "DATE";
				// TIME keeps hour to second only, while TIMESTAMP keeps year to second.
				case Types.TIME : return "DATETIME HOUR TO SECOND";
				case Types.TIMESTAMP : return "DATETIME YEAR TO SECOND";
				case Types.VARBINARY : return "TEXT";
				case Types.NCHAR : return "NCHAR(" + bfield.getPrecision() + ")";
				case Types.NVARCHAR : return "NVARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGNVARCHAR : return "TEXT";
				case Types.NCLOB : return "CLOB";
				case Types.BLOB : return "BLOB";
				case Types.CLOB : return "CLOB";
				case Types.SQLXML : return "CLOB";
			}
		}
		return "";
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type for MySQL
	 * @param bfield BeanFieldInterface
	 * @return String as DataType
	 */
	protected String parseMySQLDataType(BeanFieldInterface bfield)
	{
		if (bfield != null)
		{
			switch(bfield.getType())
			{
				case Types.BIT : return "BIT";
				// Integer types carry the precision as a width, so F1 BIGINT with precision 10
				// becomes "BIGINT(10)".
				case Types.TINYINT : return "TINYINT(" + bfield.getPrecision() + ")";
				case Types.SMALLINT : return "SMALLINT(" + bfield.getPrecision() + ")";
				case Types.INTEGER : return "INT(" + bfield.getPrecision() + ")";
				case Types.BIGINT : return "BIGINT(" + bfield.getPrecision() + ")";
				case Types.FLOAT : return "FLOAT";
				case Types.REAL : return "FLOAT";
				case Types.DOUBLE : return "DOUBLE";
				case Types.NUMERIC : return "DECIMAL(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.DECIMAL : return "DECIMAL(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.CHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.VARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGVARCHAR : return "TEXT";
				case Types.DATE : return "DATE";
				case Types.TIME : return "TIME";
				case Types.TIMESTAMP : return "DATETIME";
				case Types.VARBINARY : return "TEXT";
				case Types.NCHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.NVARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGNVARCHAR : return "TEXT";
				case Types.NCLOB : return "TEXT";
				case Types.BLOB : return "BLOB";
				case Types.CLOB : return "TEXT";
				case Types.SQLXML : return "TEXT";
			}
		}
		return "";
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type for ORACLE
	 * @param bfield BeanFieldInterface
	 * @return String as DataType
	 */
	protected String parseOracleDataType(BeanFieldInterface bfield)
	{
		if (bfield != null)
		{
			switch(bfield.getType())
			{
				// BIT has no Oracle mapping here and yields an empty type.
				case Types.BIT : return "";
				// All integer types become NUMBER with the field's precision, so F9 with 11
				// becomes "NUMBER(11)".
				case Types.TINYINT : return "NUMBER(" + bfield.getPrecision() + ")";
				case Types.SMALLINT : return "NUMBER(" + bfield.getPrecision() + ")";
				case Types.INTEGER : return "NUMBER(" + bfield.getPrecision() + ")";
				case Types.BIGINT : return "NUMBER(" + bfield.getPrecision() + ")";
				case Types.FLOAT : return "FLOAT";
				case Types.REAL : return "FLOAT";
				case Types.DOUBLE : return "FLOAT";
				case Types.NUMERIC : return "NUMBER(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.DECIMAL : return "NUMBER(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				// CHAR and VARCHAR both become VARCHAR2 with the precision.
				case Types.CHAR : return "VARCHAR2(" + bfield.getPrecision() + ")";
				case Types.VARCHAR : return "VARCHAR2(" + bfield.getPrecision() + ")";
				case Types.LONGVARCHAR : return "CLOB";
				case Types.DATE : return "DATE";
				// TIME is stored as TIMESTAMP.
				case Types.TIME : return "TIMESTAMP";
				case Types.TIMESTAMP : return "TIMESTAMP";
				case Types.VARBINARY : return "CLOB";
				case Types.NCHAR : return "NCHAR(" + bfield.getPrecision() + ")";
				case Types.NVARCHAR : return "NVARCHAR2(" + bfield.getPrecision() + ")";
				case Types.LONGNVARCHAR : return "BLOB";
				case Types.NCLOB : return "NCLOB";
				case Types.BLOB : return "BLOB";
				case Types.CLOB : return "CLOB";
				case Types.SQLXML : return "CLOB";
			}
		}
		return "";
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type for Microsoft SQL Server
	 * @param bfield BeanFieldInterface
	 * @return String as DataType
	 */
	protected String parseSQLServerDataType(BeanFieldInterface bfield)
	{
		if (bfield != null)
		{
			switch(bfield.getType())
			{
				case Types.BIT : return "BIT";
				// Integer types take no precision for SQL Server.
				case Types.TINYINT : return "TINYINT";
				case Types.SMALLINT : return "SMALLINT";
				case Types.INTEGER : return "INT";
				case Types.BIGINT : return "BIGINT";
				case Types.FLOAT : return "FLOAT";
				case Types.REAL : return "FLOAT";
				case Types.DOUBLE : return "FLOAT";
				case Types.NUMERIC : return "NUMERIC(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.DECIMAL : return "DECIMAL(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.CHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.VARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGVARCHAR : return "TEXT";
				case Types.DATE : return "DATE";
				case Types.TIME : return "TIME";
				case Types.TIMESTAMP : return "DATETIME";
				case Types.VARBINARY : return "TEXT";
				case Types.NCHAR : return "NCHAR(" + bfield.getPrecision() + ")";
				case Types.NVARCHAR : return "NVARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGNVARCHAR : return "TEXT";
				// Large object types use the MAX-length variants.
				case Types.NCLOB : return "NVARCHAR(MAX)";
				case Types.BLOB : return "VARBINARY(MAX)";
				case Types.CLOB : return "VARCHAR(MAX)";
				case Types.SQLXML : return "XML";
			}
		}
		return "";
	}

	/**
	 * Get the '<code>String</code>' Data of Data Type for generic Database
	 * @param bfield BeanFieldInterface
	 * @param db_source String
	 * @return String as DataType
	 */
	protected String parsingDataType(BeanFieldInterface bfield, String db_source)
	{
		if (bfield != null)
		{
			switch(bfield.getType())
			{
				// BIT yields an empty type in the generic mapping.
				case Types.BIT : return "";
				// Every integer type becomes INT with the precision, so F12 SMALLINT 11 gives
				// "INT(11)".
				case Types.TINYINT : return "INT(" + bfield.getPrecision() + ")";
				case Types.SMALLINT : return "INT(" + bfield.getPrecision() + ")";
				case Types.INTEGER : return "INT(" + bfield.getPrecision() + ")";
				case Types.BIGINT : return "INT(" + bfield.getPrecision() + ")";
				case Types.FLOAT : return "FLOAT";
				case Types.REAL : return "FLOAT";
				case Types.DOUBLE : return "FLOAT";
				case Types.NUMERIC : return "DECIMAL(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.DECIMAL : return "DECIMAL(" + bfield.getPrecision() + "," + bfield.getScale() + ")";
				case Types.CHAR : return "CHAR(" + bfield.getPrecision() + ")";
				case Types.VARCHAR : return "VARCHAR(" + bfield.getPrecision() + ")";
				case Types.LONGVARCHAR : return "CLOB";
				case Types.DATE : return "DATE";
				case Types.TIME : return "TIME";
				case Types.TIMESTAMP : return "TIMESTAMP";
				case Types.VARBINARY : return "CLOB";
				case Types.NCHAR : return "NCHAR(" + bfield.getPrecision() + ")";
				case Types.NVARCHAR : return "NVARCHAR2(" + bfield.getPrecision() + ")";
				case Types.LONGNVARCHAR : return "BLOB";
				case Types.NCLOB : return "NCLOB";
				case Types.BLOB : return "BLOB";
				case Types.CLOB : return "CLOB";
				case Types.SQLXML : return "CLOB";
			}
		}
		return "";
	}

	/**
	 * Start Schema Definitions
	 * @param connection Connection
	 * @param db_source String
	 * @param buffer StringBuffer
	 */
	protected void startSchemaDefinitions(Connection connection, String db_source, StringBuffer buffer) throws Exception
	{
		// A null buffer is ignored rather than failing.
		if (buffer == null)
		{
			return;
		}

		buffer.append("CREATE TABLE ");
		buffer.append(this.getTableName());
		buffer.append(" (\n");
	}

	/**
	 * Add a schema declaration of Bean Data
	 * @param schema String of schema name
	 * @param type integer of java.sql.Types
	 * @param precision integer of precision
	 */
	public void addSchema(String schema, int type, int precision)
	{
		// Defaults are scale 0, nullable, no default value and not a key field.
		this.addSchema(schema, type, precision, 0, true, null, false);
	}

	/**
	 * Add a schema declaration of Bean Data
	 * @param schema String of schema name
	 * @param type integer of java.sql.Types
	 * @param precision integer of precision
	 * @param scale integer of scale
	 */
	public void addSchema(String schema, int type, int precision, int scale)
	{
		this.addSchema(schema, type, precision, scale, true, null, false);
	}

	/**
	 * Add a schema declaration of Bean Data
	 * @param schema String of schema name
	 * @param type integer of java.sql.Types
	 * @param precision integer of precision
	 * @param scale integer of scale
	 * @param nullable boolean
	 */
	public void addSchema(String schema, int type, int precision, int scale, boolean nullable)
	{
		this.addSchema(schema, type, precision, scale, nullable, null, false);
	}

	/**
	 * Add a schema declaration of Bean Data
	 * @param schema String of schema name
	 * @param type integer of java.sql.Types
	 * @param precision integer of precision
	 * @param scale integer of scale
	 * @param nullable boolean
	 * @param default_value String
	 */
	public void addSchema(String schema, int type, int precision, int scale, boolean nullable, String default_value)
	{
		this.addSchema(schema, type, precision, scale, nullable, default_value, false);
	}

	/**
	 * Add a schema declaration of Bean Data
	 * @param schema String of schema name
	 * @param type integer of java.sql.Types
	 * @param precision integer of precision
	 * @param scale integer of scale
	 * @param nullable boolean
	 * @param default_value String
	 * @param key_field boolean
	 */
	public void addSchema(String schema, int type, int precision, int scale, boolean nullable, String default_value, boolean key_field)
	{
		// Each call adds one field to meta, and createSchemaDefinitions later reads the fields
		// back by position.
		BeanField bfield = new BeanField(schema);

		bfield.setType(type);
		bfield.setPrecision(precision);
		bfield.setScale(scale);
		bfield.setNullable(nullable);
		bfield.setKeyField(key_field);
		bfield.setDefaultValue(default_value);

		meta.addField(bfield);
	}

	/**
	 * Create Schema
	 * @param connection Connection
	 * @return String as Table Name
	 */
	public String create(Connection connection) throws Exception
	{
		// Exceptions from execute propagate, so the table name is returned only after the
		// statement ran.
		this.execute(connection);
		return this.getTableName();
	}

	/**
	 * Drop Table
	 * @param connection Connection to database server
	 * @return integer of number of records updated
	 * @throws Exception
	 */
	public int drop(Connection connection) throws Exception
	{
		// Null, empty or whitespace-only names are rejected before any SQL is sent.
		if (this.getTableName() == null || this.getTableName().trim().length() <= 0)
		{
			throw new Exception("Table name is not specified");
		}

		String    query = "DROP TABLE " + this.getTableName();
		Statement stmt  = connection.createStatement();

		Trace.info(this, query);
		// The result is the driver's update count for the DROP statement.
		try
		{
			return stmt.executeUpdate(query);
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Execute Statement
	 * @param connection Connection
	 * @return integer of update records
	 * @throws Exception
	 */
	@Override
	public int execute(Connection connection) throws Exception
	{
		// The name is checked before the query is built, so no SQL is generated for a missing
		// name.
		if (this.getTableName() == null || this.getTableName().trim().length() <= 0)
		{
			throw new Exception("Table name is not specified");
		}

		// The data source is taken from the connection, so the type mapping follows the database
		// actually connected to.
		String query = this.createSchemaLanguage(connection, GlobalConfig.getDataSource(connection));

		// A null query sends nothing and returns 0.
		if (query != null)
		{
			Statement stmt = connection.createStatement();
			Trace.info(this, query);

			try
			{
				return stmt.executeUpdate(query);
			}
			finally
			{
				stmt.close();
			}
		}

		return 0;
	}

	/**
	 * Set Table Name
	 * @param table String
	 */
	@Override
	public void setTable(String table)
	{
		// Only delegates to BeanData.
		super.setTable(table);
	}
}
