/*
 * Gathers database schema metadata (tables, views, columns, keys and indexes) over JDBC into a
 * DataSet of named tables. The constructor picks a query provider for the configured DBMS and
 * loads the JDBC driver. Callers then use Connect, GetDBInformation or the
 * ExecuteQuery/ExecuteNonQuery methods, and Disconnect. For the DBMS names "iSeries Native",
 * "MySQL" and "Informix" the work is handed to a dedicated loader object; for any other name the
 * private Load methods run provider-supplied queries in sequence. The anyError flag is shared
 * state: each JDBC operation resets it and sets it on a logged failure, and GetDBInformation reads
 * it to stop after a failing step.
 */
package com.evrodor.connection;

import com.evrodor.ConnectionInfo;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.GenericDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.queryproviders.DB2400QueryProvider;
import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.InformixDatabaseInfoLoader;
import com.evrodor.queryproviders.MySqlDatabaseInfoLoader;
import com.evrodor.queryproviders.ProviderFactory;
import com.evrodor.queryproviders.iSeriesDatabaseInfoLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

public class DBConnection {

	/**
	 * Stays null until Connect succeeds; every query method except ExecuteQuery(String) returns
	 * early while it is null.
	 */
	private Connection connection;

	/**
	 * Replaced on every GetDBInformation call; the Load methods add their tables to it, and
	 * LoadSynonymsInformation reads tables back out of it by name.
	 */
	private DataSet dataSet;

	private ConnectionInfo connInfo;

	private IQueryProvider queryProvider; 

	private iSeriesDatabaseInfoLoader iSeriesLoader;
	
	private MySqlDatabaseInfoLoader mySQLLoader;

	private InformixDatabaseInfoLoader informixLoader;

	/**
	 * Reflects only the most recent operation, because Connect, Disconnect and each query method
	 * reset it to false first and set it true only in a catch whose error is not ignored.
	 */
	private boolean anyError;
	
	/**
	 * When true, a failure is neither logged nor flagged, so anyError stays false and metadata
	 * loading continues past a failed query.
	 */
	private boolean ignoreErrors;

	// Constructor 

