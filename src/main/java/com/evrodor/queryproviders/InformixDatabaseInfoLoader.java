/*
 * Fills a caller's DataSet with Informix catalogue rows. It registers seven empty tables under
 * fixed names, opens one connection, runs the provider's seven queries, each into the table of the
 * same name, and disconnects. The DataSet and the connection are kept in fields shared by
 * LoadDBInformation and its two helpers, so the tables must exist before LoadInformation looks
 * them up by name. Any exception goes to the error file, and with DebugFlag.DEBUG set also to the
 * log with its stack trace; the connection is then disconnected if one exists, and nothing is
 * rethrown.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataSet;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

import java.util.Arrays;

public class InformixDatabaseInfoLoader
{
	private DataSet dataSet;
	private ConnectionInfo connInfo;
	private IQueryProvider queryProvider;
	private DBConnection connection;
	
	public InformixDatabaseInfoLoader(ConnectionInfo connectionInfo, IQueryProvider queryProvider)
	{
		connInfo = connectionInfo;
		this.queryProvider = queryProvider;
	}
	
	/**
	 * Callers learn of a failure only through the error file, since the exception is swallowed;
	 * tables added before it stay in the DataSet, empty or partly filled.
	 */
	public void LoadDBInformation(DataSet dataSet)
	{
		this.dataSet = dataSet;
		
		try
		{
			// Runs before the connection opens, so a failed connection still leaves the seven
			// empty tables in the DataSet.
			CreateDataTables();
			connection = new DBConnection(connInfo);
			connection.Connect(true);
			LoadInformation();
			connection.Disconnect(true);
		}
		catch (Exception exc)
		{
			Log.CreateErrorFile(exc.toString());
			if (DebugFlag.DEBUG) Log.WriteInfo(exc.toString());
			if (DebugFlag.DEBUG) Log.WriteInfo(Arrays.toString(exc.getStackTrace()));
			if (DebugFlag.DEBUG) Log.CloseLog();
			// On a first call the field is null when the failure came before the DBConnection was
			// built, leaving nothing to close.
			if (connection != null) connection.Disconnect(true);
		}
	}
	
	private void LoadInformation()
	{
		if (DebugFlag.DEBUG) Log.WriteInfo("Loading Informix Information...");
		// Each name given to GetTable must match one added in CreateDataTables, or the query's
		// rows have no table to go to.
		connection.ExecuteQuery(queryProvider.GetTablesQuery(), dataSet.GetTable("Tables"));
		connection.ExecuteQuery(queryProvider.GetViewsQuery(), dataSet.GetTable("Views"));
		connection.ExecuteQuery(queryProvider.GetAttributesQuery(), dataSet.GetTable("Attributes"));
		connection.ExecuteQuery(queryProvider.GetPrimaryKeysQuery(), dataSet.GetTable("PrimaryKeys"));
		connection.ExecuteQuery(queryProvider.GetForeignKeysQuery(), dataSet.GetTable("ForeignKeys"));
		connection.ExecuteQuery(queryProvider.GetIndexesQuery(), dataSet.GetTable("Indexes"));
		connection.ExecuteQuery(queryProvider.GetIndexAttributesQuery(), dataSet.GetTable("IndexColumns"));
	}
	
	private void CreateDataTables()
	{
		dataSet.AddTable(new TablesDataTable("Tables"));
		dataSet.AddTable(new ViewsDataTable("Views"));
		dataSet.AddTable(new AttributesDataTable("Attributes"));
		dataSet.AddTable(new PrimaryKeysDataTable("PrimaryKeys"));
		dataSet.AddTable(new ForeignKeysDataTable("ForeignKeys"));
		dataSet.AddTable(new IndexesDataTable("Indexes"));
		// Carries COLNO and PART1..PART16, which GetInformixAttributeOrder reads
		dataSet.AddTable(new IndexesColumnsDataTable("IndexColumns", false, true));
	}
}
