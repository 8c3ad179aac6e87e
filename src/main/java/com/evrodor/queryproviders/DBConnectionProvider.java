/*
 * Hands out a new DBConnection built from the given connection description on every call.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;

public class DBConnectionProvider
{
	public DBConnection GetConnection(ConnectionInfo connInfo)
	{
		return new DBConnection(connInfo);
	}
}
