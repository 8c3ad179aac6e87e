/*
 * Reports a synonym when the schema or the table name differs from the referenced one, ignoring
 * case in both comparisons.
 */
package com.evrodor.queryproviders;

public abstract class AbstractQueryProvider implements IQueryProvider
{
	public boolean IsSynonym(String schemaName,
							 String refSchemaName,
							 String tableName,
							 String refTableName)
	{
		if (!schemaName.equalsIgnoreCase(refSchemaName))
		{
			return true;
		}
		if (!tableName.equalsIgnoreCase(refTableName))
		{
			return true;
		}
		return false;
	}
}
