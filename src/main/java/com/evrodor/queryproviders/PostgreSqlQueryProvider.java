/*
 * Supplies PostgreSQL connection settings and catalog SQL. The URL and driver class come only when
 * the driver name equals POSTSQL, else empty strings. Each whole-database query joins pg_class to
 * pg_namespace, keeps USER_SCHEMAS and returns fixed aliases such as TBLSCHEMA and TBLNAME; the
 * per-table overloads return empty strings.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class PostgreSqlQueryProvider extends AbstractQueryProvider
{
	/**
	 * GetConnectionString and GetDriverClass both compare against this name with equals, so a
	 * driver named any other way gets empty strings.
	 */
	public final static String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";
	
	// Only the user's schemas, not the system ones
	private final static String USER_SCHEMAS = " AND n.nspname NOT IN ('pg_catalog', 'information_schema') AND n.nspname NOT LIKE 'pg_toast%'";
	
	public String GetConnectionString(ConnectionInfo connInfo) 
	{
		if (connInfo.GetDriver().equals(PostgreSqlQueryProvider.POSTSQL))
		{
			return "jdbc:postgresql://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase(); 
		}
		else
		{
			return "";
		}
	}

	public String GetDriverClass(String driverName) 
	{
		if (driverName.equals(PostgreSqlQueryProvider.POSTSQL))
		{
			return "org.postgresql.Driver";
		}
		else
		{
			return "";
		}
	}

	public void SetConnectionProperties(ConnectionInfo connInfo,
										Properties props) 
	{
		// Nothing
	}
	
	public boolean IsExceptionName(String objectName)
	{
		return false;
	}
	
	public boolean IsEnumType(String dbType)
	{
		return false;
	}

	/**
	 * relkind 'r' keeps ordinary tables only; relnamespace joins each one to its schema.
	 */
	public String GetTablesQuery() 
	{
		String attsInQuery = "SELECT c.relname TBLNAME, n.nspname TBLSCHEMA";
		String tablesInQuery = " FROM pg_class c, pg_namespace n";
		String conditionsInQuery = " WHERE c.relnamespace = n.oid AND c.relkind = 'r'" + USER_SCHEMAS;

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetViewsQuery() 
	{
		String attsInQuery = "SELECT c.relname VIEWNAME, n.nspname VIEWSCHEMA";
		String tablesInQuery = " FROM pg_class c, pg_namespace n";
		String conditionsInQuery = " WHERE c.relnamespace = n.oid AND c.relkind = 'v'" + USER_SCHEMAS;
		
		return attsInQuery + tablesInQuery + conditionsInQuery;			
	}

	// ATTNULL is the NOT NULL flag (f/t); a column whose default takes nextval() is a serial, serial8 for bigint
	public String GetAttributesQuery() 
	{
		String attsInQuery = "SELECT n.nspname OBJSCHEMA, c.relname OBJNAME, a.attname ATTNAME, a.attnotnull ATTNULL";
		attsInQuery = attsInQuery + ", CASE WHEN pg_get_expr(d.adbin, d.adrelid) LIKE 'nextval(%' THEN (CASE WHEN t.typname = 'int8' THEN 'serial8' ELSE 'serial' END) ELSE t.typname END ATTTYPE";
		// atttypmod holds the declared size plus 4: numeric(10,2) stores ((10 << 16) | 2) + 4 =
		// 655366, so (655366 - 4) >> 16 = 10, the precision, and varchar(50) stores 54, giving 50.
		// An unsized type has atttypmod -1 and falls through to attlen.
		attsInQuery = attsInQuery + ", CASE WHEN a.atttypmod > 4 AND t.typname = 'numeric' THEN (a.atttypmod - 4) >> 16";
		attsInQuery = attsInQuery + " WHEN a.atttypmod > 4 AND t.typname IN ('varchar', 'bpchar') THEN a.atttypmod - 4 ELSE a.attlen END ATTLENGTH";
		attsInQuery = attsInQuery + ", col_description(c.oid, a.attnum) ATTDSC";
		
		String tablesInQuery = " FROM pg_namespace n, pg_class c, pg_type t, pg_attribute a";
		// The left outer join keeps columns that have no default, with d's fields null.
		tablesInQuery = tablesInQuery + " LEFT OUTER JOIN pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum";
		
		String conditionsInQuery = " WHERE c.relnamespace = n.oid AND c.relkind IN ('r', 'v') AND a.attrelid = c.oid AND a.atttypid = t.oid";
		// attnum > 0 drops system columns, and attisdropped drops removed columns, which still
		// keep their pg_attribute rows.
		conditionsInQuery = conditionsInQuery + " AND a.attnum > 0 AND NOT a.attisdropped" + USER_SCHEMAS;
		conditionsInQuery = conditionsInQuery + " ORDER BY n.nspname, c.relname, a.attnum";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetPrimaryKeysQuery() 
	{
		String attsInQuery = "SELECT n.nspname TBLSCHEMA, c.relname TBLNAME, a.attname ATTNAME";
		String tablesInQuery = " FROM pg_index i, pg_class c, pg_namespace n, pg_attribute a";
		String conditionsInQuery = " WHERE i.indisprimary AND i.indrelid = c.oid AND c.relnamespace = n.oid";
		// ANY (i.indkey) gives one row per key column, in no set order, since the query has no
		// ORDER BY.
		conditionsInQuery = conditionsInQuery + " AND a.attrelid = c.oid AND a.attnum = ANY (i.indkey)" + USER_SCHEMAS;
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	// Each referencing column is paired with the referenced one at the same place in the two keys
	public String GetForeignKeysQuery() 
	{
		String attsInQuery = "SELECT n.nspname TBLSCHEMA, c.relname TBLNAME, a.attname ATTNAME";
		attsInQuery = attsInQuery + ", fn.nspname FKTBLSCHEMA, fc.relname FKTBLNAME, fa.attname FKATTNAME, k.conname FKID";      
		
		String tablesInQuery = " FROM pg_constraint k, pg_class c, pg_namespace n, pg_class fc, pg_namespace fn";
		// generate_subscripts yields each subscript p of conkey, so conkey[p] and confkey[p] name
		// matching columns; a key (a, b) referencing (x, y) gives rows a-x and b-y, ordered by
		// FKID, then p.
		tablesInQuery = tablesInQuery + ", generate_subscripts(k.conkey, 1) p, pg_attribute a, pg_attribute fa";

		String conditionsInQuery = " WHERE k.contype = 'f' AND k.conrelid = c.oid AND c.relnamespace = n.oid";
		conditionsInQuery = conditionsInQuery + " AND k.confrelid = fc.oid AND fc.relnamespace = fn.oid";
		conditionsInQuery = conditionsInQuery + " AND a.attrelid = k.conrelid AND a.attnum = k.conkey[p] AND fa.attrelid = k.confrelid AND fa.attnum = k.confkey[p]";
		conditionsInQuery = conditionsInQuery + USER_SCHEMAS + " ORDER BY k.conname, p";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetIndexesQuery()
	{		
		// Every index on a table in the user schemas is listed, including the one behind a primary
		// key; IDXUNIQUE is a boolean.
		String attsInQuery = "SELECT n.nspname TBLSCHEMA, c.relname TBLNAME, ic.relname IDXNAME, i.indisunique IDXUNIQUE";
		String tablesInQuery = " FROM pg_index i, pg_class c, pg_class ic, pg_namespace n";
		String conditionsInQuery = " WHERE i.indrelid = c.oid AND i.indexrelid = ic.oid AND c.relnamespace = n.oid" + USER_SCHEMAS;

		return attsInQuery + tablesInQuery + conditionsInQuery;		
	}

	// ATTPOS is the column's place in the index key (indkey counts from 0)
	public String GetIndexAttributesQuery()
	{
		String attsInQuery = "SELECT n.nspname TBLSCHEMA, c.relname TBLNAME, ic.relname IDXNAME, a.attname ATTNAME, p + 1 ATTPOS";
		// indkey is an int2vector, cast to int2[] so generate_subscripts can walk it; an index on
		// (b, a) gives b at ATTPOS 1 and a at 2. Expression entries are stored as 0, match no
		// attribute and drop out.
		String tablesInQuery = " FROM pg_index i, pg_class c, pg_class ic, pg_namespace n, generate_subscripts(i.indkey::int2[], 1) p, pg_attribute a";
		String conditionsInQuery = " WHERE i.indrelid = c.oid AND i.indexrelid = ic.oid AND c.relnamespace = n.oid";
		conditionsInQuery = conditionsInQuery + " AND a.attrelid = c.oid AND a.attnum = i.indkey[p]" + USER_SCHEMAS;

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	public boolean LoadSynonyms()
	{
		return false;
	}
	
	/**
	 * The per-table overloads give an empty string; only the whole-database queries carry SQL.
	 */
	public String GetAttributesQuery(String schema, String table)
	{
		return "";
	}
	
	public String GetPrimaryKeysQuery(String schema, String table)
	{
		return "";
	}
	
	public String GetForeignKeysQuery(String schema, String table)
	{
		return "";
	}
	
	public String GetIndexesQuery(String schema, String table)
	{
		return "";
	}
	
	public String GetIndexAttributesQuery(String schema, String table)
	{
		return "";
	}
}
