/*
 * Builds connection settings and catalog SQL for a system reached through a single toolbox driver.
 * GetConnectionString also stores the database as the schema that every parameterless query
 * filters on, so it must run before those methods; otherwise they filter on an empty schema. Each
 * query joins a column list, a FROM list and a WHERE clause, and aliases columns to fixed names
 * such as TBLNAME and ATTNAME. Synonyms are not loaded, and every per-table overload returns an
 * empty string.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class DB2400QueryProvider extends AbstractQueryProvider
{	
	/**
	 * Matched by exact, case-sensitive equals in GetConnectionString and GetDriverClass; any other
	 * driver name yields an empty string from both.
	 */
	public final static String TOOLBOX = "iSeries Toolbox (Type 4)";
	
	/**
	 * Written only by GetConnectionString and read by every catalog query below.
	 */
	private String userSchema = "";
	
	public String GetConnectionString(ConnectionInfo connInfo) 
	{
		// Assigned before the driver check, so the schema is kept even when the driver name is
		// unknown.
		this.userSchema = connInfo.GetDatabase();
		if (connInfo.GetDriver().equals(DB2400QueryProvider.TOOLBOX))
		{
			// The URL carries only the server; the database reaches the connection as the
			// libraries property set in SetConnectionProperties.
			return "jdbc:as400://" + connInfo.GetServer(); 
		}
		else
		{
			return "";
		}
	}

	public String GetDriverClass(String driverName) 
	{
		if (driverName.equals(DB2400QueryProvider.TOOLBOX))
		{
			return "com.ibm.as400.access.AS400JDBCDriver";
		}		
		else
		{
			return "";
		}
	}

	public void SetConnectionProperties(ConnectionInfo connInfo,
										Properties props) 
	{
		props.put("naming", "system");
		props.put("libraries", connInfo.GetDatabase());
	}
	
	public boolean IsExceptionName(String objectName)
	{
		// Case-sensitive prefix test: "SYSTABLES" gives true, "systables" gives false.
		return objectName.startsWith("SYS");
	}
	
	public boolean IsEnumType(String dbType)
	{
		return false;
	}

	public String GetTablesQuery() 
	{
		String attsInQuery = "SELECT t.TABLE_NAME TBLNAME, t.TABLE_SCHEMA TBLSCHEMA";
		String tablesInQuery = " FROM SYSTABLES t";
		// Both table types T and P count as tables here, while GetViewsQuery takes only type V.
		String conditionsInQuery = " WHERE t.TABLE_SCHEMA = '"+ this.userSchema +"' AND (t.TABLE_TYPE = 'T' OR t.TABLE_TYPE = 'P')";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetViewsQuery() 
	{
		String attsInQuery = "SELECT v.TABLE_NAME VIEWNAME, v.TABLE_SCHEMA VIEWSCHEMA";
		String tablesInQuery = " FROM SYSTABLES v";
		String conditionsInQuery = " WHERE v.TABLE_SCHEMA = '"+ this.userSchema +"' AND v.TABLE_TYPE = 'V'";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;			
	}

	public String GetAttributesQuery() 
	{
        String attsInQuery = "SELECT c.TABLE_SCHEMA OBJSCHEMA, c.TABLE_NAME OBJNAME, c.COLUMN_NAME ATTNAME, c.IS_NULLABLE ATTNULL";
		// Column heading, column text and numeric scale are selected here, but no ATTAUTONUM
		// column.
		attsInQuery = attsInQuery + ", c.DATA_TYPE ATTTYPE, c.LENGTH ATTLENGTH, c.LONG_COMMENT ATTDSC"; 
        attsInQuery = attsInQuery + ", c.COLUMN_HEADING ATTCOLHDG, c.COLUMN_TEXT ATTCOLTXT, c.NUMERIC_SCALE ATTDECIMALS";

        String tablesInQuery = " FROM SYSCOLUMNS c";
		
		String conditionsInQuery = " WHERE c.TABLE_SCHEMA = '"+ this.userSchema +"'";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetPrimaryKeysQuery() 
	{
		
		String attsInQuery = "SELECT c.TABLE_SCHEMA TBLSCHEMA, c.TABLE_NAME TBLNAME, sc.COLUMN_NAME ATTNAME";
		
		String tablesInQuery = " FROM SYSCST c, SYSCSTCOL sc";
		
		// Joining the constraint to its column rows by schema and name yields one row per key
		// column.
		String conditionsInQuery = " WHERE c.TABLE_SCHEMA = '"+ this.userSchema +"' AND c.CONSTRAINT_TYPE = 'PRIMARY KEY' AND c.CONSTRAINT_SCHEMA = sc.CONSTRAINT_SCHEMA";
		conditionsInQuery = conditionsInQuery + " AND c.CONSTRAINT_NAME = sc.CONSTRAINT_NAME";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetForeignKeysQuery()
	{
		// sc is the foreign key constraint, src its referential row and scc1 its columns; FKID
		// carries the name of the referenced unique constraint.
		String attsInQuery = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, scc1.TABLE_NAME TBLNAME, scc1.COLUMN_NAME ATTNAME";
		attsInQuery = attsInQuery + ", scol.TABLE_SCHEMA FKTBLSCHEMA, scol.TABLE_NAME FKTBLNAME, scol.COLUMN_NAME FKATTNAME, src.UNIQUE_CONSTRAINT_NAME FKID";
		
		String tablesInQuery = " FROM SYSCST sc, SYSREFCST src, SYSCSTCOL scc1, SYSKEYCST skc, SYSCOLUMNS scol, SYSKEYCST skc2";
		
		String conditionsInQuery = " WHERE sc.TABLE_SCHEMA = '" + this.userSchema + "' AND sc.CONSTRAINT_TYPE = 'FOREIGN KEY' AND sc.CONSTRAINT_SCHEMA = src.CONSTRAINT_SCHEMA AND sc.CONSTRAINT_NAME = src.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND sc.CONSTRAINT_NAME = src.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = src.CONSTRAINT_SCHEMA";
		conditionsInQuery = conditionsInQuery + " AND sc.CONSTRAINT_NAME = scc1.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = scc1.CONSTRAINT_SCHEMA";
		// skc holds the columns of the referenced unique key and skc2 the key columns of the
		// foreign key itself.
		conditionsInQuery = conditionsInQuery + " AND src.UNIQUE_CONSTRAINT_SCHEMA = skc.CONSTRAINT_SCHEMA AND src.UNIQUE_CONSTRAINT_NAME = skc.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND src.CONSTRAINT_SCHEMA = skc2.CONSTRAINT_SCHEMA AND src.CONSTRAINT_NAME = skc2.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND scc1.TABLE_NAME = skc2.TABLE_NAME AND scc1.TABLE_SCHEMA = skc2.TABLE_SCHEMA AND scc1.COLUMN_NAME = skc2.COLUMN_NAME";
		// Equal ORDINAL_POSITION pairs each foreign key column with the referenced key column at
		// the same place, and scol then resolves that column by its position in the referenced
		// table.
		conditionsInQuery = conditionsInQuery + " AND scol.TABLE_NAME = skc.TABLE_NAME AND scol.TABLE_SCHEMA = skc.TABLE_SCHEMA AND skc2.ORDINAL_POSITION = skc.ORDINAL_POSITION AND skc.COLUMN_POSITION = scol.ORDINAL_POSITION";

		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetIndexesQuery()
	{
		String attsInQuery = "SELECT i.TABLE_SCHEMA TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.IS_UNIQUE IDXUNIQUE";
		String tablesInQuery = " FROM SYSINDEXES i";
		String conditionsInQuery = " WHERE i.TABLE_SCHEMA = '"+ this.userSchema +"'";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;		
	}

	public String GetIndexAttributesQuery()
	{
		String attsInQuery = "SELECT i.TABLE_SCHEMA TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.ORDERING ATTORDER, c.ORDINAL_POSITION ATTPOS";
		String tablesInQuery = " FROM SYSINDEXES i, SYSKEYS c";
		// Key rows are tied to their index by both name and schema.
		String conditionsInQuery = " WHERE i.TABLE_SCHEMA = '"+ this.userSchema +"' AND i.INDEX_NAME = c.INDEX_NAME AND i.TABLE_SCHEMA = c.INDEX_SCHEMA";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	/**
	 * Primary key constraints are reported as extra indexes, with the constraint name as IDXNAME.
	 */
	public String GetOtherIndexesQuery() 
	{		
		String attsInQuery = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, sc.TABLE_NAME TBLNAME, sc.CONSTRAINT_NAME IDXNAME";
		String tablesInQuery = " FROM SYSCST sc";
		String conditionsInQuery = " WHERE sc.TABLE_SCHEMA = '"+ this.userSchema +"' AND sc.CONSTRAINT_TYPE = 'PRIMARY KEY'";	
		return attsInQuery + tablesInQuery + conditionsInQuery;		
	}	
	
	public String GetOtherIndexAttributesQuery() 
	{
		String attsInQuery = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, sc.TABLE_NAME TBLNAME, sc.CONSTRAINT_NAME IDXNAME, scc.COLUMN_NAME ATTNAME";
		String tablesInQuery = " FROM SYSCST sc, SYSCSTCOL scc";
		String conditionsInQuery = " WHERE sc.TABLE_SCHEMA = '"+ this.userSchema +"' AND sc.CONSTRAINT_TYPE = 'PRIMARY KEY'";
		// One row per primary key column, joined by constraint name and schema.
		conditionsInQuery = conditionsInQuery + " AND sc.CONSTRAINT_NAME = scc.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = scc.CONSTRAINT_SCHEMA";	
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	public boolean LoadSynonyms()
	{
		return false;
	}
	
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
