/*
 * Supplies the MySQL side of the query provider: the JDBC URL and driver class for one named
 * driver, a connection property, type checks, and INFORMATION_SCHEMA queries for tables, views,
 * columns, primary keys, foreign keys, indexes and index columns. The no-argument queries carry no
 * schema filter, so they return rows from every schema the account can see, while the
 * schema-and-table overloads return empty strings. MySqlDatabaseInfoLoader uses IsEnumType to
 * store enum columns as char.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class MySqlQueryProvider extends AbstractQueryProvider
{
    /**
     * Display name compared with equals in GetConnectionString and GetDriverClass; any other
     * driver name gets an empty string from both.
     */
    public static final String MYSQL = "mySQL JDBC Driver (Type 4)";
    
    public String GetConnectionString (ConnectionInfo connInfo)
    {
        if (connInfo.GetDriver().equals(MYSQL)) 
            return "jdbc:mysql://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
        else return "";
    }

    public String GetDriverClass (String driverName)
    {
        if (driverName.equals(MYSQL)) return "com.mysql.jdbc.Driver";
        else return "";
    }
    
    public void SetConnectionProperties (ConnectionInfo connInfo, Properties props)
    {
        // The loader reads the SHOW results by their labels (Tables_in_<db>, Field, Key_name, ...)
        props.put ("useOldAliasMetadataBehavior", "true");
    }
    
    public boolean IsExceptionName (String objectName)
    {
        return false;
    }
    
    public boolean IsEnumType (String dbType)
    {
        // Exact, case-sensitive match: enum is recognised, while ENUM and set are not.
        if (dbType.equals("enum")) return true;
        else return false;
    }
    
    public boolean LoadSynonyms ()
    {
        return false;
    }
    
    //____________________________________________________________________________
    //  Tables
    public String GetTablesQuery()
    {
        String attsInQuery = "SELECT t.TABLE_NAME AS TBLNAME, t.TABLE_SCHEMA AS TBLSCHEMA";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
        // BASE TABLE keeps only ordinary tables; views come from GetViewsQuery, and other types
        // such as SYSTEM VIEW are excluded.
        String conditionsInQuery = " WHERE t.TABLE_TYPE = 'BASE TABLE'";

        return attsInQuery + tablesInQuery + conditionsInQuery;
    }
    
    //____________________________________________________________________________
    //  Views
    public String GetViewsQuery()
    {
        String attsInQuery = "SELECT t.TABLE_NAME AS VIEWNAME, t.TABLE_SCHEMA AS VIEWSCHEMA";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
        String conditionsInQuery = " WHERE t.TABLE_TYPE = 'VIEW'";

        return attsInQuery + tablesInQuery + conditionsInQuery;
    }
    
    //____________________________________________________________________________
    //  Attributes
    public String GetAttributesQuery()
    {
        String attsInQuery = "SELECT t.TABLE_NAME AS OBJNAME, c.COLUMN_NAME AS ATTNAME, c.IS_NULLABLE AS ATTNULL";
        // CHARACTER_MAXIMUM_LENGTH is NULL for non-character types such as int, so ATTLENGTH can
        // be null.
        attsInQuery = attsInQuery + ", c.DATA_TYPE AS ATTTYPE, c.CHARACTER_MAXIMUM_LENGTH AS ATTLENGTH, c.COLUMN_COMMENT AS ATTDSC";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t, INFORMATION_SCHEMA.COLUMNS c";
        // Joining on both schema and table name keeps same-named tables in different schemas
        // apart.
        String conditionsInQuery = " WHERE t.TABLE_SCHEMA = c.TABLE_SCHEMA AND t.TABLE_NAME = c.TABLE_NAME";
        
        return attsInQuery + tablesInQuery + conditionsInQuery;
    }

    public String GetAttributesQuery(String schema, String table)
    {
        return "";
    }
    
    //____________________________________________________________________________
    //  Primary Keys
    public String GetPrimaryKeysQuery()
    {
        String attsInQuery = "SELECT t.TABLE_NAME AS TBLNAME, c.COLUMN_NAME AS ATTNAME";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t, INFORMATION_SCHEMA.COLUMNS c";
        // A composite key yields one row per key column.
        String conditionsInQuery = " WHERE t.TABLE_SCHEMA = c.TABLE_SCHEMA AND t.TABLE_NAME = c.TABLE_NAME AND c.COLUMN_KEY = 'PRI'";

        return attsInQuery + tablesInQuery + conditionsInQuery;
    }

    public String GetPrimaryKeysQuery(String schema, String table)
    {
        return "";
    }
    
    //____________________________________________________________________________
    //  Foreigns Keys
    public String GetForeignKeysQuery()
    {
        String attsInQuery = "SELECT kcu.TABLE_NAME AS TBLNAME, kcu.COLUMN_NAME AS ATTNAME";
        attsInQuery = attsInQuery + ", kcu.REFERENCED_TABLE_NAME AS FKTBLNAME, kcu.REFERENCED_COLUMN_NAME AS FKATTNAME";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu";
        // Joining on constraint name, schema and table ties each key column to its own foreign-key
        // constraint, and the REFERENCED_ columns give the target table and column.
        String conditionsInQuery = " WHERE c.CONSTRAINT_TYPE = 'FOREIGN KEY' AND c.CONSTRAINT_SCHEMA = kcu.CONSTRAINT_SCHEMA";
        conditionsInQuery = conditionsInQuery + " AND c.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME AND c.TABLE_SCHEMA = kcu.TABLE_SCHEMA AND c.TABLE_NAME = kcu.TABLE_NAME";
        
        return attsInQuery + tablesInQuery + conditionsInQuery;
    }

    public String GetForeignKeysQuery(String schema, String table)
    {
        return "";
    }
    
    //____________________________________________________________________________
    //  Indexes
    public String GetIndexesQuery()
    {
        // STATISTICS holds one row per indexed column, so an index over n columns appears n times;
        // IDXUNIQUE carries NON_UNIQUE, which is 0 for unique indexes.
        String attsInQuery = "SELECT st.TABLE_NAME AS TBLNAME, st.INDEX_NAME AS IDXNAME, st.NON_UNIQUE IDXUNIQUE";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.STATISTICS st";
        String conditionsInQuery = "";

        return attsInQuery + tablesInQuery + conditionsInQuery;
    }

    public String GetIndexesQuery(String schema, String table)
    {
        return "";
    }
    
    //____________________________________________________________________________
    //  Indexes Attributes
    public String GetIndexAttributesQuery()
    {
        // ATTORDER carries COLLATION, which MySQL reports as A for ascending, D for descending or
        // NULL when the column is not sorted.
        String attsInQuery = "SELECT st.TABLE_NAME AS TBLNAME, st.INDEX_NAME IDXNAME, st.COLUMN_NAME ATTNAME, st.COLLATION ATTORDER";
        String tablesInQuery = " FROM INFORMATION_SCHEMA.STATISTICS st";
        String conditionsInQuery = "";

        return attsInQuery + tablesInQuery + conditionsInQuery;
    }

    public String GetIndexAttributesQuery(String schema, String table)
    {
        return "";
    }
    
}
