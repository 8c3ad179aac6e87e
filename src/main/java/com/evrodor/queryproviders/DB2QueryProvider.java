/*
 * Maps four driver names to a driver class and a URL format, and supplies catalog queries over the
 * SYSCAT views with columns aliased to fixed names such as TBLNAME and ATTNAME. None of the
 * queries filter by schema, so rows for every visible schema come back. No connection properties
 * are set, no name counts as an exception and no type as an enum. Synonyms are not loaded, and
 * every per-table overload returns an empty string.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class DB2QueryProvider extends AbstractQueryProvider
{
	/**
	 * Compared by exact equals; a driver name not listed here yields an empty URL and an empty
	 * class name.
	 */
	public final static String DB2JCC = "IBM DB2 Driver (JCC)";
	public final static String DB2T4 = "IBM DB2 Driver (Type 4)";
	public final static String MERANT4 = "Merant JDBC Connect (Type 4)";
	public final static String MERANT3 = "Merant SequeLink (Type 3)";
	
	public String GetConnectionString(ConnectionInfo connInfo) 
	{
		if (connInfo.GetDriver().equals(DB2QueryProvider.DB2JCC))
		{
			return "jdbc:db2://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase(); 
		}
		else if (connInfo.GetDriver().equals(DB2QueryProvider.DB2T4))
		{
			return "jdbc:db2://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase(); 
		}
		else if (connInfo.GetDriver().equals(DB2QueryProvider.MERANT4))
		{
			return "jdbc:db2://" + connInfo.GetServer()+ ":" +  connInfo.GetPort() + ";databaseName=" + connInfo.GetDatabase(); 
		}
		else if(connInfo.GetDriver().equals(DB2QueryProvider.MERANT3))
		{
			// The bracketed service name sits between the port and the database assignment.
			return "jdbc:sequelink://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/[DB2 on NT]database=" + connInfo.GetDatabase();
		}
		else
		{
			return "";
		}
	}

	public String GetDriverClass(String driverName) 
	{
		if (driverName.equals(DB2QueryProvider.DB2JCC))
		{
			return "com.ibm.db2.jcc.DB2Driver";
		}
		else if (driverName.equals(DB2QueryProvider.DB2T4))
		{
			// Java class names are case-sensitive, so the capitalised first package segment must
			// stay as written.
			return "COM.ibm.db2.jdbc.net.DB2Driver";
		}
		else if (driverName.equals(DB2QueryProvider.MERANT4))
		{
			return "com.merant.datadirect.jdbc.db2.DB2Driver";
		}		
		else if (driverName.equals(DB2QueryProvider.MERANT3))
		{
			return "intersolv.jdbc.sequelink.SequeLinkDriver";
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

	public String GetTablesQuery() 
	{
		String attsInQuery = "SELECT t.TABNAME TBLNAME, t.TABSCHEMA TBLSCHEMA";
		String tablesInQuery = " FROM SYSCAT.TABLES t";

		return attsInQuery + tablesInQuery;
	}

	public String GetViewsQuery() 
	{
		String attsInQuery = "SELECT v.VIEWNAME VIEWNAME, v.VIEWSCHEMA VIEWSCHEMA";
		String tablesInQuery = " FROM SYSCAT.VIEWS v";
		
		return attsInQuery + tablesInQuery;			
	}

	public String GetAttributesQuery() 
	{
		String attsInQuery = "SELECT c.TABSCHEMA OBJSCHEMA, c.TABNAME OBJNAME, c.COLNAME ATTNAME, c.NULLS ATTNULL";
		// IDENTITY is returned as ATTAUTONUM, a column the other provider's attribute query does
		// not select.
		attsInQuery = attsInQuery + ", c.TYPENAME ATTTYPE, c.LENGTH ATTLENGTH, c.REMARKS ATTDSC, c.IDENTITY ATTAUTONUM"; 
		
		String tablesInQuery = " FROM SYSCAT.COLUMNS c";
		
		
		return attsInQuery + tablesInQuery;	
	}

	public String GetPrimaryKeysQuery() 
	{
		String attsInQuery = "SELECT c.TABSCHEMA TBLSCHEMA, c.TABNAME TBLNAME, c.COLNAME ATTNAME";
		String tablesInQuery = " FROM SYSCAT.COLUMNS c";
		// Non-key columns are left out, since a null KEYSEQ never satisfies the comparison and 0
		// is excluded directly.
		String conditionsInQuery = " WHERE c.KEYSEQ<>0";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetForeignKeysQuery() 
	{
		String attsInQuery = "SELECT k1.TABSCHEMA TBLSCHEMA, r.TABNAME TBLNAME, k1.COLNAME ATTNAME";
		attsInQuery = attsInQuery + ", k2.TABSCHEMA FKTBLSCHEMA, r.REFTABNAME FKTBLNAME, k2.COLNAME FKATTNAME, r.CONSTNAME FKID";      
		
		String tablesInQuery = " FROM SYSCAT.REFERENCES r, SYSCAT.KEYCOLUSE k1, SYSCAT.KEYCOLUSE k2";

		// k1 holds the foreign key's columns, and k2 the columns of the referenced key named by
		// REFKEYNAME.
		String conditionsInQuery = " WHERE r.CONSTNAME = k1.CONSTNAME AND r.TABSCHEMA = k1.TABSCHEMA AND r.TABNAME = k1.TABNAME";
		conditionsInQuery = conditionsInQuery + " AND r.REFKEYNAME = k2.CONSTNAME AND r.REFTABSCHEMA = k2.TABSCHEMA AND r.REFTABNAME = k2.TABNAME";
		// Equal COLSEQ pairs columns by position: a key (A, B) referencing (X, Y) gives the rows
		// A-X and B-Y rather than four crossed rows.
		conditionsInQuery = conditionsInQuery + " AND k1.COLSEQ = k2.COLSEQ";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetIndexesQuery()
	{		
		String attsInQuery = "SELECT i.TABSCHEMA TBLSCHEMA, i.TABNAME TBLNAME, i.INDNAME IDXNAME, i.UNIQUERULE IDXUNIQUE";
		String tablesInQuery = " FROM SYSCAT.INDEXES i";

		return attsInQuery + tablesInQuery;		
	}

	public String GetIndexAttributesQuery()
	{
		String attsInQuery = "SELECT i.TABSCHEMA TBLSCHEMA, i.TABNAME TBLNAME, ic.INDNAME IDXNAME, ic.COLNAME ATTNAME, ic.COLORDER ATTORDER, ic.COLSEQ ATTPOS";
		String tablesInQuery = " FROM SYSCAT.INDEXES i, SYSCAT.INDEXCOLUSE ic";
		// Matching on schema as well as name keeps same-named indexes in different schemas apart.
		String conditionsInQuery = " WHERE i.INDSCHEMA = ic.INDSCHEMA AND i.INDNAME = ic.INDNAME";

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
