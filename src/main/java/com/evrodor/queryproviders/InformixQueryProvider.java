/*
 * Builds the Informix JDBC URL and driver class for the one driver name it knows, plus the SQL
 * that reads tables, views, columns, primary and foreign keys and indexes from the Informix system
 * catalogue. Each catalogue query keeps tabid >= 100, and tables and views are told apart by
 * tabtype 'T' or 'V'. Key columns are found through the sixteen part columns of sysindexes, which
 * KeyParts expands into repeated SQL fragments. The per-table query overloads return empty
 * strings, and the synonym, enum and exception checks return false.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class InformixQueryProvider extends AbstractQueryProvider
{
	/**
	 * The only driver name recognised here; any other gives an empty URL and an empty driver class
	 * name.
	 */
	public final static String IFXTHIN = "Informix Thin (Type 4)";
	
	// An index key has up to 16 parts, each a column number (negative when descending)
	public final static int KEY_PARTS = 16;
	
	public String GetConnectionString(ConnectionInfo connInfo) 
	{
		// Calls equals on the driver name, so the ConnectionInfo must carry a non-null driver.
		if (connInfo.GetDriver().equals(InformixQueryProvider.IFXTHIN))
		{
			return "jdbc:informix-sqli://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase() + ":INFORMIXSERVER=" + connInfo.GetInformixServer(); 
		}
		else
		{
			return "";
		}
	}

	public String GetDriverClass(String driverName) 
	{
		if (driverName.equals(InformixQueryProvider.IFXTHIN))
		{
			return "com.informix.jdbc.IfxDriver";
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
		String attsInQuery = "SELECT t.tabname TBLNAME, t.owner TBLSCHEMA";
		String tablesInQuery = " FROM systables t";
		// Informix numbers its own catalogue tables below 100, so this keeps user objects only.
		String conditionsInQuery = " WHERE t.tabid >= 100 AND t.tabtype = 'T'";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetViewsQuery() 
	{
		String attsInQuery = "SELECT v.tabname VIEWNAME, v.owner VIEWSCHEMA";
		String tablesInQuery = " FROM systables v";
		String conditionsInQuery = " WHERE v.tabid >= 100 AND v.tabtype = 'V'";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;			
	}

	// ATTNULL and ATTTYPE are both the coltype: 256 added means NOT NULL
	public String GetAttributesQuery() 
	{
		String attsInQuery = "SELECT t.owner OBJSCHEMA, t.tabname OBJNAME, c.colname ATTNAME, c.coltype ATTNULL";
		attsInQuery = attsInQuery + ", c.coltype ATTTYPE, c.collength ATTLENGTH"; 
		
		String tablesInQuery = " FROM systables t, syscolumns c";
		
		// Ordering by tabid then colno keeps each table's columns together and in their catalogue
		// order.
		String conditionsInQuery = " WHERE t.tabid >= 100 AND t.tabid = c.tabid ORDER BY t.tabid, c.colno";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetPrimaryKeysQuery() 
	{
		String attsInQuery = "SELECT t.owner TBLSCHEMA, t.tabname TBLNAME, c.colname ATTNAME";
		String tablesInQuery = " FROM systables t, sysconstraints k, sysindexes i, syscolumns c";
		String conditionsInQuery = " WHERE t.tabid >= 100 AND k.tabid = t.tabid AND k.constrtype = 'P'";
		conditionsInQuery = conditionsInQuery + " AND i.tabid = k.tabid AND i.idxname = k.idxname AND c.tabid = t.tabid";
		// Expands to ABS(i.part1), ABS(i.part2), up to ABS(i.part16); ABS drops the minus sign of
		// a descending part so its column is still matched.
		conditionsInQuery = conditionsInQuery + " AND c.colno IN (" + KeyParts("ABS(i.part", ")", ", ") + ")";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	// Each referencing column is paired with the referenced one at the same place in the two keys
	public String GetForeignKeysQuery() 
	{
		String attsInQuery = "SELECT t.owner TBLSCHEMA, t.tabname TBLNAME, fc.colname ATTNAME";
		attsInQuery = attsInQuery + ", rt.owner FKTBLSCHEMA, rt.tabname FKTBLNAME, pc.colname FKATTNAME, k.constrname FKID";      
		
		String tablesInQuery = " FROM sysreferences r, sysconstraints k, systables t, sysindexes fi, syscolumns fc";
		tablesInQuery = tablesInQuery + ", sysconstraints pk, systables rt, sysindexes ri, syscolumns pc";

		String conditionsInQuery = " WHERE t.tabid >= 100 AND k.constrtype = 'R' AND r.constrid = k.constrid AND t.tabid = k.tabid";
		conditionsInQuery = conditionsInQuery + " AND fi.tabid = k.tabid AND fi.idxname = k.idxname AND fc.tabid = k.tabid";
		conditionsInQuery = conditionsInQuery + " AND pk.constrid = r.primary AND rt.tabid = r.ptabid AND ri.tabid = pk.tabid AND ri.idxname = pk.idxname AND pc.tabid = pk.tabid";
		// For n = 1 the fragment is (fc.colno = fi.part1 AND pc.colno = ri.part1); the sixteen are
		// joined by OR, so the nth column of the referencing key is paired with the nth column of
		// the referenced key.
		conditionsInQuery = conditionsInQuery + " AND (" + KeyParts("(fc.colno = fi.part", " AND pc.colno = ri.part#)", " OR ") + ")";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;	
	}

	public String GetIndexesQuery()
	{		
		// idxtype goes out raw; the writer's GetIndexUnique turns the Informix flags U and D into
		// True and False.
		String attsInQuery = "SELECT t.owner TBLSCHEMA, t.tabname TBLNAME, i.idxname IDXNAME, i.idxtype IDXUNIQUE";
		String tablesInQuery = " FROM systables t, sysindexes i";
		String conditionsInQuery = " WHERE t.tabid >= 100 AND t.tabtype = 'T' AND i.tabid = t.tabid";

		return attsInQuery + tablesInQuery + conditionsInQuery;		
	}

	// One row an index column, with its COLNO, the index's PART1..PART16 and its place in the key
	public String GetIndexAttributesQuery()
	{
		String attsInQuery = "SELECT t.owner TBLSCHEMA, t.tabname TBLNAME, i.idxname IDXNAME, c.colname ATTNAME, c.colno COLNO";
		// Gives i.part1 PART1, i.part2 PART2, up to i.part16 PART16, since the # in the suffix
		// becomes n.
		attsInQuery = attsInQuery + ", " + KeyParts("i.part", " PART#", ", ");
		// With an empty separator this yields CASE WHEN ABS(i.part1) = c.colno THEN 1 WHEN
		// ABS(i.part2) = c.colno THEN 2 ... END ATTPOS, the 1-based place of the column in the
		// key; the first matching part wins.
		attsInQuery = attsInQuery + ", CASE" + KeyParts(" WHEN ABS(i.part", ") = c.colno THEN #", "") + " END ATTPOS";
		String tablesInQuery = " FROM systables t, sysindexes i, syscolumns c";
		String conditionsInQuery = " WHERE t.tabid >= 100 AND t.tabtype = 'T' AND i.tabid = t.tabid AND c.tabid = t.tabid";
		// The same ABS tests as the CASE, so every row kept here has an ATTPOS.
		conditionsInQuery = conditionsInQuery + " AND c.colno IN (" + KeyParts("ABS(i.part", ")", ", ") + ")";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	// Repeats prefix + n + suffix for each key part n, joined by separator; a # in the suffix stands for n too
	private String KeyParts(String prefix, String suffix, String separator)
	{
		// Example: KeyParts("a", "b#", ",") gives a1b1,a2b2 and so on to a16b16; the n > 1 test
		// puts the separator only between parts, and replace swaps every # in the suffix.
		String parts = "";
		for (int n = 1; n <= KEY_PARTS; n++)
		{
			if (n > 1) parts = parts + separator;
			parts = parts + prefix + n + suffix.replace("#", "" + n);
		}
		return parts;
	}
	
	/**
	 * Synonyms are not loaded for Informix, and the per-table query overloads below return empty
	 * strings.
	 */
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
