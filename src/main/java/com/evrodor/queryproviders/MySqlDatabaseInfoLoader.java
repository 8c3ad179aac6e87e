/*
 * Reads a MySQL database's catalogue through SHOW statements and copies it into a DataSet as seven
 * named tables: Tables, Views, Attributes, PrimaryKeys, ForeignKeys, Indexes and IndexColumns.
 * LoadDBInformation is the only public entry point. It registers the empty tables, opens one
 * connection and walks the listed objects. Base tables go through column, foreign key and index
 * loading, and views through column loading only. Each Get...Info helper runs one SHOW query and
 * returns an empty table on failure, so a failed query for one object leaves out that object's
 * rows without stopping the load. Values are appended to each new row by position, and the
 * IQueryProvider is consulted only to recognise enum types.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.EmptyDataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.GenericDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class MySqlDatabaseInfoLoader
{
    /**
     * Destination set that the loaders fill; it is assigned on each LoadDBInformation call, so
     * every private method depends on that call having run first.
     */
    private DataSet _dataSet;
    private ConnectionInfo _connInfo;
    private IQueryProvider _queryProvider;
    /**
     * Created anew in each LoadDBInformation call; all four Get...Info queries run on it.
     */
    private DBConnection _connection;

    public MySqlDatabaseInfoLoader(ConnectionInfo connInf, IQueryProvider queryProv)
    {
        _connInfo = connInf;
        _queryProvider = queryProv;
    }
    
    /**
     * Registers the result tables before connecting, so the set holds all seven tables even when
     * connecting or loading fails. Any exception is written to the error file and the connection,
     * if present, is disconnected; nothing is rethrown, so callers may receive a partly filled
     * set.
     */
    public void LoadDBInformation (DataSet dSet)
    {
        _dataSet = dSet;
        
        try
        {
            // Must come before LoadInformation, whose loaders fetch these tables from the set by
            // name.
            this.CreateDataTables ();
            _connection = new DBConnection (_connInfo);
            _connection.Connect (true);

            this.LoadInformation();
            _connection.Disconnect (true);
        }
        catch (Exception exc)
        {
            Log.CreateErrorFile (exc.toString());
            if (DebugFlag.DEBUG) Log.WriteInfo (exc.toString());
            if (DebugFlag.DEBUG) Log.WriteInfo (Arrays.toString (exc.getStackTrace()));
            if (DebugFlag.DEBUG) Log.CloseLog();
            if (_connection != null) _connection.Disconnect (true);
        }
    }
    
    private void LoadInformation ()
    {
        // SHOW FULL TABLES adds the Table_type column; if it yields no rows, the plain SHOW TABLES
        // listing is used instead.
        DataTable tablesInfo = this.GetTablesInfo (true);
        if (tablesInfo.GetRows().size() == 0) tablesInfo = this.GetTablesInfo (false);
        
        Enumeration iEnum = tablesInfo.GetRows().elements();
        while (iEnum.hasMoreElements())
        {
            DataRow currentRow = (DataRow) iEnum.nextElement();
            // MySQL names the listing column Tables_in_ followed by the schema, e.g.
            // Tables_in_shop for database Shop, so the name is lowercased here just as it is in
            // the query.
            String tableName = currentRow.GetColumn ("Tables_in_" + _connInfo.GetDatabase().toLowerCase()).trim();
            
            String tableType = currentRow.GetColumn ("Table_type").trim();
            // An empty type counts as a base table, so rows from the plain listing are still
            // loaded as tables; any type other than BASE TABLE or VIEW is skipped.
            if (tableType.equals("")) tableType = "BASE TABLE";
            
            if (tableType.equals("BASE TABLE")) this.LoadTable (tableName);
            else if (tableType.equals("VIEW")) this.LoadView (tableName);
        }
    }

    /**
     * Adds a Tables row of name and database, then loads columns (which also yield primary keys),
     * foreign keys and indexes for the table.
     */
    private void LoadTable (String tblName)
    {
        DataTable tables = _dataSet.GetTable ("Tables");
        DataRow newTblRow = tables.GetNewRow();
        newTblRow.AddColumn (tblName);
        newTblRow.AddColumn (_connInfo.GetDatabase());
        tables.GetRows().add (newTblRow);
        
        this.LoadAttributes (tblName);
        this.LoadForeignKeys (tblName);
        this.LoadIndexes (tblName);
    }
    
    /**
     * Views get a Views row and their columns only; no key or index lookups are made for them.
     */
    private void LoadView (String tblName)
    {
        DataTable views = _dataSet.GetTable ("Views");
        DataRow newTblRow = views.GetNewRow();
        newTblRow.AddColumn (tblName);
        newTblRow.AddColumn (_connInfo.GetDatabase());
        views.GetRows().add (newTblRow);
        
        this.LoadAttributes (tblName);
    }
    
    /**
     * Turns each SHOW FULL COLUMNS row into an Attributes row, plus a PrimaryKeys row when its Key
     * is PRI.
     */
    private void LoadAttributes (String tblName)
    {
        DataTable attributesInfo = this.GetAttributesInfo(tblName);
        
        DataTable attributes = _dataSet.GetTable ("Attributes");
        Enumeration iEnum = attributesInfo.GetRows().elements();
        while (iEnum.hasMoreElements())
        {
            DataRow currentRow = (DataRow) iEnum.nextElement();
            DataRow newAttRow = attributes.GetNewRow();
            String attName = currentRow.GetColumn ("Field").trim();
            String typeAndLength = currentRow.GetColumn ("Type").trim();
            String enumValues = "";
                        
            // Splits the Type text at the first parentheses: varchar(45) gives type varchar and
            // length 45, int gives type int and length 0, and decimal(10,2) keeps length 10,2 as
            // text.
            int idxLParent = typeAndLength.indexOf ("(");
            int idxRParent = typeAndLength.indexOf (")");
            String attType = "";
            String attLength = "0";
            if (idxLParent != -1) 
            {
                attType = typeAndLength.substring (0, idxLParent);
                // Enum columns are stored as char with length 0, and the parenthesised list goes
                // to enumValues, e.g. enum('a','b') keeps 'a','b'.
                if (_queryProvider.IsEnumType (attType))
                {
                    attType = "char";
                    enumValues = typeAndLength.substring (idxLParent + 1,  idxRParent);
                }
                else attLength = typeAndLength.substring (idxLParent + 1,  idxRParent);
            }
            else attType = typeAndLength;

            // Values are added by position (database, table, name, nullability, type, length,
            // description, Extra, enum values), so this order must follow the Attributes column
            // layout.
            newAttRow.AddColumn (_connInfo.GetDatabase());
            newAttRow.AddColumn (tblName);
            newAttRow.AddColumn (attName);
            newAttRow.AddColumn (currentRow.GetColumn ("Null").trim());
            newAttRow.AddColumn (attType);
            newAttRow.AddColumn (attLength);
            String attDsc = "";
            // A failure reading Comment leaves the description empty instead of ending the load.
            try { attDsc = currentRow.GetColumn ("Comment").trim(); } catch (Exception exc) {}
            newAttRow.AddColumn (attDsc);
            newAttRow.AddColumn (currentRow.GetColumn ("Extra").trim());
            newAttRow.AddColumn (enumValues.trim());
            attributes.GetRows().add (newAttRow);
            
            String keyCol = currentRow.GetColumn ("Key");
            // Each column of a composite primary key adds its own PrimaryKeys row, in the order
            // SHOW COLUMNS lists them.
            if (keyCol != null && keyCol.trim().equals("PRI"))
                this.AddPrimaryKey (tblName, attName);
        }
    }

    /**
     * Foreign keys come from the text of SHOW CREATE TABLE; each line that starts with CONSTRAINT
     * is handed to AddForeignKey.
     */
    private void LoadForeignKeys (String tblName)
    {
        DataTable createTableInfo = this.GetCreateTableInfo (tblName);
        Enumeration iEnum = createTableInfo.GetRows().elements();
        while (iEnum.hasMoreElements())
        {
            DataRow currentRow = (DataRow) iEnum.nextElement();
            String createTable = currentRow.GetColumn ("Create Table");
            String[] lines = createTable.split ("\n");
            for (int i = 0; i < lines.length; i++)
            {
                String currLine = lines[i].trim();
                if (currLine.startsWith ("CONSTRAINT")) this.AddForeignKey(tblName, currLine);
            }
        }
    }
    
