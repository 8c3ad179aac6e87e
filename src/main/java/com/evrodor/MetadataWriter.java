/*
 * Builds an XML metadata document that describes a database's tables, views, columns, foreign keys
 * and indexes from a DataSet of schema query results. In batch mode WriteMetadata connects, loads
 * the DataSet through GetDBInformation and disconnects before writing anything; otherwise it uses
 * the DataSet passed to the constructor. The output is written top down: an Info block, then
 * Tables (each with Attributes, ForeignKeys and Indexes), then Views (Attributes only). All Write
 * methods share the writer, DataSet, helper and query provider fields, so the private ones only
 * work after WriteMetadata has set ds and writer. Many values are adjusted according to the DBMS
 * name from ConnectionInfo.
 */
package com.evrodor;

import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.queryproviders.DBConnectionProvider;
import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.ProviderFactory;
import com.evrodor.queryproviders.SqlServerQueryProvider;
import com.evrodor.xml.XmlReader;
import com.evrodor.xml.XmlWriter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataWriter {
	/**
	 * Source of every row written; tables are looked up by name, and a missing table is treated as
	 * empty rather than as an error.
	 */
	private DataSet ds;
	private ConnectionInfo connInfo;
	private IQueryProvider queryProvider;
	private MetadataWriterHelper helper;
	private XmlWriter writer;
	/**
	 * True means WriteMetadata reads ds from the live database itself; false means it uses the
	 * DataSet given by the caller.
	 */
	private boolean batchMode;

	public static void main(String[] args) {
		// The flag must be set before anything logs; StartLog runs only in debug mode, matching
		// the CloseLog at the end of WriteMetadata.
		DebugFlag.DEBUG = ReadDebugInfoFromConfig();
		if (DebugFlag.DEBUG) {
			Log.StartLog();
		}
		
		// The single-argument constructor selects batch mode, so running from the command line
		// always reads the schema from the database.
		ConnectionInfo connInf = new ConnectionInfo(args);
		MetadataWriter mdataWriter = new MetadataWriter(connInf);		
		mdataWriter.WriteMetadata();
	}
	
	/**
	 * Walks the log4net, root and level elements of the config file and reads the level's value
	 * attribute; any exception while reading falls back to false.
	 */
	public static boolean ReadDebugInfoFromConfig(){
		try{
			XmlReader reader = new XmlReader("ReverseEngineering.exe.config");
			reader.Read("log4net");
			reader.Read("root");
			reader.Read("level");
			String debugSetting = reader.ReadAttributeValue("value");
			reader.Close();
			// The comparison is case-sensitive, so "debug" or "INFO" both give false.
			if(debugSetting.equals("DEBUG") || debugSetting.equals("ALL"))
				return true;
			return false;
		}catch(Exception exc){
			return false;
		}
	}
	
	/**
	 * Base constructor; a null writer tells WriteMetadata to create a file writer itself, and the
	 * provider is chosen by ProviderFactory from the connection info.
	 */
	public MetadataWriter(ConnectionInfo connInf) {
		connInfo = connInf;
		writer = null;
		helper = new MetadataWriterHelper(connInfo);
		queryProvider = ProviderFactory.GetQueryProvider(connInfo);
		batchMode = true;
	}
	
	/**
	 * batchMode is reset after this(), so the caller's DataSet is used as is and must already hold
	 * the named tables.
	 */
	public MetadataWriter(DataSet dSet, ConnectionInfo connInf) {
		this(connInf);
		ds = dSet;
		batchMode = false;
	}
	
	/**
	 * The caller's writer is kept, so WriteMetadata skips choosing a file path.
	 */
	public MetadataWriter(ConnectionInfo connInf, XmlWriter writer) {
		this(connInf);
		this.writer = writer;
		batchMode = true;
	}

	/**
	 * Any Throwable is caught and written to the error file, then the connection and writer are
	 * released; nothing is rethrown, so the outcome is visible only through the log.
	 */
	public void WriteMetadata() {
		DBConnection conn = null;
		
		try {			
			if (batchMode)
			{
				conn = (new DBConnectionProvider()).GetConnection(connInfo);		
				conn.Connect(false);
				// The schema is loaded fully into memory and the connection closed before any XML
				// is written.
				ds = conn.GetDBInformation();
				conn.Disconnect(false);	
			}
				
			if (writer == null)
			{
				String metadataPath = connInfo.GetMetadataPath();
				// A blank or whitespace-only path falls back to the default file name.
				if (metadataPath.trim().equals(""))				
					metadataPath = "DVGMetadata.xml";
				
				writer = new XmlWriter(metadataPath, "UTF-8");
			}

			// The call order here fixes the document layout: Info, then Tables, then Views, all
			// inside the Metadata root.
			writer.WriteStartDocument();
			writer.WriteComment("Database Schema File");
			writer.WriteStartElement("Metadata");
			WriteConnectionInformation();
			WriteTables();			
			WriteViews();
			writer.WriteEndElement(); // End Metadata
			writer.Flush();
			writer.Close();
		}
		catch (Throwable exc)
		{		
			Log.CreateErrorFile(exc.toString());
			if (DebugFlag.DEBUG)			
				Log.WriteInfo(exc.getMessage());
			
			// conn is non-null once obtained, so Disconnect may run here even if the normal
			// disconnect already ran.
			if (conn != null)
				conn.Disconnect(false);
			
			// The partial document is flushed and closed as it stands, with its open elements left
			// unclosed.
			if (writer != null)
			{
				writer.Flush();
				writer.Close();
			}
		}
		
		// Runs after both success and failure, pairing with StartLog in main.
		if (DebugFlag.DEBUG)
			Log.CloseLog();
	}
	
	/**
	 * Replaces any existing writer; because writer is then non-null, the default-path logic in
	 * WriteMetadata is skipped.
	 */
	public void WriteMetadata(String filePath) {
		writer = new XmlWriter(filePath, "UTF-8");
		this.WriteMetadata();
	}
	
	
	/**
	 * Mechanism is always "JDBC", and Date is the current time in Date.toString's default format.
	 */
	private void WriteConnectionInformation() {
		writer.WriteStartElement("Info");
		writer.WriteElementString("DBMS", connInfo.GetDBMS());
		writer.WriteElementString("Mechanism", "JDBC");
		writer.WriteElementString("Server", connInfo.GetServer());
		writer.WriteElementString("Database",connInfo.GetDatabase());
		writer.WriteElementString("Username", connInfo.GetUsername());
		writer.WriteElementString("Date", new Date().toString());
		writer.WriteEndElement(); // End Info
	}
	
	/**
	 * An empty Tables element is still written when the DataSet has no Tables table.
	 */
	private void WriteTables() {
		String tableName;
		String tableSchema;		
		String recordFormat;
		
		writer.WriteStartElement("Tables");
		
		DataTable tables = ds.GetTable("Tables");		
		if (tables != null)
		{			
			// The count covers every row, including rows later skipped by IsExceptionName.
			writer.WriteComment("Number of Tables = " + tables.GetRows().size());					
			Enumeration iEnum = tables.GetRows().elements();
			while (iEnum.hasMoreElements())
			{				
				DataRow currentRow = (DataRow)iEnum.nextElement();
		        tableName = currentRow.GetColumn("TBLNAME");
		        
		        
				// Names the provider flags are skipped entirely, together with their columns, keys
				// and indexes.
				if (!queryProvider.IsExceptionName(tableName))
				{
					writer.WriteStartElement("Table");						
					tableSchema = currentRow.GetColumn("TBLSCHEMA");							
					writer.WriteElementString("Name", tableName.trim());
					writer.WriteElementString("Schema", tableSchema.trim());				
				
					// Record Format section, only for iSeries Native
					if (connInfo.GetDBMS().equals("iSeries Native"))
					{
						recordFormat = currentRow.GetColumn("TBLRCDFMT").trim();
						writer.WriteElementString("RecordFormat",recordFormat); 			
					}
					
					// For a synonym, Name and Schema keep the synonym's own values, but tableName
					// and tableSchema are switched to the referenced table, so columns, keys and
					// indexes come from the base table; e.g. a row pointing at B.T writes
					// SynonymOf "B.T" and then filters by ("B", "T").
					if (queryProvider.LoadSynonyms()) {					
						String refTableSchema = currentRow.GetColumn("REFTBLSCHEMA").trim();
						String refTableName = currentRow.GetColumn("REFTBLNAME").trim();
						
						if (queryProvider.IsSynonym(tableSchema, refTableSchema, tableName, refTableName))
						{
							writer.WriteElementString("SynonymOf", refTableSchema + "." + refTableName);
							tableName = refTableName;
							tableSchema = refTableSchema;
						}
					}
					
					// tableName is passed untrimmed, so the filters match the raw TBLNAME, or the
					// trimmed REFTBLNAME for a synonym.
					WriteAttributes(tableSchema.trim(), tableName, true);
					WriteForeignKeys(tableSchema.trim(), tableName);
					WriteIndexes(tableSchema.trim(), tableName);
					writer.WriteEndElement(); // End Table
				}
			}		
		}
		
		writer.WriteEndElement(); //End Tables
	}

	/**
	 * Views get the same filtering as tables but no keys or indexes; isTable false also suppresses
	 * the IsPrimaryKey lookup.
	 */
	private void WriteViews() {
		String viewName;
		String viewSchema;
		
		writer.WriteStartElement("Views");
		DataTable views = ds.GetTable("Views");
		if (views != null)
		{
			writer.WriteComment("Number of Views = " + views.GetRows().size());					
			
			Enumeration iEnum = views.GetRows().elements();
			while (iEnum.hasMoreElements())
			{				
				DataRow currentRow = (DataRow)iEnum.nextElement();
		        viewName = currentRow.GetColumn("VIEWNAME");
				
				if (!queryProvider.IsExceptionName(viewName))
				{
					writer.WriteStartElement("View");
					viewSchema = currentRow.GetColumn("VIEWSCHEMA");
					writer.WriteElementString("Name", viewName.trim());
					writer.WriteElementString("Schema", viewSchema.trim());				
					WriteAttributes(viewSchema.trim(), viewName, false);
					writer.WriteEndElement(); // End View
				}
			}				
			
		}
		writer.WriteEndElement(); // End Views		
	}	
	
	/**
	 * Writes one Attribute element per distinct ATTNAME among the rows for this object, keeping
	 * the first occurrence; length, decimals, type and autonumber are normalized per DBMS before
	 * writing.
	 */
	private void WriteAttributes(String objSchema, String objName, boolean isTable) {
		int pksLength,i;
		String attName, attDescription, attType, attLength, attNull;
		String attAutoNum;
		String colHeading, colText, attDecimals, attPos;
		String[] enumValues;
		
		writer.WriteStartElement("Attributes");		
				
		Vector attributesRows = null;
		Vector pksRows = null;
		Vector attNames = new Vector();
		
		DataTable attributes = ds.GetTable("Attributes");		
		if (attributes != null)
		{
			attributesRows = attributes.GetRowsByFilter(new String[]{objSchema, objName});
			Enumeration attsEnum = attributesRows.elements();
			while (attsEnum.hasMoreElements()) {				
				DataRow currentRow = (DataRow) attsEnum.nextElement();
				attName = currentRow.GetColumn("ATTNAME");
				
				// If there are views using more than one table the attributes repeat
				if (!attNames.contains(attName))
				{
					attNames.add(attName);
					writer.WriteStartElement("Attribute");
					// These variables live across iterations, and pksLength is only reassigned
					// when a PrimaryKeys table exists, so without this reset a previous column's
					// primary-key count could carry over.
					pksLength = 0;					
					enumValues = null;				

					attDescription = currentRow.GetColumn("ATTDSC");
					attType = currentRow.GetColumn("ATTTYPE");
					attLength = currentRow.GetColumn("ATTLENGTH");								
					attNull = currentRow.GetColumn("ATTNULL");
					attNull = helper.GetAttNull(attNull);				
					
					attDecimals = "0";
					
					// MySQL can report length and scale together, e.g. "10,2" gives Length "10"
					// and Decimals "2"; anything that does not split into exactly two parts is
					// left unchanged.
					if (connInfo.GetDBMS().equals("MySQL") && (attLength.indexOf(",") != -1))
					{
						String[] lenAndDec = attLength.split(",");
						
						if (lenAndDec.length == 2)
						{
							attLength = lenAndDec[0];
							attDecimals = lenAndDec[1];
						}
					}
					
					// For an Oracle NUMBER of length 22, the length is replaced by the precision,
					// plus one when the scale is positive: precision 10 and scale 2 gives Length
					// "11", Decimals "2", while scale 0 gives "10"; a non-numeric value leaves
					// both unchanged.
					if (connInfo.GetDBMS().equals("Oracle") && !attLength.equals("") && attType.equals("NUMBER"))
					{						
						try {
							int numLength = Integer.parseInt(attLength);
							
							if (numLength == 22) {
								String attPrec = currentRow.GetColumn("ATTPREC");
								String attScale = currentRow.GetColumn("ATTSCALE");
								
								numLength = Integer.parseInt(attPrec);
								int numScale = Integer.parseInt(attScale);
								if (numScale > 0) {
									numLength++;								
									attDecimals = attScale;
								}
								
								attLength = "" + numLength;
							}
						}
						catch(Exception exc) {}
					}
					
					attPos = "";				
					// For SQL Server numeric types, an empty length takes the precision, and a
					// smaller length is raised to it: length "9" with precision "18" becomes "18",
					// while "20" stays "20"; a non-blank scale becomes the decimals.
					if (connInfo.GetDBMS().equals("SQL Server"))
					{
						attPos = currentRow.GetColumn("ATTPOS");
						
						if (attType.equals("decimal") || attType.equals("money") || attType.equals("smallmoney") ||
							attType.equals("float") || attType.equals("real"))
						{							
							String attPrec = currentRow.GetColumn("ATTPREC");
							String attScale = currentRow.GetColumn("ATTSCALE");
						
							if (attLength.equals(""))
								attLength= attPrec;
							else
							{
								if (!attPrec.trim().equals(""))
								{
									try {
										int numLength = Integer.parseInt(attLength);								
										int numPrec = Integer.parseInt(attPrec);
										
										if (numPrec > numLength) {
											attLength = String.valueOf(numPrec);
										}									
																		
									}
									catch(Exception exc) {}
								}
							}
							
							if (!attScale.trim().equals(""))							
							{								
								attDecimals = attScale;								
							} 
						}
					}
					
					colHeading = "";
					colText = "";
					// For the iSeries DBMSs, ATTDECIMALS overrides any decimals set earlier; a
					// null or blank value becomes "0" further down.
					if(connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native"))
					{
						colHeading = currentRow.GetColumn("ATTCOLHDG");
						colText = currentRow.GetColumn("ATTCOLTXT");
						attDecimals = currentRow.GetColumn("ATTDECIMALS");					
					}									
					
					writer.WriteElementString("Name", attName.trim());
					
					if (attDescription != null)
					{
						if (!attDescription.trim().equals(""))						
							writer.WriteElementString("Description", attDescription.trim());
					}
					
					// The Informix type is mapped first because, for Informix and PostgreSQL, the
					// autonumber flag is derived from the type string rather than from the
					// ATTAUTONUM column.
					if (connInfo.GetDBMS().equals("Informix"))
						attType = helper.GetInformixAttributeType(attType);				
					
					if (connInfo.GetDBMS().equals("PostgreSQL") || connInfo.GetDBMS().equals("Informix"))
						attAutoNum = attType.trim();
					else
						attAutoNum = currentRow.GetColumn("ATTAUTONUM");					
					
					// The helper's result is used as the flag text, and an empty result is written
					// as "False".
					attAutoNum = helper.GetAttributeAutonumber(attAutoNum);
					if (attAutoNum.equals(""))
						attAutoNum = "False";
					
					// A negative length becomes "0"; for SQL Server without a sysproperties table,
					// nvarchar and varchar are renamed to their max forms with length 2048; the
					// cast relies on the SQL Server provider being a SqlServerQueryProvider.
					if (attLength.trim().startsWith("-"))
					{						
						attLength = "0";
						
						if (connInfo.GetDBMS().equals("SQL Server") && !((SqlServerQueryProvider)queryProvider).HasSyspropertiesTable())
						{
							if (attType.trim().equals("nvarchar"))
							{
								attType = "nvarcharmax";
								attLength = "2048";
							}
							if (attType.trim().equals("varchar"))
							{
								attType = "varcharmax";
								attLength = "2048";
							}
						}
					}
					
					// Null or blank decimals are written as "0".
					if (attDecimals == null)
						attDecimals = "0";
					else
					{
						if (attDecimals != null && attDecimals.trim().equals(""))
							attDecimals = "0";
					}
					
					if (connInfo.GetDBMS().equals("MySQL"))						
					{
						// An empty ENUMVALUES string splits to a single empty element, which the
						// check below treats as having no enum values.
						enumValues = currentRow.GetColumn("ENUMVALUES").split(",");					
					}				
					
					writer.WriteElementString("Type", attType.trim());
					
					// Stays -1 only when there are no enum values; any enum branch raises it to at
					// least 0.
					int largerValue = -1;
					
					// Each value loses its surrounding quotes when it starts with one, and the
					// longest stripped value becomes the length: 'a','bcd' writes values a and bcd
					// with Length "3".
					if (enumValues != null && enumValues.length > 0 && !enumValues[0].equals(""))
					{												
						writer.WriteStartElement("EnumValues");
						
						for (i=0; i < enumValues.length; i++)
						{
							String currValue = enumValues[i];
							
							int valueLen = currValue.length();							
							
							if (currValue.startsWith("'"))
							{								
								currValue = currValue.substring(1, valueLen - 1);
								valueLen -= 2;								
							}							
							
							if (valueLen > largerValue)
								largerValue = valueLen;							
							
							writer.WriteElementString("Value", currValue);
						}
						
						writer.WriteEndElement();					
						
						attLength = "" + largerValue; //Get size of larger string at enum as size of attribute
					}				
					

					writer.WriteElementString("Length", attLength.trim());
					writer.WriteElementString("Decimals", attDecimals.trim());
					writer.WriteElementString("AllowNulls", attNull.trim());
					
					writer.WriteElementString("Autonumber", attAutoNum.trim());
					
					if (!colHeading.trim().equals(""))			
						writer.WriteElementString("ColumnHeading", colHeading.trim());
					
					if (!colText.trim().equals(""))
						writer.WriteElementString("ColumnText", colText.trim());

					if (!attPos.trim().equals(""))
						writer.WriteElementString("Position",attPos.trim());

					// IsPrimaryKey is written only when a PrimaryKeys row matches schema, name and
					// column; it is never written as "False".
					if (isTable)
					{
						DataTable primaryKeys = ds.GetTable("PrimaryKeys");		
						if (primaryKeys != null)
						{
							
							pksRows = primaryKeys.GetRowsByFilter(new String[]{objSchema, objName, attName});
								
							pksLength = pksRows.size();
						}
						
						if (pksLength != 0)					
							writer.WriteElementString("IsPrimaryKey", "True");
					}
						
					writer.WriteEndElement(); // End Attribute
				}
			}
		}
		
		writer.WriteEndElement(); // End Attributes
	}
	
	/**
	 * Groups the rows for this table by FKID into id -> [referenced table, list of (column,
	 * referenced column)] and writes one ForeignKey per id; the ForeignKeys element is omitted
	 * entirely when there are no rows.
	 */
	private void WriteForeignKeys(String tableSchema, String tableName) {
		String fkId;
		String[] fkRel;
		
		DataTable foreignKeys = ds.GetTable("ForeignKeys");		
		if (foreignKeys != null)
		{
			Vector fksRows = foreignKeys.GetRowsByFilter(new String[] {tableSchema, tableName});
		
			if (fksRows.size() > 0)
			{
				// Group the relations of each foreign key by its id
				Hashtable tempFKs = new Hashtable();
				Enumeration fksEnum = fksRows.elements();
				while (fksEnum.hasMoreElements())
				{
					DataRow fkRow = (DataRow)fksEnum.nextElement();				
									
					fkId = fkRow.GetColumn("FKID").trim();
					String attName = fkRow.GetColumn("ATTNAME").trim();
					String fkAttName = fkRow.GetColumn("FKATTNAME").trim();
					String fkAttTable = fkRow.GetColumn("FKTBLNAME").trim();
					Object[] fkData = (Object[])tempFKs.get(fkId);
					
					Vector fkRels = (fkData == null ? null : (Vector)fkData[1]);
					
					// The first row for an id fixes the referenced table, and later rows with the
					// same id only add relations: rows (A->X) and (B->Y) under FK1 give one
					// ForeignKey with two Relations.
					if (fkData == null)
					{
						fkRels = new Vector();
						tempFKs.put(fkId, new Object[]{fkAttTable, fkRels});
					}
											
					fkRels.add(new String[]{attName, fkAttName});
				}
				
				writer.WriteStartElement("ForeignKeys");
				// Hashtable key order is unspecified, so the order of foreign keys need not follow
				// row order; relations within a key do keep row order.
				Enumeration fksIds = tempFKs.keys();
				while (fksIds.hasMoreElements())
				{
					fkId = (String)fksIds.nextElement();
					Object[] fkData = (Object[])tempFKs.get(fkId);
					writer.WriteStartElement("ForeignKey");
					writer.WriteElementString("FKId", fkId);
					writer.WriteElementString("FKTable", fkData[0].toString());
					writer.WriteStartElement("Relations");
					
					Enumeration fkRels = ((Vector)fkData[1]).elements();
					while (fkRels.hasMoreElements())
					{
						fkRel = (String[])fkRels.nextElement();
						writer.WriteStartElement("Relation");
						writer.WriteElementString("Attribute", fkRel[0]);
						writer.WriteElementString("FKAttribute", fkRel[1]);
						writer.WriteEndElement(); // End Relation
					}
					
					writer.WriteEndElement(); // End Relations
					writer.WriteEndElement(); // End ForeignKey
				}
				
				writer.WriteEndElement(); // End ForeignKeys
			}
		}
	}
	
	/**
	 * Always writes an Indexes element; for DB2 UDB for iSeries, indexes from OtherAS400Indexes
	 * come first, and their names go into idxNames so the general Indexes pass skips them.
	 */
	private void WriteIndexes(String tblSchema, String tblName) {
		String indexName,indexUnique,attributeName, attributeOrder;	
		boolean loadIndex;	
		
		writer.WriteStartElement("Indexes");
		
		Vector indexesRows = null;	
		Vector indexAttsRows = null;
		Vector idxNames = new Vector();	
	
		// Only iSeries: look for indexes in OtherAS400Indexes
		if (connInfo.GetDBMS().equals("DB2 UDB for iSeries"))
		{
			DataTable indexes = ds.GetTable("OtherAS400Indexes");		
			if (indexes != null)
			{
					
				indexesRows = indexes.GetRowsByFilter(new String[]{tblSchema, tblName});
				Enumeration idxsEnum = indexesRows.elements();
				while (idxsEnum.hasMoreElements())
				{
					DataRow currentRow = (DataRow)idxsEnum.nextElement();
					indexName = currentRow.GetColumn("IDXNAME");
					
					// Repeated rows for the same index name are written once, as the first one.
					if (!idxNames.contains(indexName))
					{
						idxNames.add(indexName);				
											
						writer.WriteStartElement("Index");
						
						writer.WriteElementString("Name", indexName.trim());
						// These indexes are always written as unique with ascending columns,
						// without consulting the row.
						writer.WriteElementString("Unique", "True");						
						
						writer.WriteStartElement("Attributes");
						DataTable indexAttributes = ds.GetTable("OtherAS400IndexColumns");		
						
						if (indexAttributes != null)
						{						
							Vector idxAttNames = new Vector();
							
							indexAttsRows = indexAttributes.GetRowsByFilter(new String[]{tblSchema, tblName, indexName});
							
							Enumeration attsEnum = indexAttsRows.elements();
							while (attsEnum.hasMoreElements()) 
							{						
								DataRow currentRowAtt = (DataRow) attsEnum.nextElement();
								attributeName = currentRowAtt.GetColumn("ATTNAME");	
								
								// A column name repeated within one index is written only once.
								if (!idxAttNames.contains(attributeName))
								{
									idxAttNames.add(attributeName);
									writer.WriteStartElement("Attribute");
									writer.WriteElementString("Name", attributeName.trim());
									writer.WriteElementString("Order", "Ascending"); 									
									writer.WriteEndElement();
								}
							}				
						}				
						
						// Closes Attributes and then Index.
						writer.WriteEndElement();
						writer.WriteEndElement();
					}				
				}			
			}
		}
		
		DataTable indexes = ds.GetTable("Indexes");		
		if (indexes != null)
		{
				
			indexesRows = indexes.GetRowsByFilter(new String[]{tblSchema, tblName});
			Enumeration idxsEnum = indexesRows.elements();
			while (idxsEnum.hasMoreElements())
			{
				DataRow currentRow = (DataRow)idxsEnum.nextElement();
				indexName = currentRow.GetColumn("IDXNAME");
				
				// An index is skipped when the provider flags its name or when it was already
				// written in the iSeries pass.
				loadIndex = !queryProvider.IsExceptionName(indexName) && !idxNames.contains(indexName);
				
				if (loadIndex)
				{
					idxNames.add(indexName);				
										
					writer.WriteStartElement("Index");
					indexUnique = currentRow.GetColumn("IDXUNIQUE");
					indexUnique = helper.GetIndexUnique(indexUnique);
					writer.WriteElementString("Name", indexName.trim());
					writer.WriteElementString("Unique", indexUnique);
					
					
					if (connInfo.GetDBMS().equals("iSeries Native"))
					{
						String recordFormat = currentRow.GetColumn("IDXRCDFMT").trim();
						writer.WriteElementString("RecordFormat",recordFormat); 			
					}
					
					DataTable indexAttributes = ds.GetTable("IndexColumns");		
					
					if (indexAttributes != null)
					{						
						Vector idxAttNames = new Vector();
						//IndexAttributeStruct: position, name and order of each attribute
						Vector idxAttsStructs = new Vector();
						
						indexAttsRows = indexAttributes.GetRowsByFilter(new String[]{tblSchema, tblName, indexName});
						
						Enumeration attsEnum = indexAttsRows.elements();
						while (attsEnum.hasMoreElements()) 
						{						
							DataRow currentRowAtt = (DataRow) attsEnum.nextElement();
							attributeName = currentRowAtt.GetColumn("ATTNAME");	
							
							if (!idxAttNames.contains(attributeName))
							{
								idxAttNames.add(attributeName);
								
								attributeOrder = currentRowAtt.GetColumn("ATTORDER");
																	
								// Informix order is derived from the whole row; every other DBMS
								// maps the ATTORDER text.
								if (!connInfo.GetDBMS().equals("Informix"))
									attributeOrder = helper.GetIndexAttributeOrder(attributeOrder);
								else
								{
									attributeOrder = helper.GetInformixAttributeOrder(currentRowAtt);								
								}
								
								// A missing or non-numeric ATTPOS leaves position 0, which sorts
								// ahead of every positive position.
								int attributePosition = 0;
								try {  
									attributePosition = Integer.parseInt(currentRowAtt.GetColumn("ATTPOS").trim());
								} 
								catch (Exception exc) {}
								
								idxAttsStructs.addElement(new IndexAttributeStruct(attributePosition,attributeName,attributeOrder));
							}
						}				
							
						// When there is no IndexColumns table, the Index element gets no
						// Attributes element at all.
						WriteIndexAttributes(idxAttsStructs);
					}									
					
					writer.WriteEndElement();
				}				
			}			
		}				
		
		writer.WriteEndElement();			
	}
	
	/**
	 * Sorts the list in place and then writes only the IndexAttributeStruct entries, skipping the
	 * placeholder objects the sort leaves at the end.
	 */
	private void WriteIndexAttributes(Vector attributes) {
		Object idxAtt;
		SortIndexAttributes(attributes);					
		
		writer.WriteStartElement("Attributes");			
		
		Enumeration attsEnum = attributes.elements();		
		while (attsEnum.hasMoreElements())
		{						
			idxAtt = attsEnum.nextElement();
			if (idxAtt instanceof IndexAttributeStruct)
			{
				writer.WriteStartElement("Attribute");
				writer.WriteElementString("Name", ((IndexAttributeStruct)idxAtt).GetAttributeName().trim());
				writer.WriteElementString("Order", ((IndexAttributeStruct)idxAtt).GetAttributeOrder().trim());
				writer.WriteEndElement(); // End Attribute
			}
		}
		
		writer.WriteEndElement();
	}
	
	// Orders the attributes by position, inserting them ahead of placeholder slots
	private void SortIndexAttributes(Vector attributes) {
		int listPos;
		
		// A copy is needed because the original vector is cleared and rebuilt below.
		Vector auxList = new Vector();
		auxList.addAll(attributes);
		
		// With n placeholders the inner loop always finds an insertion point; without them the
		// attribute with the largest position would never be inserted. Positions 3, 1, 2 give
		// [3,P,P,P], then [1,3,P,P,P], then [1,2,3,P,P,P].
		InitializeVector(attributes, auxList.size());
		
		Enumeration attsEnum = auxList.elements();
		
		while (attsEnum.hasMoreElements())
		{
			IndexAttributeStruct idxAtt = (IndexAttributeStruct)attsEnum.nextElement();
			listPos = 0;
			
			Enumeration addedEnum = attributes.elements();
			
			while (addedEnum.hasMoreElements())
			{
				Object addedAtt = addedEnum.nextElement();
				if (!(addedAtt instanceof IndexAttributeStruct))
				{
					//reached the placeholder slots, so there is no attribute with a larger position
					attributes.insertElementAt(idxAtt, listPos);
					break;
				}
				// Inserting only before a strictly larger position places equal positions in their
				// original order.
				if (((IndexAttributeStruct)addedAtt).GetAttributePosition() > idxAtt.GetAttributePosition())
				{
					attributes.insertElementAt(idxAtt, listPos);
					break;
				}
				listPos++;
			}
		}
	}
	
	/**
	 * Fills the vector with size distinct plain Objects; a size of 0 leaves it empty, so sorting
	 * then writes nothing.
	 */
	private void InitializeVector(Vector vector, int size) {
		vector.removeAllElements();
		for (int i=0; i < size; i++)
			vector.addElement(new Object());
	}
}
