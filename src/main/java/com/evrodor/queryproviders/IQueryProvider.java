/*
 * Declares what a DBMS-specific provider supplies: a JDBC URL and driver class for a connection
 * description, extra connection properties, checks on object names and column types, synonym
 * handling, and the SQL text that reads tables, views, columns, primary and foreign keys, indexes
 * and index columns, with overloads that also take a schema and a table.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public interface IQueryProvider
{
	public String GetConnectionString(ConnectionInfo connInfo);

	public String GetDriverClass(String driverName);

	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props);

	public boolean IsExceptionName(String objectName);

	public boolean IsEnumType(String dbType);

	public boolean LoadSynonyms();

	public boolean IsSynonym(String schemaName, String refSchemaName, String tableName, String refTableName);

	public String GetTablesQuery();

	public String GetViewsQuery();

	public String GetAttributesQuery();

	public String GetPrimaryKeysQuery();

	public String GetForeignKeysQuery();

	public String GetIndexesQuery();

	public String GetIndexAttributesQuery();

	public String GetAttributesQuery(String schema, String table);

	public String GetPrimaryKeysQuery(String schema, String table);

	public String GetForeignKeysQuery(String schema, String table);

	public String GetIndexesQuery(String schema, String table);

	public String GetIndexAttributesQuery(String schema, String table);
}