//    CONSTRAINT `b` FOREIGN KEY (`idc1`, `idc2`) REFERENCES `table2` (`col1`, `col2`),
    private long lastFKId = 0;
    /**
     * Parses one constraint line by fixed offsets, using the sample line above; lines without
     * FOREIGN KEY, such as other constraint kinds, add nothing.
     */
    private void AddForeignKey (String tblName, String constraint)
    {
        DataTable foreignKeys = _dataSet.GetTable ("ForeignKeys");
        
        int idxOfFK = constraint.indexOf ("FOREIGN KEY");
        if (idxOfFK != -1)
        {
            int idxOfRef = constraint.indexOf ("REFERENCES");

            // Plus 13 skips FOREIGN KEY, a space and the opening parenthesis; REFERENCES minus 2
            // drops the closing parenthesis and its space, so the sample gives `idc1`, `idc2`.
            int idxFFKP = idxOfFK + 13;
            int idxSFKP = idxOfRef - 2;

            // Plus 12 skips REFERENCES, a space and the opening backtick; the list runs up to the
            // last character, so the sample's trailing comma is dropped and refsStr is `col1`,
            // `col2`).
            int idxFRefP = constraint.indexOf ("(", idxOfRef + 12) + 1;
            int idxSRefP = constraint.length() - 1;
            
            // Ends three characters before the list, leaving out the closing backtick, the space
            // and the parenthesis: table2 in the sample.
            String fkTblName = constraint.substring (idxOfRef + 12, idxFRefP - 3);
            String fksStr = constraint.substring (idxFFKP, idxSFKP);
            String refsStr = constraint.substring (idxFRefP, idxSRefP);
            
            // The two lists are paired by position, giving one ForeignKeys row per column pair.
            String[] fks = fksStr.split (",");
            String[] refs = refsStr.split (",");
            
            // lastFKId counts constraints across all tables on this instance, so all rows of one
            // constraint share a tag such as I001 and the next constraint gets I002.
            lastFKId++;
            for (int i = 0; i < fks.length; i++)
            {
                // Splitting `idc1` on backticks gives an empty string, then idc1, then whatever
                // follows, so element 1 is the bare name; the trailing parenthesis of the last
                // reference lands in element 2.
                String[] currFK = (fks[i]).split ("`");
                String[] currRef = (refs[i]).split ("`");

                DataRow newFKRow = foreignKeys.GetNewRow();
                newFKRow.AddColumn (_connInfo.GetDatabase());
                newFKRow.AddColumn (tblName);
                newFKRow.AddColumn (currFK[1].trim());
                newFKRow.AddColumn (_connInfo.GetDatabase());
                newFKRow.AddColumn (fkTblName);
                newFKRow.AddColumn (currRef[1].trim());
                newFKRow.AddColumn ("I00" + lastFKId);

                foreignKeys.GetRows().add (newFKRow);
            }
        }
    }
    
    private void AddPrimaryKey (String tblName, String attName)
    {
        DataTable primaryKeys = _dataSet.GetTable ("PrimaryKeys");
        DataRow newPKRow = primaryKeys.GetNewRow();
        newPKRow.AddColumn (_connInfo.GetDatabase());
        newPKRow.AddColumn (tblName);
        newPKRow.AddColumn (attName);
        primaryKeys.GetRows().add (newPKRow);
    }

    /**
     * SHOW INDEX returns one row per column of each index, so Indexes gets one row per index name
     * while IndexColumns gets every row.
     */
    private void LoadIndexes (String tblName)
    {
        DataTable indexesInfo = this.GetIndexesInfo(tblName);
        
        DataTable indexes = _dataSet.GetTable ("Indexes");
        DataTable indexColumns = _dataSet.GetTable ("IndexColumns");
        // Index names already written for this table; a fresh list per table lets a name such as
        // PRIMARY appear once for each table.
        Vector loadedIdxs = new Vector();
        
        Enumeration iEnum = indexesInfo.GetRows().elements();
        while (iEnum.hasMoreElements())
        {
            DataRow currentRow = (DataRow) iEnum.nextElement();
            
            String idxName = currentRow.GetColumn ("Key_name").trim();
            
            if (!loadedIdxs.contains (idxName))
            {
                DataRow newIdxRow = indexes.GetNewRow();
                newIdxRow.AddColumn (_connInfo.GetDatabase());
                newIdxRow.AddColumn (tblName);
                newIdxRow.AddColumn (idxName);
                // Non_unique is stored as returned: 0 for unique indexes, 1 otherwise.
                newIdxRow.AddColumn (currentRow.GetColumn ("Non_unique").trim());
                indexes.GetRows().add (newIdxRow);
                
                loadedIdxs.add (idxName);
            }
            
            String attName = currentRow.GetColumn ("Column_name").trim();
            DataRow newIdxAttRow = indexColumns.GetNewRow();
            newIdxAttRow.AddColumn (_connInfo.GetDatabase());
            newIdxAttRow.AddColumn (tblName);
            newIdxAttRow.AddColumn (idxName);
            newIdxAttRow.AddColumn (attName);
            newIdxAttRow.AddColumn (currentRow.GetColumn ("Collation").trim());
            // Seq_in_index is the column's 1-based position within the index.
            newIdxAttRow.AddColumn (currentRow.GetColumn ("Seq_in_index").trim());
            indexColumns.GetRows().add (newIdxAttRow);
        }
    }

    /**
     * True runs SHOW FULL TABLES and false runs plain SHOW TABLES; any exception yields an
     * EmptyDataTable, which LoadInformation treats as an empty listing.
     */
    private DataTable GetTablesInfo (boolean fullInfo)
    {
        try
        {
            String full = fullInfo ? " FULL" : "";
            String sqlQuery = "SHOW" + full + " TABLES FROM `" + _connInfo.GetDatabase().toLowerCase() + "`";
            GenericDataTable tblsInfo = new GenericDataTable ("TablesInfo");

            // All four Get...Info methods use the same SetIgnoreErrors bracket and the same
            // empty-table fallback.
            _connection.SetIgnoreErrors (true);
            _connection.ExecuteQuery (sqlQuery, tblsInfo);
            _connection.SetIgnoreErrors (false);
            
            return tblsInfo;
        }
        catch (Exception exc)
        {
            return new EmptyDataTable ("Empty");
        }
    }

    private DataTable GetAttributesInfo (String tblName)
    {
        try
        {
            // FULL adds the Comment column that LoadAttributes reads.
            String sqlQuery = "SHOW FULL COLUMNS FROM `" + tblName + "` FROM `" + _connInfo.GetDatabase().toLowerCase() + "`";
            GenericDataTable attsInfo = new GenericDataTable ("AttributesInfo");

            _connection.SetIgnoreErrors (true);
            _connection.ExecuteQuery (sqlQuery, attsInfo);
            _connection.SetIgnoreErrors (false);
            
            return attsInfo;
        }
        catch (Exception exc)
        {
            return new EmptyDataTable ("Empty");
        }
    }

    private DataTable GetCreateTableInfo (String tblName)
    {
        try
        {
            // Names no database, so it runs against the connection's current one; the Create Table
            // column of the result holds the DDL that LoadForeignKeys splits by line.
            String sqlQuery = "SHOW CREATE TABLE `" + tblName + "`";
            GenericDataTable crtTblInfo = new GenericDataTable ("CreateTableInfo");

            _connection.SetIgnoreErrors (true);
            _connection.ExecuteQuery (sqlQuery, crtTblInfo);
            _connection.SetIgnoreErrors (false);
            
            return crtTblInfo;
        }
        catch (Exception exc)
        {
            return new EmptyDataTable ("Empty");
        }
    }

    private DataTable GetIndexesInfo (String tblName)
    {
        try
        {
            String sqlQuery = "SHOW INDEX FROM `" + tblName + "` FROM `" + _connInfo.GetDatabase().toLowerCase() + "`";
            GenericDataTable indexesInfo = new GenericDataTable ("IndexesInfo");

            _connection.SetIgnoreErrors (true);
            _connection.ExecuteQuery (sqlQuery, indexesInfo);
            _connection.SetIgnoreErrors (false);
            
            return indexesInfo;
        }
        catch (Exception exc)
        {
            return new EmptyDataTable ("Empty");
        }
    }
    
    /**
     * The names given here are the keys that every loader passes to GetTable, so renaming one here
     * must be matched there.
     */
    private void CreateDataTables ()
    {
        DataTable newTable = new TablesDataTable ("Tables");
        _dataSet.AddTable (newTable);
        
        newTable = new ViewsDataTable ("Views");
        _dataSet.AddTable (newTable);
        
        newTable = new AttributesDataTable ("Attributes");
        newTable.AddColumn ("ATTAUTONUM");
        newTable.AddColumn ("ENUMVALUES");
        _dataSet.AddTable (newTable);

        newTable = new PrimaryKeysDataTable ("PrimaryKeys");
        _dataSet.AddTable (newTable);
        
        newTable = new ForeignKeysDataTable ("ForeignKeys");
        _dataSet.AddTable (newTable);

        newTable = new IndexesDataTable ("Indexes");
        _dataSet.AddTable (newTable);

        newTable = new IndexesColumnsDataTable ("IndexColumns");
        _dataSet.AddTable (newTable);
    }
}
