/*
 * Reads IBM i catalog metadata for one library and fills a DataSet with rows for tables, columns,
 * indexes, index key columns and primary keys. LoadDBInformation first creates the output tables
 * and opens a connection. It then takes three bulk snapshots: physical files and logical files
 * through DSPFD written to QTEMP outfiles, and columns through QSYS2 SYSCOLUMNS. Finally it walks
 * the table snapshot and, for each table, filters the column and index snapshots by name. The
 * connection, the snapshots and the DataSet are held in fields, so the public Get methods work
 * only while the connection opened by LoadDBInformation is open.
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

public class iSeriesDatabaseInfoLoader {
	private DataSet dataSet;
	private ConnectionInfo connInfo;
	private IQueryProvider queryProvider;
	private DBConnection connection;
	private DataTable tablesInfo;
	private DataTable attributesInfo;
	private DataTable indexesInfo;
	/**
	 * Library name taken from the connection's database; it is the library the bulk queries scan
	 * and the schema written into every attribute, index, index column and key row.
	 */
	private String    userSchema = "";
	
	public iSeriesDatabaseInfoLoader(ConnectionInfo connectionInfo, IQueryProvider queryProvider) {
		connInfo = connectionInfo;
		this.queryProvider = queryProvider;
		userSchema = connInfo.GetDatabase();
	}	
	
	/**
	 * The order matters: the output tables must exist before LoadInformation adds rows, and the
	 * snapshots need the open connection. Any exception stops loading and leaves the DataSet
	 * partly filled; it is then logged and the connection is closed.
	 */
	public void LoadDBInformation(DataSet dataSet) {
		this.dataSet = dataSet;
		
		try {
			CreateDataTables();
			connection = new DBConnection(connInfo);
			connection.Connect(true);
			tablesInfo = GetTablesInfo();
		    attributesInfo = GetAttributesInfo();
		    indexesInfo = GetIndexesInfo();
			LoadInformation();
			connection.Disconnect(true);
		}
		catch(Exception exc) {
            Log.CreateErrorFile(exc.toString());
    		if( DebugFlag.DEBUG ){Log.WriteInfo(exc.toString());}
    		if( DebugFlag.DEBUG ){Log.WriteInfo(Arrays.toString(exc.getStackTrace()));}
            if( DebugFlag.DEBUG ){Log.CloseLog();}
            // The connection is still null when the failure happened in CreateDataTables or in the
            // DBConnection constructor.
            if( connection != null ){connection.Disconnect(true);}
		}
	}
	
	private void LoadInformation() {
		Vector   loadedTbls = new Vector();
		Enumeration iEnum = tablesInfo.GetRows().elements();
		DataRow   currentRow;
		String    tableName;
		String    tableSchema;
		
		while( iEnum.hasMoreElements() ) {
			currentRow  = (DataRow)iEnum.nextElement();
			tableName   = currentRow.GetColumn("APFILE").trim();
			tableSchema = currentRow.GetColumn("APLIB").trim();
			// A file name seen on several snapshot rows gives one Tables row, and the library from
			// its first row is kept.
			if( !loadedTbls.contains(tableName) ) {
				LoadTable(tableName, tableSchema);
				loadedTbls.add(tableName);
			}
		}
	}	
	
	private void LoadTable(String tblName, String tblSchema) {
		DataTable tables    = dataSet.GetTable("Tables");
		DataRow   newTblRow = tables.GetNewRow();
		
		newTblRow.AddColumn(tblName);
		newTblRow.AddColumn(tblSchema);
		// Each table triggers one more DSPFD command and query to read its record format name.
		newTblRow.AddColumn(GetRecordFormat(tblSchema, tblName));
		tables.GetRows().add(newTblRow);
		
		// Columns and indexes are matched by bare table name, not by library.
		LoadAttributes(tblName);
		LoadKeysAndIndexes(tblName);
	}	
	
	private void LoadAttributes(String tblName) {
		DataTable attributes = dataSet.GetTable("Attributes");
		Enumeration iEnum = attributesInfo.GetRows().elements();
		DataRow   currentRow;
        DataRow   newAttRow;
        String    longComment;
        String    colHeading;
        String    colText;
        String    attDecimals;
        
		
		while( iEnum.hasMoreElements() ) {
			currentRow = (DataRow)iEnum.nextElement();
			// The whole column snapshot is scanned once for every table.
			if( currentRow.GetColumn("TABLE_NAME").trim().equals(tblName) ) {
                newAttRow = attributes.GetNewRow();
                // Values are appended by position, so this order must follow the Attributes
                // table's column layout, ending with the three columns added in CreateDataTables.
                newAttRow.AddColumn(userSchema);
                newAttRow.AddColumn(tblName);
                newAttRow.AddColumn(currentRow.GetColumn("COLUMN_NAME").trim());
                newAttRow.AddColumn(currentRow.GetColumn("IS_NULLABLE").trim());    
                newAttRow.AddColumn(currentRow.GetColumn("DATA_TYPE").trim());
                newAttRow.AddColumn(currentRow.GetColumn("LENGTH").trim());
                // Catalog columns that may be null become empty strings, so trim() cannot throw.
                longComment = currentRow.GetColumn("LONG_COMMENT");
                if( longComment == null ) {
                	longComment = "";
                }
                newAttRow.AddColumn(longComment.trim());
                colHeading = currentRow.GetColumn("COLUMN_HEADING");
                if( colHeading == null ) {
                	colHeading = "";
                }
                newAttRow.AddColumn(colHeading.trim());
                colText = currentRow.GetColumn("COLUMN_TEXT");
                if( colText == null ) {
                	colText = "";
                }
                newAttRow.AddColumn(colText.trim());
                attDecimals = currentRow.GetColumn("NUMERIC_SCALE");
                if( attDecimals == null ) {
                	attDecimals = "";
                }
                newAttRow.AddColumn(attDecimals.trim());
				attributes.GetRows().add(newAttRow);
			}
		}
	}
		
	private void LoadKeysAndIndexes(String tblName) {
		DataTable primaryKeys    = dataSet.GetTable("PrimaryKeys");
		DataTable indexes        = dataSet.GetTable("Indexes");
		DataTable indexColumns   = dataSet.GetTable("IndexColumns");
		// Index names are deduplicated only within the current table.
		Vector   loadedIdxs = new Vector();
		Enumeration iEnum = indexesInfo.GetRows().elements();
		DataRow   currentRow;
        DataRow   newPKRow;
        DataRow   newIdxRow;
        DataRow   newIdxAttRow;
        String    idxName;
		String    attName;
		String    idxUnique;
		
		while( iEnum.hasMoreElements() ) {
			currentRow = (DataRow)iEnum.nextElement();
			// Only snapshot rows whose APBOF equals the table name belong to this table.
			if( currentRow.GetColumn("APBOF").trim().equals(tblName) ) {
				idxName   = currentRow.GetColumn("APFILE").trim();
				idxUnique = currentRow.GetColumn("APUNIQ").trim();
				// Each index name gets one Indexes row, but every matching snapshot row gets its
				// own IndexColumns row. For example, an index with two key fields yields one index
				// row and two column rows.
				if( !loadedIdxs.contains(idxName) ) {
			        newIdxRow = indexes.GetNewRow();
			        newIdxRow.AddColumn(userSchema);
	                newIdxRow.AddColumn(tblName);
	                newIdxRow.AddColumn(idxName);
	                newIdxRow.AddColumn(idxUnique);
	                newIdxRow.AddColumn(currentRow.GetColumn("APBOLF").trim());
	                indexes.GetRows().add(newIdxRow);
	                loadedIdxs.add(idxName);
				}
				attName = currentRow.GetColumn("APKEYF").trim();
		        newIdxAttRow = indexColumns.GetNewRow();
		        newIdxAttRow.AddColumn(userSchema);
		        newIdxAttRow.AddColumn(tblName);
		        newIdxAttRow.AddColumn(idxName);
		        newIdxAttRow.AddColumn(attName);
		        newIdxAttRow.AddColumn(currentRow.GetColumn("APKSEQ").trim());
		        newIdxAttRow.AddColumn(currentRow.GetColumn("APKEYN").trim());
		        indexColumns.GetRows().add(newIdxAttRow);
		        
				// For uniqueness codes Y, U, P or S, every key column of that index is also added
				// to PrimaryKeys. If a table has two such indexes, both contribute their columns.
				if( idxUnique.equalsIgnoreCase("Y")
					||idxUnique.equalsIgnoreCase("U")
					||idxUnique.equalsIgnoreCase("P")
					||idxUnique.equalsIgnoreCase("S") ) {
		            newPKRow = primaryKeys.GetNewRow();
	                newPKRow.AddColumn(userSchema);
	                newPKRow.AddColumn(tblName);
	                newPKRow.AddColumn(attName);
	                primaryKeys.GetRows().add(newPKRow);
				}
			}
		}
	}
	
	
	//-- Data Access -----------------------------------------------------------------------
	public DataTable GetTablesInfo() {
		try {
			// QTEMP exists only within the current job, so the SELECT that reads the outfile has
			// to run on this same connection after the command.
			String   iSeriesCommand = new StringBuffer().append("DSPFD FILE(").append(userSchema).append("/*ALL) TYPE(*ACCPTH) FILEATR(*PF) OUTPUT(*OUTFILE) OUTFILE(QTEMP/GXTBLIFO)").toString();
			String      sqlQuery = "";
			DataTable tablesInfo;
			
			// A failed command or query yields an EmptyDataTable rather than an exception, so
			// later steps simply find no rows.
			if( ExecuteISeriesCommand(iSeriesCommand) ) {
				sqlQuery = "SELECT * FROM QTEMP/GXTBLIFO";
				tablesInfo = new GenericDataTable("TablesInfo");
				connection.ExecuteQuery(sqlQuery, tablesInfo);
				return tablesInfo;
			}
			else {
				return new EmptyDataTable("Empty");
			}
		}
		catch(Exception exc) {
			return new EmptyDataTable("Empty");
		}
	}	

	public String GetRecordFormat(String tableSchema, String tableName) {
		String      recordFormat = "";
		
		try {
			String iSeriesCommand = new StringBuffer().append("DSPFD FILE(").append(tableSchema).append("/").append(tableName).append(") TYPE(*RCDFMT) OUTPUT(*OUTFILE) FILEATR(*PF) OUTFILE(QTEMP/GXRCDFMT)").toString();
			String      sqlQuery = "";
			DataTable rcdFmtTbl;
			
			if( ExecuteISeriesCommand(iSeriesCommand) ) {
				sqlQuery = "SELECT RFNAME FROM QTEMP/GXRCDFMT";
				rcdFmtTbl = new GenericDataTable("RcdFmtTbl");
				connection.ExecuteQuery(sqlQuery, rcdFmtTbl);
				// If the outfile has no row, elementAt(0) throws. The catch then leaves
				// recordFormat as "", which is also the result when the command fails.
				recordFormat = ((DataRow)rcdFmtTbl.GetRows().elementAt(0)).GetColumn("RFNAME");
			}
			
			recordFormat = recordFormat.trim();
		}
		catch(Exception exc) {
			//TODO Revisar. Deberia agregar un error en bitacora?
		}

		return recordFormat;
	}		
	
	public DataTable GetAttributesInfo() {
		try {
			// The columns of every table in the library are fetched in one query, and
			// LoadAttributes filters them per table.
			String   sqlQuery = new StringBuffer().append("SELECT * FROM QSYS2/SYSCOLUMNS WHERE TABLE_SCHEMA='" ).append(userSchema).append("'" ).toString();
			DataTable attsInfo;
			
			attsInfo = new GenericDataTable("AttributesInfo");
			connection.ExecuteQuery(sqlQuery, attsInfo);
			return attsInfo;
		}
		catch(Exception exc) {
			return new EmptyDataTable("Empty");
		}
	}	
		
	public DataTable GetIndexesInfo() {
		try {
			// Same as GetTablesInfo, but FILEATR(*LF) selects logical files, which
			// LoadKeysAndIndexes ties to their physical file.
			String   iSeriesCommand = new StringBuffer().append("DSPFD FILE(").append(userSchema).append("/*ALL) TYPE(*ACCPTH) FILEATR(*LF) OUTPUT(*OUTFILE) OUTFILE(QTEMP/GXIDXIFO)").toString();
			String      sqlQuery = "";
			DataTable idxsInfo;
			
			if( ExecuteISeriesCommand(iSeriesCommand) ) {
				sqlQuery = "SELECT * FROM QTEMP/GXIDXIFO";
				idxsInfo = new GenericDataTable("IndexesInfo");
				connection.ExecuteQuery(sqlQuery, idxsInfo);
				return idxsInfo;
			}
			else {
				return new EmptyDataTable("Empty");
			}
		}
		catch(Exception exc) {
			return new EmptyDataTable("Empty");
		}
	}	
	
	
	//-- Private Methods -----------------------------------------------------------------------
	private boolean ExecuteISeriesCommand(String commandStr) {
		try{
			int      commandLength = commandStr.length();
			String   strCmdLength = "";
			String   sqlQuery = "";

			
			// QCMDEXC takes the command text and its length as a decimal literal. For example,
			// length 120 becomes 0000000120.00000 and length 95 becomes 0000000095.00000.
			if( commandLength >= 100 ) {
				strCmdLength = new StringBuffer().append("0000000").append(commandLength).append(".00000").toString();
			}
			else {
				strCmdLength = new StringBuffer().append("00000000").append(commandLength).append(".00000").toString();
			}
			sqlQuery = new StringBuffer().append("CALL QSYS/QCMDEXC ('").append(commandStr).append("',").append(strCmdLength).append(")").toString();
			connection.ExecuteNonQuery(sqlQuery);
			// Any exception from the call is reported as false, not rethrown.
			return true;
		}
		catch(Exception exc) {
			return false;
		}
	}	
	
	/**
	 * Each table is registered under the name the Load methods look up. The extra AddColumn calls
	 * supply the columns for the values appended last per row; for example, TBLRCDFMT holds
	 * GetRecordFormat's result.
	 */
	private void CreateDataTables() {
		DataTable newTable;
		
		newTable = new TablesDataTable("Tables");
        newTable.AddColumn("TBLRCDFMT");
        dataSet.AddTable(newTable);

		newTable = new ViewsDataTable("Views");
        newTable.AddColumn("VIWRCDFMT");
        dataSet.AddTable(newTable);

        newTable = new AttributesDataTable("Attributes");
        newTable.AddColumn("ATTCOLHDG");
        newTable.AddColumn("ATTCOLTXT");
        newTable.AddColumn("ATTDECIMALS");
        dataSet.AddTable(newTable);

        newTable = new PrimaryKeysDataTable("PrimaryKeys");
        dataSet.AddTable(newTable);

        newTable = new ForeignKeysDataTable("ForeignKeys");
        dataSet.AddTable(newTable);

        newTable = new IndexesDataTable("Indexes");
        newTable.AddColumn("IDXRCDFMT");
        dataSet.AddTable(newTable);

        newTable = new IndexesColumnsDataTable("IndexColumns");
        dataSet.AddTable(newTable);
	}
	
}
