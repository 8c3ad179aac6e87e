/*
 * Builds JDBC URLs, driver class names and catalog queries for one database server family. The
 * queries read tables, views, columns, primary keys, foreign keys, indexes and index columns
 * through INFORMATION_SCHEMA views and system tables. Drivers are matched by exact string against
 * the six display-name constants, and unmatched names yield empty strings. GetConnectionString
 * stores the ConnectionInfo it receives, and HasSyspropertiesTable later opens a probe connection
 * from that stored value, so the column and index queries rely on a connection string having been
 * built first.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataTable;
import com.evrodor.database.GenericDataTable;

import java.util.Properties;

public class SqlServerQueryProvider extends AbstractQueryProvider
{
	public static final String JTDS = "jTDS Driver (Type 4)";
	public static final String MS = "Microsoft JDBC Driver (Type 4)";
	public static final String MERANT = "Merant JDBC Connect (Type 4)";
	public static final String INET = "I-Net Una/Sprinta (Type 4)";
	public static final String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";
	public static final String WEBLO = "WebLogic jDriver (Type 4)";
	/**
	 * Set only by GetConnectionString and read by HasSyspropertiesTable to open its probe
	 * connection.
	 */
	private ConnectionInfo connInfo;
	
	public String GetConnectionString(ConnectionInfo connInfo)
	{
		this.connInfo = connInfo;
		// Each branch compares the driver name exactly and case-sensitively. The WEBLO form puts
		// the database before an @ and the server and port after it, unlike the others.
		if (this.connInfo.GetDriver().equals(JTDS))
			return new StringBuffer().append("jdbc:jtds:sqlserver://").append(this.connInfo.GetServer()).append(":").append(this.connInfo.GetPort()).append("/").append(this.connInfo.GetDatabase()).toString();
		else if (this.connInfo.GetDriver().equals(INET))
			return new StringBuffer().append("jdbc:inetdae:").append(this.connInfo.GetServer()).append(":").append(this.connInfo.GetPort()).append("?database=").append(this.connInfo.GetDatabase()).toString();
		else if (this.connInfo.GetDriver().equals(MERANT))
			return new StringBuffer().append("jdbc:sqlserver://").append(this.connInfo.GetServer()).append(":").append(this.connInfo.GetPort()).append(";databaseName=").append(this.connInfo.GetDatabase()).append(";SelectMethod=cursor").toString();
		else if (this.connInfo.GetDriver().equals(MS))
			return new StringBuffer().append("jdbc:microsoft:sqlserver://").append(this.connInfo.GetServer()).append(":").append(this.connInfo.GetPort()).append(";databaseName=").append(this.connInfo.GetDatabase()).append(";SelectMethod=cursor").toString();
		else if (this.connInfo.GetDriver().equals(POSTSQL))
			return new StringBuffer().append("jdbc:postgresql://").append(this.connInfo.GetServer()).append(":").append(this.connInfo.GetPort()).append("/").append(this.connInfo.GetDatabase()).toString();
		else if (this.connInfo.GetDriver().equals(WEBLO))
			return new StringBuffer().append("jdbc:weblogic:mssqlserver4:").append(this.connInfo.GetDatabase()).append("@").append(this.connInfo.GetServer()).append(":").append(this.connInfo.GetPort()).toString();
		else
			return "";
	}
	

	/**
	 * Maps the same display names as GetConnectionString to the driver class to load, returning an
	 * empty string for any other name. A null name throws NullPointerException from equals.
	 */
	public String GetDriverClass(String driver)
	{
		if (driver.equals(JTDS))
			return "net.sourceforge.jtds.jdbc.Driver";
		else if (driver.equals(INET))
			return "com.inet.tds.TdsDriver";
		else if (driver.equals(MERANT))
			return "com.merant.datadirect.jdbc.sqlserver.SQLServerDriver";
		else if (driver.equals(MS))
			return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		else if (driver.equals(POSTSQL))
			return "org.postgresql.Driver";
		else if (driver.equals(WEBLO))
			return "weblogic.jdbc.mssqlserver4.Driver";
		else
			return "";		
	}

	/**
	 * Adds nothing to props, so driver settings come only from the URL built above.
	 */
	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props)
	{
	}

	/**
	 * Flags four system object names, matched exactly and case-sensitively, and any name
	 * containing _Sys_. For example, dtproperties and Orders_Sys_Log both give true, while
	 * DTProperties gives false.
	 */
	public boolean IsExceptionName(String objectName)
	{
		return objectName.equals("sysconstraints") || 
			objectName.equals("syssegments") || 
			objectName.equals("sysdiagrams") || 
			objectName.equals("dtproperties") ||
			objectName.indexOf("_Sys_") != -1;
	}
	
	/**
	 * Reports no column type as an enumeration for this server.
	 */
	public boolean IsEnumType(String dbType)
	{
		return false;
	}

	/**
	 * Lists base tables with their schema as TBLNAME and TBLSCHEMA. GetViewsQuery reads the same
	 * view but filters on TABLE_TYPE 'VIEW'.
	 */
	public String GetTablesQuery()
	{
		String attsInQuery = "SELECT t.TABLE_NAME AS TBLNAME, t.TABLE_SCHEMA AS TBLSCHEMA";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
		String conditionsInQuery = " WHERE t.TABLE_TYPE = 'BASE TABLE'";
		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
	}
	
	public String GetViewsQuery()
	{
		String attsInQuery = "SELECT t.TABLE_NAME AS VIEWNAME, t.TABLE_SCHEMA AS VIEWSCHEMA";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
		String conditionsInQuery = " WHERE t.TABLE_TYPE = 'VIEW'";
		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
	}

	/**
	 * Returns one row per column of every table and view in INFORMATION_SCHEMA.TABLES, with
	 * nullability, type, length, precision, scale, description, identity flag and position.
	 */
	public String GetAttributesQuery()
	{
		String attsInQuery = "SELECT t.TABLE_SCHEMA AS OBJSCHEMA, t.TABLE_NAME AS OBJNAME, c.COLUMN_NAME AS ATTNAME, c.IS_NULLABLE AS ATTNULL";
		attsInQuery = new StringBuffer().append(attsInQuery).append(", c.DATA_TYPE AS ATTTYPE, sc.length AS ATTLENGTH, sps.[value] AS ATTDSC, COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'IsIdentity') AS ATTAUTONUM").toString();
		attsInQuery = new StringBuffer().append(attsInQuery).append(", sc.prec AS ATTPREC, sc.scale AS ATTSCALE").toString();
		// COLUMNPROPERTY ColumnID gives the ordinal, and when it is null the query falls back to
		// syscolumns.colorder.
		attsInQuery = new StringBuffer().append(attsInQuery).append(", (CASE WHEN COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'ColumnID') IS NULL THEN sc.colorder ELSE COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'ColumnID') END) AS ATTPOS").toString();
		String tablesAndCondInQuery = " FROM INFORMATION_SCHEMA.TABLES t INNER JOIN";
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" INFORMATION_SCHEMA.COLUMNS c ON t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA INNER JOIN").toString();
		// syscolumns is matched by column name here and narrowed to the right object by so.id =
		// sc.id in the next join.
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" syscolumns sc ON sc.name = c.COLUMN_NAME INNER JOIN").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" sysobjects so ON c.TABLE_NAME = so.name AND so.id = sc.id").toString();
		// Opens a new connection on each call to choose between the sysproperties and
		// sys.extended_properties layouts for column descriptions. Both are aliased sps, so the
		// rest of the query is shared.
		if (HasSyspropertiesTable())
		{
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" LEFT OUTER JOIN sysproperties sps ON").toString();
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" sps.smallid = sc.colid AND sps.id = sc.id").toString();	
		}
		else
		{
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" LEFT OUTER JOIN sys.extended_properties sps ON").toString();
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" sps.minor_id = sc.colid AND sps.major_id = sc.id").toString();
		}
		// Appended directly after either ON clause so the MS_Description filter stays inside the
		// outer join. Columns without a description still appear, with ATTDSC null.
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" AND sps.name = 'MS_Description'").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" LEFT OUTER JOIN syscomments scms ON sc.cdefault = scms.id").toString();
		return new StringBuffer().append(attsInQuery).append(tablesAndCondInQuery).toString();
	}

	/**
	 * Yields one row per column of each primary key, found by joining column usage to table
	 * constraints of type PRIMARY KEY on table, schema and constraint name.
	 */
	public String GetPrimaryKeysQuery()
	{
		String attsInQuery = "SELECT t.TABLE_SCHEMA AS TBLSCHEMA, t.TABLE_NAME AS TBLNAME, c.COLUMN_NAME AS ATTNAME";
		String tablesAndCondInQuery = " FROM INFORMATION_SCHEMA.TABLES t INNER JOIN";
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" INFORMATION_SCHEMA.COLUMNS c ON t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA INNER JOIN").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu ON t.TABLE_NAME = ccu.TABLE_NAME AND t.TABLE_SCHEMA = ccu.TABLE_SCHEMA AND").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" c.COLUMN_NAME = ccu.COLUMN_NAME INNER JOIN").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON t.TABLE_NAME = tc.TABLE_NAME AND t.TABLE_SCHEMA = tc.TABLE_SCHEMA AND").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" ccu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME AND tc.CONSTRAINT_TYPE = 'PRIMARY KEY'").toString();
		return new StringBuffer().append(attsInQuery).append(tablesAndCondInQuery).toString();
	}

	/**
	 * Pairs each referencing column with its referenced column by comma joins between
	 * sysforeignkeys and syscolumns on colorder, and both sides must be user tables (xtype 'U'). A
	 * key over two columns gives two rows sharing one FKID. The schemas come from
	 * INFORMATION_SCHEMA.COLUMNS, matched by table and column name.
	 */
	public String GetForeignKeysQuery()
	{
		String attsInQuery = "SELECT cl1.TABLE_SCHEMA AS TBLSCHEMA, f.name AS TBLNAME, cf.name AS ATTNAME, cl2.TABLE_SCHEMA AS FKTBLSCHEMA, r.name AS FKTBLNAME, cr.name AS FKATTNAME, fr.constid AS FKID";
		String tablesAndCondInQuery = " FROM sysobjects f, sysobjects r, sysforeignkeys fr, syscolumns cf, syscolumns cr, INFORMATION_SCHEMA.COLUMNS cl1, INFORMATION_SCHEMA.COLUMNS cl2";
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" WHERE fr.fkeyid = f.id AND fr.rkeyid = r.id AND").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" f.xtype = 'U' AND r.xtype = 'U' AND f.id = cf.id AND").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" r.id = cr.id AND cf.colorder = fr.fkey AND cr.colorder = fr.rkey AND").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" f.name = cl1.TABLE_NAME AND cf.name = cl1.COLUMN_NAME AND").toString();
		tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" r.name = cl2.TABLE_NAME AND cr.name = cl2.COLUMN_NAME").toString();
		return new StringBuffer().append(attsInQuery).append(tablesAndCondInQuery).toString();		
	}

	public String GetIndexesQuery()
	{
		// Picks the older system-table form when sysproperties exists and the catalog-view form
		// otherwise. Both forms return TBLSCHEMA, TBLNAME, IDXNAME and IDXUNIQUE.
		if (HasSyspropertiesTable())
		{
			// Uniqueness is bit 2 of sysindexes.status scaled to 0 or 1: status 18 gives (18 &
			// 2)/2 = 1, and status 16 gives 0. The EXISTS keeps only index rows that have at least
			// one key column in sysindexkeys.
			String attsInQuery = "SELECT user_name(t.uid) AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, IDXUNIQUE = convert(bit, (i.status & 2)/2)";
			String tablesAndCondInQuery = " FROM sysobjects t, sysindexes i";
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" WHERE t.xtype = 'U' and t.id = i.id").toString();
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" AND EXISTS ").toString();
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" (SELECT 1 FROM sysindexkeys si WHERE si.indid = i.indid AND si.id = t.id)").toString(); 
			return new StringBuffer().append(attsInQuery).append(tablesAndCondInQuery).toString();
		}
		else
		{
			// Schema names come from sys.schemas, index rows of type 3 are left out, and the
			// EXISTS again keeps only indexes with column entries.
			String attsInQuery = "SELECT s.name AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, i.is_unique AS IDXUNIQUE";
			String tablesAndCondInQuery = " FROM sys.objects t, sys.indexes i, sys.schemas s";
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" WHERE t.type = 'U' AND t.object_id = i.object_id").toString();
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" AND t.schema_id = s.schema_id AND i.type <> 3 AND EXISTS ").toString();
			tablesAndCondInQuery = new StringBuffer().append(tablesAndCondInQuery).append(" (SELECT 1 FROM sys.index_columns si WHERE si.index_id = i.index_id AND si.object_id = t.object_id)").toString();
			return new StringBuffer().append(attsInQuery).append(tablesAndCondInQuery).toString();			
		}
	}

	/**
	 * Returns one row per key column of each index on user tables, with keyno as ATTPOS and the
	 * sort order turned into the text Descending or Ascending from indexkey_property. The schema
	 * is taken from INFORMATION_SCHEMA.COLUMNS by table and column name. Unlike GetIndexesQuery,
	 * it has only the system-table form.
	 */
	public String GetIndexAttributesQuery()
	{
		String attsInQuery = "SELECT cl.TABLE_SCHEMA AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, c.name AS ATTNAME, ATTORDER = convert(char, case when indexkey_property(t.id, i.indid, ci.keyno, 'IsDescending')=1 then 'Descending' else 'Ascending' end), ci.keyno AS ATTPOS";
		String tablesInQuery = " FROM sysindexes i, sysobjects t, sysindexkeys ci, syscolumns c, INFORMATION_SCHEMA.COLUMNS cl";
		String conditionsInQuery = " WHERE t.xtype = 'U' AND t.id = i.id AND";
		conditionsInQuery = new StringBuffer().append(conditionsInQuery).append(" ci.id = t.id AND ci.indid = i.indid AND").toString();
		conditionsInQuery = new StringBuffer().append(conditionsInQuery).append(" t.id = c.id AND ci.colid = c.colid AND").toString();
		conditionsInQuery = new StringBuffer().append(conditionsInQuery).append(" t.name = cl.TABLE_NAME AND c.name = cl.COLUMN_NAME").toString();
		return new StringBuffer().append(attsInQuery).append(tablesInQuery).append(conditionsInQuery).toString();
	}
	
	// True when the database has a sysproperties table (the count gives a row even when it is empty); any failure counts as false.
	public boolean HasSyspropertiesTable()
	{
		try
		{
			// The ignore-errors flag is turned on only around the probe query and off again before
			// disconnecting.
			DBConnection dbConn = new DBConnection(connInfo);
			dbConn.Connect(true);
			dbConn.SetIgnoreErrors(true);
			DataTable dataTable = new GenericDataTable("sysproperties");
			dbConn.ExecuteQuery("SELECT COUNT(*) FROM sysproperties", dataTable);
			dbConn.SetIgnoreErrors(false);
			dbConn.Disconnect(true);
			return dataTable.GetRows().size() > 0;
		}
		catch (Throwable exc)
		{
			return false;
		}
	}
	
	/**
	 * Reports that synonyms are not loaded for this server.
	 */
	public boolean LoadSynonyms()
	{
		return false;
	}

	/**
	 * The per-table overloads from here down all return empty strings, so only the whole-database
	 * queries above produce SQL.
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
