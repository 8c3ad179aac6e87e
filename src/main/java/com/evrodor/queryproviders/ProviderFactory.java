/*
 * Maps the DBMS name in a connection description to a query provider, creating a fresh instance on
 * each call.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

public class ProviderFactory
{
	// Returns the query provider for the DBMS of the connection, or null for an unknown DBMS
	public static IQueryProvider GetQueryProvider(ConnectionInfo connInfo)
	{
		String dbms = connInfo.GetDBMS();
		
		// equals is called on GetDBMS(), so a null DBMS name throws NullPointerException; DB2400
		// and DB2400NATIVE both get DB2400QueryProvider.
		if (dbms.equals(ConnectionInfo.SQLSERVER))
			return new SqlServerQueryProvider();
		else if (dbms.equals(ConnectionInfo.ORACLE))
			return new OracleQueryProvider();
		else if (dbms.equals(ConnectionInfo.DB2))
			return new DB2QueryProvider();
		else if (dbms.equals(ConnectionInfo.DB2400) || dbms.equals(ConnectionInfo.DB2400NATIVE))
			return new DB2400QueryProvider();
		else if (dbms.equals(ConnectionInfo.INFORMIX))
			return new InformixQueryProvider();
		else if (dbms.equals(ConnectionInfo.POSTGRESQL))
			return new PostgreSqlQueryProvider();
		else if (dbms.equals(ConnectionInfo.MYSQL))
			return new MySqlQueryProvider();
		else
			return null;
	}
}