	public DBConnection(ConnectionInfo connInf) 
	{
		// All three loaders are built for every DBMS, though GetDBInformation uses at most one of
		// them.
		this.connInfo = connInf;
		// Create the Query Provider based on the DBMS
		this.queryProvider = ProviderFactory.GetQueryProvider(connInfo);
		// Create the iSeries Database Information Loader
		this.iSeriesLoader = new iSeriesDatabaseInfoLoader(connInfo, queryProvider);
		// Create the MySQL Database Information Loader
		this.mySQLLoader = new MySqlDatabaseInfoLoader(connInfo, queryProvider);
		// Create the Informix Database Information Loader
		this.informixLoader = new InformixDatabaseInfoLoader(connInfo, queryProvider);
		// Load the Driver 
		this.anyError = false;
		// ignoreErrors is false here and SetIgnoreErrors cannot have run yet, so a driver load
		// failure below is always logged and leaves anyError true, which makes GetDBInformation
		// return an empty DataSet.
		this.ignoreErrors = false;
		try
		{ 
			// The driver name "Custom Driver" means the driver class is used exactly as given in
			// the connection info; any other name is mapped to a class name by the provider.
			if (!connInf.GetDriver().equals("Custom Driver"))
			{
				Class.forName(queryProvider.GetDriverClass(connInf.GetDriver()));
			}
			else
			{
				Class.forName(connInf.GetDriverClass());
			}
		}
		catch (Exception e)
		{
			if (!this.ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG) Log.CloseLog();
				this.anyError = true;
			}
		}
	}
	
	/**
	 * Affects only operations run after the call; it does not clear an anyError that is already
	 * set.
	 */
	public void SetIgnoreErrors(boolean ignoreErrors) 
	{
		this.ignoreErrors = ignoreErrors;
	}

	// Methods 
	public DataSet GetDBInformation()
	{
		// A fresh DataSet named "DVGMetadata" is created on each call, so tables from an earlier
		// call are never merged in.
		this.dataSet = new DataSet("DVGMetadata");

		// An error left by the constructor or by Connect makes the method return this empty
		// DataSet without running any query.
		if (this.anyError == true) return dataSet;
		
		// Load the information for the iSeries Database
		if (this.UseISeriesLoader())
		{
			if (this.anyError == false) this.iSeriesLoader.LoadDBInformation(this.dataSet);
		}
		// Load the information for the MySQL Database
		else if (this.UseMySQLLoader())
		{
			if (this.anyError == false) this.mySQLLoader.LoadDBInformation(this.dataSet);
		}
		else if (this.UseInformixLoader())
		{
			if (this.anyError == false) this.informixLoader.LoadDBInformation(this.dataSet);
		}
		// Use the general loader
		else
		{
			// Each step runs only if the previous query left anyError false, and ExecuteQuery
			// resets the flag each time, so a failure stops the remaining steps. The failing step
			// still adds its table to the DataSet. If there is no connection, ExecuteQuery returns
			// without touching the flag, so every step runs and adds an empty table.
			if (this.anyError == false) LoadTables();
			if (this.anyError == false) LoadViews();
			if (this.anyError == false) LoadAttributes();
			if (this.anyError == false) LoadPrimaryKeys();
			if (this.anyError == false) LoadForeignKeys();
			if (this.anyError == false) LoadIndexes();
			if (this.anyError == false) LoadIndexAttributes();

			// Runs after all the other steps because LoadSynonymsInformation appends rows to the
			// Tables, Attributes, PrimaryKeys, ForeignKeys, Indexes and IndexColumns tables, which
			// must already exist.
			if (this.anyError == false && queryProvider.LoadSynonyms()) LoadSynonymsInformation();

			// Load AS400 others indexes
			if (this.anyError == false && connInfo.GetDBMS().equals("DB2 UDB for iSeries"))
			{  
				// Both calls cast the provider to DB2400QueryProvider, so for this DBMS name the
				// factory must return that type or a ClassCastException is thrown; the second call
				// runs even if the first query failed.
				LoadOtherIndexes();
				LoadOtherIndexAttributes();
			}
		}
		return dataSet;
	}
	
	private boolean UseISeriesLoader()
	{
		return connInfo.GetDBMS().equals("iSeries Native");
	}
	
	private boolean UseMySQLLoader()
	{
		return connInfo.GetDBMS().equals("MySQL");
	}
	
	private boolean UseInformixLoader()
	{
		return connInfo.GetDBMS().equals("Informix"); 
	}

	/**
	 * When internalCall is false, "iSeries Native" and "MySQL" skip opening a connection here,
	 * while "Informix" and every other DBMS connect.
	 */
	public void Connect(boolean internalCall)
	{
		// Unless called internally, do not connect if the iSeries or MySQL information will be loaded.
		if (internalCall || (!UseISeriesLoader() && !UseMySQLLoader()))
		{
			try
			{
				this.anyError = false;
				String connString = "";
				// Follows the constructor's "Custom Driver" rule: the URL is used verbatim instead
				// of a connection string built by the provider.
				if (!connInfo.GetDriver().equals("Custom Driver"))
					connString = queryProvider.GetConnectionString(connInfo); // create the connection string 
				else
					connString = connInfo.GetURL();
				// Create an object with the username/password 
				Properties connProps = new Properties();
				// User and password are set first; the provider then receives the same Properties
				// object to add its DBMS-specific entries.
				connProps.put("user", connInfo.GetUsername());
				connProps.put("password", connInfo.GetPassword());
				// Set the connection properties specific for a DBMS 
				queryProvider.SetConnectionProperties(connInfo, connProps); 
				// Open the connection 
				this.connection = DriverManager.getConnection(connString, connProps);
				if (DebugFlag.DEBUG) Log.WriteInfo("Connection Openened: " + connString);
				// Walks the chain of SQLWarnings attached to the new connection, logging each
				// until getNextWarning returns null.
				if (DebugFlag.DEBUG)
				{
					SQLWarning warning = connection.getWarnings();
					while (warning != null)
					{
						Log.WriteInfo("Warning: " + warning.getMessage());
						warning = warning.getNextWarning();
					}
				}
			}
			catch (Exception e)
			{
				if (!this.ignoreErrors)
				{
					Log.CreateErrorFile(e.toString());
					if (DebugFlag.DEBUG) Log.WriteInfo(e.toString());
					if (DebugFlag.DEBUG) Log.WriteInfo(e.getMessage());
					if (DebugFlag.DEBUG) Log.CloseLog();
					this.anyError = true;
				}
			}
		}
	}

	/**
	 * Closes the connection under the same internalCall and DBMS-name rule as Connect. The field
	 * is not reset to null after closing, so the early return only covers a connection that was
	 * never opened.
	 */
	public void Disconnect(boolean internalCall)
	{
		// Keep the error of the failed Connect in result.jdbc; a failed query still closes the connection
		if (this.connection == null) return;

		// Do not disconnect if the iSeries information was loaded
		// Do not disconnect if the MySQL information was loaded
		if (internalCall || (!UseISeriesLoader() && !UseMySQLLoader()))
		{
			try
			{
				this.anyError = false;
				connection.close();
				if (DebugFlag.DEBUG) Log.WriteInfo("Connection Closed");
				if (DebugFlag.DEBUG) Log.CloseLog();
			}
			catch (Exception e)
			{
				if (!this.ignoreErrors)
				{
					Log.CreateErrorFile(e.toString());
					if (DebugFlag.DEBUG) Log.WriteInfo(e.toString());
					if (DebugFlag.DEBUG) Log.WriteInfo(e.getMessage());
					if (DebugFlag.DEBUG) Log.CloseLog();
					this.anyError = true;
				}
			}
		}
	}

	/**
	 * Fills the table without calculating column names; see the three-argument overload.
	 */
	public void ExecuteQuery(String queryString, DataTable table)
	{
		this.ExecuteQuery(queryString, table, false);
	}

	/**
	 * The Load methods declare their tables as DataTable, so their calls resolve to this overload
	 * rather than the GenericDataTable one; calculatecolumnnames is passed straight to
	 * DataTable.FillWith.
	 */
	public void ExecuteQuery(String queryString, DataTable table, boolean calculatecolumnnames)
	{
		// Keep the error of the failed Connect in result.jdbc
		if (this.connection == null) return;
		try
		{
			// After this reset, anyError describes only this query, which is what GetDBInformation
			// checks between steps.
			this.anyError = false;
			PreparedStatement stmt = connection.prepareStatement(queryString);

			ResultSet rs = stmt.executeQuery();
			table.FillWith(rs, calculatecolumnnames);
			rs.close();
			stmt.close();
		}
		catch (Exception e)
		{
			if (!this.ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG) Log.CloseLog();
				this.anyError = true;
			}
		}
	}

	/**
	 * Unlike the other query methods, this one lets exceptions propagate and neither logs nor sets
	 * anyError. The caller owns the returned ResultSet and must close it, and a null connection
	 * raises NullPointerException here.
	 */
	public ResultSet ExecuteQuery(String queryString) throws SQLException
	{          
		PreparedStatement stmt = connection.prepareStatement(queryString);
		return stmt.executeQuery();
	}

	/**
	 * Same flow as the DataTable overload, except that GenericDataTable.FillWith takes only the
	 * ResultSet.
	 */
	public void ExecuteQuery(String queryString, GenericDataTable table)
	{
		// Keep the error of the failed Connect in result.jdbc
		if (this.connection == null) return;
		try
		{
			this.anyError = false;
			PreparedStatement stmt = connection.prepareStatement(queryString);

			ResultSet rs = stmt.executeQuery();
			table.FillWith(rs);
			rs.close();
			stmt.close();
		}
		catch (Exception e)
		{
			if (!this.ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG) Log.CloseLog();
				this.anyError = true;
			}
		}
	}

	/**
	 * Intended for statements without a result set; the boolean returned by execute is discarded.
	 */
	public void ExecuteNonQuery(String queryString)
	{
		// Keep the error of the failed Connect in result.jdbc
		if (this.connection == null) return;
		try
		{
			this.anyError = false;
			PreparedStatement stmt = connection.prepareStatement(queryString);

			stmt.execute();
			stmt.close();
		}
		catch (Exception e)
		{
			if (!this.ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG) Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG) Log.CloseLog();
				this.anyError = true;
			}
		}
	}

	private void LoadTables()
	{
		DataTable tables = new TablesDataTable("Tables");
		// If there is support for synonyms add the corresponding columns.
		if (this.queryProvider.LoadSynonyms())
		{
			// These two columns let LoadSynonymsInformation read the schema and name that each
			// table references.
			tables.AddColumn("REFTBLNAME");
			tables.AddColumn("REFTBLSCHEMA");
		}
		String queryString = queryProvider.GetTablesQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Tables...");
		this.ExecuteQuery(queryString, tables);
		dataSet.AddTable(tables);
	}

	private void LoadViews()
	{
		DataTable views = new ViewsDataTable("Views");
		String queryString = queryProvider.GetViewsQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Views...");
		this.ExecuteQuery(queryString, views);
		dataSet.AddTable(views);
	}

	private void LoadAttributes()
	{
		DataTable attributes;
		attributes = new AttributesDataTable("Attributes");
		// The extra columns depend on the DBMS name. For "SQL Server" three of these blocks apply,
		// adding ATTAUTONUM, ATTPREC, ATTSCALE and ATTPOS, while "Oracle" gets only ATTPREC and
		// ATTSCALE.
		if (connInfo.GetDBMS().equals("SQL Server") ||
				connInfo.GetDBMS().equals("MySQL") ||
				connInfo.GetDBMS().equals("DB2 Universal Database"))
		{
			attributes.AddColumn("ATTAUTONUM");
		}

		if (connInfo.GetDBMS().equals("DB2 UDB for iSeries"))
		{
			attributes.AddColumn("ATTDECIMALS");
			attributes.AddColumn("ATTCOLHDG");
			attributes.AddColumn("ATTCOLTXT");
		}

		if (connInfo.GetDBMS().equals("Oracle") || connInfo.GetDBMS().equals("SQL Server"))
		{
			attributes.AddColumn("ATTPREC");
			attributes.AddColumn("ATTSCALE");
		}

		if (connInfo.GetDBMS().equals("SQL Server"))
		{
			attributes.AddColumn("ATTPOS");
		}

		String queryString = queryProvider.GetAttributesQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Attributes...");
		this.ExecuteQuery(queryString, attributes);
		dataSet.AddTable(attributes);
	}

	private void LoadPrimaryKeys()
	{
		DataTable primaryKeys = new PrimaryKeysDataTable("PrimaryKeys"); 
		String queryString = queryProvider.GetPrimaryKeysQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading PrimaryKeys...");
		this.ExecuteQuery(queryString, primaryKeys); 
		dataSet.AddTable(primaryKeys);
	}

	private void LoadForeignKeys()
	{
		DataTable foreignKeys = new ForeignKeysDataTable("ForeignKeys"); 
		String queryString = queryProvider.GetForeignKeysQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading ForeignKeys...");
		this.ExecuteQuery(queryString, foreignKeys); 
		dataSet.AddTable(foreignKeys);
	}

	private void LoadIndexes() 
	{
		DataTable indexes = new IndexesDataTable("Indexes"); 
		String queryString = queryProvider.GetIndexesQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Indexes...");
		this.ExecuteQuery(queryString, indexes); 
		dataSet.AddTable(indexes);
	}

	private void LoadIndexAttributes()
	{
		DataTable indexAttributes = new IndexesColumnsDataTable("IndexColumns"); 
		String queryString = queryProvider.GetIndexAttributesQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Indexes Attributes...");
		this.ExecuteQuery(queryString, indexAttributes); 
		dataSet.AddTable(indexAttributes);
	}

	private void LoadOtherIndexes()
	{
		// Separate table names keep these rows apart from the Indexes and IndexColumns tables in
		// the DataSet.
		DataTable otherIndexes = new IndexesDataTable("OtherAS400Indexes", true);
		String queryString = ((DB2400QueryProvider)this.queryProvider).GetOtherIndexesQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading AS400 Indexes...");
		this.ExecuteQuery(queryString, otherIndexes);
		dataSet.AddTable(otherIndexes);
	}

	private void LoadOtherIndexAttributes()
	{
		DataTable otherIndexAttributes = new IndexesColumnsDataTable("OtherAS400IndexColumns", true);
		String queryString = ((DB2400QueryProvider)this.queryProvider).GetOtherIndexAttributesQuery();
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading AS400 Indexes Attributes...");
		this.ExecuteQuery(queryString, otherIndexAttributes);
		dataSet.AddTable(otherIndexAttributes);
	}

	/**
	 * Reads the REFTBLSCHEMA and REFTBLNAME columns, which exist because LoadTables adds them
	 * whenever LoadSynonyms() is true, the same condition under which this method runs.
	 */
	private void LoadSynonymsInformation()
	{
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Synonyms...");
		// Enumerate the tables
		DataTable tbls = dataSet.GetTable("Tables");
		// The rows appended below go into other tables, so the Tables collection is not modified
		// while it is being enumerated.
		Enumeration iEnum = tbls.GetRows().elements();  
		while (iEnum.hasMoreElements())
		{
			DataRow row = (DataRow)iEnum.nextElement();
			// Values are trimmed before IsSynonym compares them, so leading or trailing whitespace
			// in stored names does not affect the test.
			String schemaName = row.GetColumn("TBLSCHEMA").trim();
			String refSchemaName = row.GetColumn("REFTBLSCHEMA").trim();
			String tableName = row.GetColumn("TBLNAME").trim();
			String refTableName = row.GetColumn("REFTBLNAME").trim();
			// If the table is a synonym, load the information of the table it references
			if (queryProvider.IsSynonym(schemaName, refSchemaName, tableName, refTableName))
			{
				// Attributes
				DataTable auxTbl = new AttributesDataTable("Attributes");
				// Unlike LoadAttributes, these two columns are added regardless of the DBMS.
				auxTbl.AddColumn("ATTPREC");
				auxTbl.AddColumn("ATTSCALE");
				// These queries ignore anyError, so a failure does not stop the loop; every
				// synonym still gets its five queries, and the flag ends up reflecting only the
				// last one.
				this.ExecuteQuery(queryProvider.GetAttributesQuery(refSchemaName, refTableName), auxTbl);
				// Rows are appended to the row collection of the existing Attributes table, so the
				// referenced table's columns appear among the regular rows.
				dataSet.GetTable("Attributes").GetRows().addAll(auxTbl.GetRows());
				// PrimaryKeys
				auxTbl = new PrimaryKeysDataTable("PrimaryKeys");              
				this.ExecuteQuery(queryProvider.GetPrimaryKeysQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("PrimaryKeys").GetRows().addAll(auxTbl.GetRows());
				// ForeignKeys
				auxTbl = new ForeignKeysDataTable("ForeignKeys");
				this.ExecuteQuery(queryProvider.GetForeignKeysQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("ForeignKeys").GetRows().addAll(auxTbl.GetRows());
				// Indexes
				auxTbl = new IndexesDataTable("Indexes");
				this.ExecuteQuery(queryProvider.GetIndexesQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("Indexes").GetRows().addAll(auxTbl.GetRows());
				// IndexColumns
				auxTbl = new IndexesColumnsDataTable("IndexColumns");
				this.ExecuteQuery(queryProvider.GetIndexAttributesQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("IndexColumns").GetRows().addAll(auxTbl.GetRows());
			}
		}
	}
}
