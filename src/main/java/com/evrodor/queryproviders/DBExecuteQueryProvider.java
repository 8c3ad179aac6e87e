/*
 * Command-line entry that connects with settings parsed from its arguments, runs one query and
 * writes the result table as UTF-8 XML to a fixed file. On any failure it writes the exception
 * text and the query to the error file and disconnects. Debug logging, switched on from the
 * config, is opened at the start and closed at the end.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.MetadataWriter;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataTable;
import com.evrodor.database.EmptyDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.xml.XmlWriter;

public class DBExecuteQueryProvider 
{
	private static String queryresultfile = "executequeryresultbyjdbc.xml";

	public static void main(String[] args) 
	{
		DebugFlag.DEBUG = MetadataWriter.ReadDebugInfoFromConfig();
		if (DebugFlag.DEBUG)
		{
			Log.StartLog();
		}
		
		ConnectionInfo connInf = new ConnectionInfo(args);
		DBConnection conn = null;
		
		try
		{
			conn = new DBConnectionProvider().GetConnection(connInf);
			conn.Connect(true);
			
			// With a null or empty query it still connects and disconnects, and no XML file is
			// written.
			if (connInf.GetQuery() != null && !connInf.GetQuery().equals(""))
			{			
				DataTable table = new EmptyDataTable("QueryResult");
	
				conn.ExecuteQuery(connInf.GetQuery(), table, true);
				XmlWriter xmlwriter = new XmlWriter(queryresultfile, "utf-8");
				xmlwriter.WriteStartDocument();
				table.ToXml(xmlwriter, true);
				xmlwriter.Close();
			}
			
			conn.Disconnect(true);
		}
		catch (Throwable exc)
		{
			// Catching Throwable also covers errors; the fixed prefix, the exception text and the
			// query are joined with no separator.
			Log.CreateErrorFile("ojoj" + exc.toString() + connInf.GetQuery());
			
			if (DebugFlag.DEBUG)
			{
				Log.WriteInfo(exc.getMessage());
			}
			
			// conn is still null when creating the connection failed, and then there is nothing to
			// disconnect.
			if (conn != null)
			{
				conn.Disconnect(true);
			}
		}		
		
		if (DebugFlag.DEBUG)
		{
			Log.CloseLog();
		}
	}
}
