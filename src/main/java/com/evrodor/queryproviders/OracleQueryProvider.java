/*
 * Supplies the Oracle-specific strings a schema reader needs: JDBC URLs and driver class names
 * keyed by the four display-name constants, and SQL text that reads tables, views, columns,
 * primary keys, foreign keys and indexes from the data dictionary. The no-argument query methods
 * read the USER_* views and use the USER keyword (the session user) as the schema. The (schema,
 * table) overloads read the ALL_* views filtered to one owner and table, passing both names
 * through EscapeLiteral before quoting them. Every query gives its columns fixed aliases such as
 * TBLNAME and ATTNAME, so callers can read results by those labels whichever method built them.
 * Unknown driver names yield an empty string rather than an exception.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class OracleQueryProvider extends AbstractQueryProvider
{
	/**
	 * Display names of the supported drivers; GetConnectionString and GetDriverClass compare
	 * against these exact strings with equals, so callers must pass one verbatim, case included.
	 */
	public final static String INET     = "I-Net Auguro (Type 4)";
	public final static String MERANT   = "Merant SequeLink (Type 3)";
	public final static String ORATHIN	= "Oracle Thin (Type 4)";
	public final static String POSTSQL	= "PostgreSQL JDBC Driver (Type 4)";
	
	public String GetConnectionString(ConnectionInfo connInfo)
	{
		// GetDriver() must not be null, since equals is called on it. The MERANT form leaves out
		// the database and ends in the fixed path /[Oracle], and a driver matching no constant
		// returns an empty string.
		if (connInfo.GetDriver().equals(INET))
			return new StringBuffer()
						.append("jdbc:inetora:").append(connInfo.GetServer())
						.append(":").append(connInfo.GetPort()).append(":")
						.append(connInfo.GetDatabase())
						.toString();
		else if (connInfo.GetDriver().equals(MERANT))
			return new StringBuffer()
						.append("jdbc:sequelink://").append(connInfo.GetServer())
						.append(":").append(connInfo.GetPort()).append("/[Oracle]")
						.toString();
		else if (connInfo.GetDriver().equals(ORATHIN))
			return new StringBuffer()
						.append("jdbc:oracle:thin:@").append(connInfo.GetServer())
						.append(":").append(connInfo.GetPort()).append(":")
						.append(connInfo.GetDatabase())
						.toString();
		else if (connInfo.GetDriver().equals(POSTSQL))
			return new StringBuffer()
						.append("jdbc:postgresql://").append(connInfo.GetServer())
						.append(":").append(connInfo.GetPort())
						.append("/").append(connInfo.GetDatabase())
						.toString();
		else
			return "";
	}

	/**
	 * Maps the same display names to driver class names for loading; an unmatched name returns an
	 * empty string and a null name throws NullPointerException.
	 */
	public String GetDriverClass(String driverName)
	{
		if (driverName.equals(INET))
			return "com.inet.ora.OraDriver";
		else if (driverName.equals(MERANT))
			return "intersolv.jdbc.sequelink.SequeLinkDriver";
		else if (driverName.equals(ORATHIN))
			return "oracle.jdbc.driver.OracleDriver";
		else if (driverName.equals(POSTSQL))
			return "org.postgresql.Driver";
		else
			return "";
	}

    /**
     * Adds nothing, so props stays exactly as the caller passed it.
     */
    public void SetConnectionProperties(ConnectionInfo connInfo, 
                                        Properties props)
    {}
    
    /**
     * Any name holding a dollar sign anywhere counts; A$B gives true and AB gives false.
     */
    public boolean IsExceptionName(String objectName)
    { return objectName.indexOf("$") != -1; }
    
    /**
     * No column type is reported as an enumeration for this database.
     */
    public boolean IsEnumType(String dbType)
    { return false; }
    
    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String EscapeLiteral(String value)
    {
    	// A null value stays null, and StringBuffer.append then writes the four characters null
    	// into the query; A'B becomes A''B, which the database reads back as A'B.
    	return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Builds one SELECT with the same four labels for both tables and synonyms so the two results
     * can be combined by UNION. With USER_SYNONYMS it yields SELECT t.SYNONYM_NAME TBLNAME, USER
     * TBLSCHEMA, t.TABLE_NAME REFTBLNAME, t.TABLE_OWNER REFTBLSCHEMA FROM USER_SYNONYMS t.
     * schemaCol is pasted in unquoted as an SQL expression.
     */
    private String GetTablesQuery(String catalogView,
								  String colName, String schemaCol)
    {
    	String attsInQuery = new StringBuffer()
    							.append("SELECT ").append("t.").append(colName).append(" TBLNAME, ")
								.append("USER TBLSCHEMA, ")
								.append("t.TABLE_NAME REFTBLNAME, ")
								.append(schemaCol).append(" REFTBLSCHEMA")
								.toString();
		String tablesInQuery  = new StringBuffer()
									.append(" FROM ").append(catalogView).append(" t")
									.toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).toString();
    }
    
    public String GetTablesQuery()
    {
		// For plain tables, TBLNAME and REFTBLNAME both come from TABLE_NAME and the bare USER
		// keyword fills REFTBLSCHEMA, so each table refers to itself in the current schema.
		String query = GetTablesQuery("USER_TABLES", "TABLE_NAME", "USER");
		
		// LoadSynonyms returns true in this class, so the synonym branch runs unless a subclass
		// overrides it.
		if (LoadSynonyms())
		{
			// UNION needs both selects to have the same number of columns, which the shared helper
			// guarantees; it also drops duplicate rows.
			query = new StringBuffer().append(query).append(" UNION ").toString();
			query = new StringBuffer()
						.append(query)
						.append(GetTablesQuery("USER_SYNONYMS", "SYNONYM_NAME", "t.TABLE_OWNER"))
						.toString();
		}
		
		return query;
    }
    
    public String GetViewsQuery()
    {
		// Views get only a name and the session user as schema; no view text or columns are read
		// here.
		String attsInQuery = "SELECT t.VIEW_NAME VIEWNAME, USER VIEWSCHEMA";
		String tablesInQuery = " FROM USER_VIEWS t";

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).toString();
    }
    
    public String GetAttributesQuery()
    {
		String attsInQuery = "SELECT USER OBJSCHEMA, c.TABLE_NAME OBJNAME, c.COLUMN_NAME ATTNAME, c.NULLABLE ATTNULL";
			   attsInQuery = new StringBuffer().append(attsInQuery)
			   		.append(", c.DATA_TYPE ATTTYPE, c.DATA_LENGTH ATTLENGTH, cc.COMMENTS ATTDSC, c.DATA_PRECISION ATTPREC, c.DATA_SCALE ATTSCALE")
					.toString();
		String tablesInQuery = " FROM USER_TAB_COLUMNS c, USER_COL_COMMENTS cc";
		// The (+) marks the comment side as optional in Oracle outer-join syntax, so columns
		// without a row in USER_COL_COMMENTS are still returned, with a null ATTDSC.
		String conditionsInQuery = " WHERE c.TABLE_NAME = cc.TABLE_NAME(+) AND c.COLUMN_NAME = cc.COLUMN_NAME(+)";

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }
    
    public String GetPrimaryKeysQuery()
    {
		String attsInQuery = "SELECT USER TBLSCHEMA, t.TABLE_NAME TBLNAME, c.COLUMN_NAME ATTNAME";
		String tablesInQuery = " FROM USER_TABLES tb, USER_CONSTRAINTS t, USER_CONS_COLUMNS c";
		// Type 'P' keeps only primary keys, and the join to tb limits results to constraints on
		// tables; a key of several columns gives one row per column.
		String conditionsInQuery = " WHERE t.CONSTRAINT_TYPE = 'P' AND t.CONSTRAINT_NAME = c.CONSTRAINT_NAME";
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
					   .append(" AND t.TABLE_NAME = c.TABLE_NAME AND tb.TABLE_NAME = t.TABLE_NAME")
					   .toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }
    
    public String GetForeignKeysQuery()
    {
		// auc is the referencing constraint and uc the constraint it points to through
		// R_CONSTRAINT_NAME. TBLNAME and ATTNAME therefore describe the table holding the key, and
		// FKTBLNAME and FKATTNAME describe the referenced table.
		String attsInQuery = "SELECT USER TBLSCHEMA, auc.TABLE_NAME TBLNAME, aucc.COLUMN_NAME ATTNAME, USER FKTBLSCHEMA, uc.TABLE_NAME FKTBLNAME, ucc.COLUMN_NAME FKATTNAME, auc.CONSTRAINT_NAME FKID";
		String tablesInQuery = " FROM USER_CONSTRAINTS uc, USER_CONSTRAINTS auc, USER_CONS_COLUMNS ucc, USER_CONS_COLUMNS aucc, USER_TABLES t1, USER_TABLES t2";
		String conditionsInQuery = " WHERE (auc.CONSTRAINT_TYPE = 'R' OR auc.CONSTRAINT_TYPE = 'C') AND auc.R_CONSTRAINT_NAME = uc.CONSTRAINT_NAME";
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
			   		.append(" AND auc.R_CONSTRAINT_NAME <> ' ' AND uc.TABLE_NAME = ucc.TABLE_NAME AND auc.TABLE_NAME = aucc.TABLE_NAME")
					.toString();
		       // t1 and t2 tie both sides to rows in USER_TABLES, so only constraints between
		       // tables of the current user are listed.
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   .append(" AND uc.TABLE_NAME = t1.TABLE_NAME AND auc.TABLE_NAME = t2.TABLE_NAME")
				   .toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
		       		.append(" AND uc.CONSTRAINT_NAME = ucc.CONSTRAINT_NAME AND auc.CONSTRAINT_NAME = aucc.CONSTRAINT_NAME")
					.toString();
		       // Pairing by POSITION matches each referencing column to the referenced column at
		       // the same place; without it, a two-column key would yield four rows instead of
		       // two.
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   .append(" AND ucc.POSITION = aucc.POSITION")
				   .toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }
    
    public String GetIndexesQuery()
    {
		String attsInQuery = "SELECT USER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.UNIQUENESS IDXUNIQUE";
		String tablesInQuery = " FROM USER_INDEXES i, USER_TABLES t";
		// Joining USER_TABLES keeps only indexes whose table is a table of the current user, one
		// row per index.
		String conditionsInQuery = " WHERE t.TABLE_NAME = i.TABLE_NAME";

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }    
    
    public String GetIndexAttributesQuery()
    {
		// Gives one row per indexed column; ATTPOS orders the columns within an index, and
		// ATTORDER carries the DESCEND value.
		String attsInQuery = "SELECT USER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.DESCEND ATTORDER, c.COLUMN_POSITION ATTPOS";
		String tablesInQuery = " FROM USER_TABLES t, USER_INDEXES i, USER_IND_COLUMNS c";
		String conditionsInQuery = " WHERE i.INDEX_NAME = c.INDEX_NAME AND i.TABLE_NAME = c.TABLE_NAME";
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
			   	   .append(" AND t.TABLE_NAME = i.TABLE_NAME")
				   .toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }    
    
    public boolean LoadSynonyms() { return true; }
    
	public String GetAttributesQuery(String schema, String table)
	{
		String attsInQuery = "SELECT c.OWNER OBJSCHEMA, c.TABLE_NAME OBJNAME, c.COLUMN_NAME ATTNAME, c.NULLABLE ATTNULL";
			   attsInQuery = new StringBuffer().append(attsInQuery)
			   		.append(", c.DATA_TYPE ATTTYPE, c.DATA_LENGTH ATTLENGTH, cc.COMMENTS ATTDSC, c.DATA_PRECISION ATTPREC, c.DATA_SCALE ATTSCALE")
					.toString();
		String tablesInQuery = " FROM ALL_TAB_COLUMNS c, ALL_COL_COMMENTS cc";
		// schema and table become quoted literals, so they must match the dictionary names
		// exactly, which for unquoted identifiers means upper case.
		String conditionsInQuery = new StringBuffer()
										.append(" WHERE c.OWNER = '").append(EscapeLiteral(schema))
										.append("' AND c.TABLE_NAME = '").append(EscapeLiteral(table))
										.append("'").toString();
		       // Unlike the USER_* version, the outer join also matches OWNER, since
		       // ALL_COL_COMMENTS can hold same-named tables from several schemas.
		       conditionsInQuery = new StringBuffer()
		       							.append(conditionsInQuery)
										.append(" AND c.OWNER = cc.OWNER(+) AND c.TABLE_NAME = cc.TABLE_NAME(+)")
										.append(" AND c.COLUMN_NAME = cc.COLUMN_NAME(+)")
										.toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
	}

    public String GetPrimaryKeysQuery(String schema, String table)
    {
		String attsInQuery = "SELECT tb.OWNER TBLSCHEMA, t.TABLE_NAME TBLNAME, c.COLUMN_NAME ATTNAME";
		String tablesInQuery = " FROM ALL_TABLES tb, ALL_CONSTRAINTS t, ALL_CONS_COLUMNS c";
		String conditionsInQuery = new StringBuffer()
										.append(" WHERE tb.OWNER = '").append(EscapeLiteral(schema))
										.append("' AND tb.TABLE_NAME = '").append(EscapeLiteral(table))
										.append("'").toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   					.append(" AND t.CONSTRAINT_TYPE = 'P' AND t.CONSTRAINT_NAME = c.CONSTRAINT_NAME")
									.toString();
		       // OWNER is matched across all three views along with the names, or a same-named
		       // constraint or table in another schema could join in.
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   					.append(" AND t.OWNER = c.OWNER AND tb.OWNER = t.OWNER")
				   					.append(" AND t.TABLE_NAME = c.TABLE_NAME AND tb.TABLE_NAME = t.TABLE_NAME")
									.toString();
		
		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }
    
    public String GetForeignKeysQuery(String schema, String table)
    {
		String attsInQuery = "SELECT auc.OWNER TBLSCHEMA, auc.TABLE_NAME TBLNAME, aucc.COLUMN_NAME ATTNAME, uc.OWNER FKTBLSCHEMA, uc.TABLE_NAME FKTBLNAME, ucc.COLUMN_NAME FKATTNAME, auc.CONSTRAINT_NAME FKID";
		String tablesInQuery = " FROM ALL_CONSTRAINTS uc, ALL_CONSTRAINTS auc, ALL_CONS_COLUMNS ucc, ALL_CONS_COLUMNS aucc, ALL_TABLES t1, ALL_TABLES t2";
		String conditionsInQuery = " WHERE (auc.CONSTRAINT_TYPE = 'R' OR auc.CONSTRAINT_TYPE = 'C') AND auc.R_CONSTRAINT_NAME = uc.CONSTRAINT_NAME";
		       // R_OWNER is the schema of the referenced constraint, so uc may lie in a different
		       // schema from the filtered auc.
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
		       					.append(" AND uc.OWNER = auc.R_OWNER")
		       					.append(" AND auc.OWNER = '").append(EscapeLiteral(schema))
		       					.append("' AND auc.TABLE_NAME = '").append(EscapeLiteral(table))
								.append("'")
								.toString();
		       // Each join between ALL_* views pairs OWNER along with the name, because names are
		       // unique only within a schema.
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
			   		.append(" AND auc.R_CONSTRAINT_NAME <> ' ' AND uc.TABLE_NAME = ucc.TABLE_NAME AND auc.TABLE_NAME = aucc.TABLE_NAME")
			   		.append(" AND uc.OWNER = ucc.OWNER AND auc.OWNER = aucc.OWNER")
					.toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   .append(" AND uc.TABLE_NAME = t1.TABLE_NAME AND auc.TABLE_NAME = t2.TABLE_NAME")
				   .append(" AND uc.OWNER = t1.OWNER AND auc.OWNER = t2.OWNER")
				   .toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
		       		.append(" AND uc.CONSTRAINT_NAME = ucc.CONSTRAINT_NAME AND auc.CONSTRAINT_NAME = aucc.CONSTRAINT_NAME")
					.toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   .append(" AND ucc.POSITION = aucc.POSITION")
				   .toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }
    
    public String GetIndexesQuery(String schema, String table)
    {
		// TBLSCHEMA comes from the index owner i.OWNER, while the filter and join below use
		// TABLE_OWNER.
		String attsInQuery = "SELECT i.OWNER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.UNIQUENESS IDXUNIQUE";
		String tablesInQuery = " FROM ALL_INDEXES i, ALL_TABLES t";
		String conditionsInQuery = new StringBuffer()
										.append(" WHERE t.OWNER = '").append(EscapeLiteral(schema))
										.append("' AND t.TABLE_NAME = '").append(EscapeLiteral(table))
										.append("'").toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   							.append(" AND t.OWNER = i.TABLE_OWNER AND t.TABLE_NAME = i.TABLE_NAME")
				   							.toString();
		
		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }    
    
    public String GetIndexAttributesQuery(String schema, String table)
    {
		String attsInQuery = "SELECT i.OWNER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.DESCEND ATTORDER, c.COLUMN_POSITION ATTPOS";
		String tablesInQuery = " FROM ALL_TABLES t, ALL_INDEXES i, ALL_IND_COLUMNS c";
		String conditionsInQuery = new StringBuffer()
										.append(" WHERE t.OWNER = '").append(EscapeLiteral(schema))
										.append("' AND t.TABLE_NAME = '").append(EscapeLiteral(table))
										.append("'").toString();
		       // ALL_IND_COLUMNS carries both INDEX_OWNER and TABLE_OWNER, and both are matched so
		       // that columns of a same-named index in another schema are not mixed in.
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   					.append(" AND i.INDEX_NAME = c.INDEX_NAME AND i.TABLE_NAME = c.TABLE_NAME")
				   					.append(" AND i.OWNER = c.INDEX_OWNER AND i.TABLE_OWNER = c.TABLE_OWNER")
				   					.toString();
		       conditionsInQuery = new StringBuffer().append(conditionsInQuery)
				   				    .append(" AND t.OWNER = i.TABLE_OWNER AND t.TABLE_NAME = i.TABLE_NAME")
				   				    .toString();

		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
    }    
}
