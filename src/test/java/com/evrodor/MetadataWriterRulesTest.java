/*
 * Builds DataSets by hand through Row and Attributes, writes them with MetadataWriter for a chosen
 * DBMS name into a temporary folder, and checks the XML with the XPath helpers of TestSupport. Row
 * adds a table to the shared DataSet the first time it gets a row, so a table given no rows is
 * never in it. Row values go in the order of the table's columns, with columns added by AddColumn
 * after the standard ones. The cases cover grouping of foreign keys and index columns, and the
 * rules for Oracle, SQL Server, iSeries and Informix that change lengths, types, flags and which
 * objects are written.
 */
package com.evrodor;

import static com.evrodor.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;

// The metadata of a DataSet that a caller built, and the per-DBMS rules of the writer that no server here reaches, on DataSets built as the loaders build theirs.
class MetadataWriterRulesTest {
	@TempDir
	Path dir;

	/**
	 * JUnit makes a new instance for each test method, so each test starts from an empty DataSet.
	 */
	private DataSet ds = new DataSet("DVGMetadata");

	@Test
	void WritesTheMetadataOfADataSet() throws Exception {
		Row(new TablesDataTable("Tables"), "ORDERS", "APP");
		DataTable atts = Attributes("ATTAUTONUM");
		// Attribute values are schema, table, name, nullable flag, type, length and description,
		// then the extra ATTAUTONUM.
		Row(atts, "APP", "ORDERS", "ID", "N", "INTEGER", "4", "Order id", "Y");
		Row(atts, "APP", "ORDERS", "CUSTOMER", "N", "INTEGER", "4", "", "N");
		Row(atts, "APP", "ORDERS", "PRODUCT", "Y", "INTEGER", "4", "", "N");
		Row(atts, "APP", "ORDERS", "VERSION", "Y", "INTEGER", "4", "", "N");
		Row(new PrimaryKeysDataTable("PrimaryKeys"), "APP", "ORDERS", "ID");
		DataTable fks = new ForeignKeysDataTable("ForeignKeys");
		Row(fks, "APP", "ORDERS", "CUSTOMER", "APP", "CUSTOMERS", "ID", "FK1");
		Row(fks, "APP", "ORDERS", "PRODUCT", "APP", "PRODUCTS", "ID", "FK2");
		// FK2 has two rows, which the writer groups into one ForeignKey with two Relations,
		// VERSION second as given.
		Row(fks, "APP", "ORDERS", "VERSION", "APP", "PRODUCTS", "VERSION", "FK2");
		Row(new IndexesDataTable("Indexes"), "APP", "ORDERS", "ORDERS_IDX", "D");
		DataTable idxCols = new IndexesColumnsDataTable("IndexColumns");
		// Given out of order with positions 2 and 1; CUSTOMER comes out first, so the writer
		// orders by position, and D and A become Descending and Ascending.
		Row(idxCols, "APP", "ORDERS", "ORDERS_IDX", "PRODUCT", "D", "2");
		Row(idxCols, "APP", "ORDERS", "ORDERS_IDX", "CUSTOMER", "A", "1");
		Document doc = Write("DB2 Universal Database");

		String table = "/Metadata/Tables/Table[Name='ORDERS']";
		assertEquals("DB2 Universal Database APP", Text(doc, "/Metadata/Info/DBMS") + " " + Text(doc, table + "/Schema"));
		// For ID, nullable N gives AllowNulls False, ATTAUTONUM Y gives Autonumber True, and the
		// PrimaryKeys row gives IsPrimaryKey True.
		assertEquals("Order id False True True", Text(doc, table + "/Attributes/Attribute[1]/Description") + " "
			+ Text(doc, table + "/Attributes/Attribute[1]/AllowNulls") + " " + Text(doc, table + "/Attributes/Attribute[1]/Autonumber")
			+ " " + Text(doc, table + "/Attributes/Attribute[1]/IsPrimaryKey"));
		assertEquals(2, Count(doc, table + "/ForeignKeys/ForeignKey"));
		assertEquals("PRODUCTS 2", Text(doc, table + "/ForeignKeys/ForeignKey[FKId='FK2']/FKTable") + " "
			+ Count(doc, table + "/ForeignKeys/ForeignKey[FKId='FK2']/Relations/Relation"));
		assertEquals("VERSION", Text(doc, table + "/ForeignKeys/ForeignKey[FKId='FK2']/Relations/Relation[2]/FKAttribute"));
		String index = table + "/Indexes/Index[Name='ORDERS_IDX']";
		assertEquals("False CUSTOMER Ascending PRODUCT Descending", Text(doc, index + "/Unique") + " "
			+ Text(doc, index + "/Attributes/Attribute[1]/Name") + " " + Text(doc, index + "/Attributes/Attribute[1]/Order") + " "
			+ Text(doc, index + "/Attributes/Attribute[2]/Name") + " " + Text(doc, index + "/Attributes/Attribute[2]/Order"));
	}

	@Test
	void OracleNumbersSynonymsAndDollarNames() throws Exception {
		DataTable tables = new TablesDataTable("Tables");
		tables.AddColumn("REFTBLNAME");
		tables.AddColumn("REFTBLSCHEMA");
		// REFTBLNAME and REFTBLSCHEMA point PRICES at itself and CUSTOMERS at OWNER.CUSTOMERS, so
		// only CUSTOMERS gets a SynonymOf, filled with OWNER's columns.
		Row(tables, "PRICES", "APP", "PRICES", "APP");
		Row(tables, "CUSTOMERS", "APP", "CUSTOMERS", "OWNER");
		// A name with $ is dropped, which leaves two tables.
		Row(tables, "BIN$X1", "APP", "BIN$X1", "APP");
		DataTable atts = Attributes("ATTPREC", "ATTSCALE");
		// Precision 10 and scale 2 give Length 11 and Decimals 2, one added for a nonzero scale,
		// while COUNTER's precision 8 and scale 0 keep Length 8.
		Row(atts, "APP", "PRICES", "AMOUNT", "Y", "NUMBER", "22", "", "10", "2");
		Row(atts, "APP", "PRICES", "COUNTER", "N", "NUMBER", "22", "", "8", "0");
		Row(atts, "OWNER", "CUSTOMERS", "NAME", "N", "VARCHAR2", "40", "", "", "");
		// The $ in SYS$PRICES drops this index, so PRICES has none.
		Row(new IndexesDataTable("Indexes"), "APP", "PRICES", "SYS$PRICES", "UNIQUE");
		Document doc = Write("Oracle");

		assertEquals(2, Count(doc, "/Metadata/Tables/Table"));
		String prices = "/Metadata/Tables/Table[Name='PRICES']";
		assertEquals("11 2", Text(doc, prices + "/Attributes/Attribute[Name='AMOUNT']/Length") + " "
			+ Text(doc, prices + "/Attributes/Attribute[Name='AMOUNT']/Decimals"));
		assertEquals("8 0", Text(doc, prices + "/Attributes/Attribute[Name='COUNTER']/Length") + " "
			+ Text(doc, prices + "/Attributes/Attribute[Name='COUNTER']/Decimals"));
		assertEquals(0, Count(doc, prices + "/SynonymOf"));
		assertEquals(0, Count(doc, prices + "/Indexes/Index"));
		String synonym = "/Metadata/Tables/Table[Name='CUSTOMERS']";
		assertEquals("OWNER.CUSTOMERS NAME", Text(doc, synonym + "/SynonymOf") + " " + Text(doc, synonym + "/Attributes/Attribute/Name"));
	}

	@Test
	void SqlServerDecimalsMaxLengthsAndSystemTables() throws Exception {
		DataTable tables = new TablesDataTable("Tables");
		Row(tables, "PRICES", "dbo");
		// sysdiagrams is left out, so only PRICES is written.
		Row(tables, "sysdiagrams", "dbo");
		DataTable atts = Attributes("ATTAUTONUM", "ATTPREC", "ATTSCALE", "ATTPOS");
		// YES gives AllowNulls True, precision 10 with scale 2 keeps Length 10, unlike Oracle's
		// 11, and ATTPOS 1 becomes Position 1.
		Row(atts, "dbo", "PRICES", "AMOUNT", "YES", "decimal", "9", "", "0", "10", "2", "1");
		// A length of -1 turns nvarchar into nvarcharmax with Length 2048, and varchar likewise
		// below.
		Row(atts, "dbo", "PRICES", "NOTE", "NO", "nvarchar", "-1", "", "0", "", "", "2");
		// ATTAUTONUM 1 makes CODE an Autonumber.
		Row(atts, "dbo", "PRICES", "CODE", "NO", "varchar", "-1", "", "1", "", "", "3");
		Document doc = Write("SQL Server");

		assertEquals(1, Count(doc, "/Metadata/Tables/Table"));
		assertEquals("PRICES", Text(doc, "/Metadata/Tables/Table/Name"));
		String att = "/Metadata/Tables/Table/Attributes/Attribute";
		assertEquals("10 2 True 1", Text(doc, att + "[Name='AMOUNT']/Length") + " " + Text(doc, att + "[Name='AMOUNT']/Decimals") + " "
			+ Text(doc, att + "[Name='AMOUNT']/AllowNulls") + " " + Text(doc, att + "[Name='AMOUNT']/Position"));
		assertEquals("nvarcharmax 2048", Text(doc, att + "[Name='NOTE']/Type") + " " + Text(doc, att + "[Name='NOTE']/Length"));
		assertEquals("varcharmax 2048 True", Text(doc, att + "[Name='CODE']/Type") + " " + Text(doc, att + "[Name='CODE']/Length") + " "
			+ Text(doc, att + "[Name='CODE']/Autonumber"));
	}

	@Test
	void ISeriesHeadingsTextDecimalsAndRecordFormats() throws Exception {
		Row(new TablesDataTable("Tables"), "PRICES", "LIB");
		Row(Attributes("ATTDECIMALS", "ATTCOLHDG", "ATTCOLTXT"), "LIB", "PRICES", "AMOUNT", "Y", "DECIMAL", "9", "", "2", "Amount", "Price amount");
		// The iSeries index tables take a true flag and their rows give no unique column, yet the
		// index comes out with Unique True.
		Row(new IndexesDataTable("OtherAS400Indexes", true), "LIB", "PRICES", "PRICES_PK");
		Row(new IndexesColumnsDataTable("OtherAS400IndexColumns", true), "LIB", "PRICES", "PRICES_PK", "AMOUNT", "1");
		Document doc = Write("DB2 UDB for iSeries");

		String att = "/Metadata/Tables/Table/Attributes/Attribute";
		assertEquals("Amount Price amount 2 True", Text(doc, att + "/ColumnHeading") + " " + Text(doc, att + "/ColumnText") + " "
			+ Text(doc, att + "/Decimals") + " " + Text(doc, att + "/AllowNulls"));
		assertEquals("PRICES_PK True AMOUNT", Text(doc, "//Index/Name") + " " + Text(doc, "//Index/Unique") + " "
			+ Text(doc, "//Index/Attributes/Attribute/Name"));

		// A fresh DataSet, so the iSeries Native run sees only the tables built below.
		ds = new DataSet("DVGMetadata");
		DataTable tables = new TablesDataTable("Tables");
		tables.AddColumn("TBLRCDFMT");
		Row(tables, "PRICES", "LIB", "PRICESR");
		DataTable indexes = new IndexesDataTable("Indexes");
		indexes.AddColumn("IDXRCDFMT");
		// The extra IDXRCDFMT value becomes the index's RecordFormat, and U gives Unique True.
		Row(indexes, "LIB", "PRICES", "PRICESL1", "U", "PRICESL1R");
		doc = Write("iSeries Native");
		assertEquals("PRICESR PRICESL1R True", Text(doc, "/Metadata/Tables/Table/RecordFormat") + " " + Text(doc, "//Index/RecordFormat") + " "
			+ Text(doc, "//Index/Unique"));
	}

	@Test
	void InformixTypeCodesNotNullAndDescendingParts() throws Exception {
		Row(new TablesDataTable("Tables"), "items", "informix");
		DataTable atts = new AttributesDataTable("Attributes");
		// 262 is 256 + 6: the added 256 makes the column NOT NULL and 6 gives SERIAL with
		// Autonumber; 256 alone gives a NOT NULL CHAR and 13 a nullable VARCHAR.
		Row(atts, "informix", "items", "id", "262", "262", "4", "");
		Row(atts, "informix", "items", "code", "256", "256", "10", "");
		Row(atts, "informix", "items", "name", "13", "13", "40", "");
		Row(new IndexesDataTable("Indexes"), "informix", "items", "items_idx", "U");
		// The key is (name, code DESC): name is column 3, code column 2
		String parts = "3 -2 0 0 0 0 0 0 0 0 0 0 0 0 0 0";
		DataTable idxCols = new IndexesColumnsDataTable("IndexColumns", false, true);
		// Both rows say A, yet code comes out Descending: the writer reads the sign of the part
		// equal to code's column number, -2, and orders by place in the key.
		Row(idxCols, ("informix items items_idx code A 2 2 " + parts).split(" "));
		Row(idxCols, ("informix items items_idx name A 1 3 " + parts).split(" "));
		Document doc = Write("Informix");

		String att = "/Metadata/Tables/Table/Attributes/Attribute";
		assertEquals("SERIAL False True", Text(doc, att + "[Name='id']/Type") + " " + Text(doc, att + "[Name='id']/AllowNulls") + " "
			+ Text(doc, att + "[Name='id']/Autonumber"));
		assertEquals("CHAR False", Text(doc, att + "[Name='code']/Type") + " " + Text(doc, att + "[Name='code']/AllowNulls"));
		assertEquals("VARCHAR True", Text(doc, att + "[Name='name']/Type") + " " + Text(doc, att + "[Name='name']/AllowNulls"));
		String index = "//Index[Name='items_idx']";
		assertEquals("True name Ascending code Descending", Text(doc, index + "/Unique") + " "
			+ Text(doc, index + "/Attributes/Attribute[1]/Name") + " " + Text(doc, index + "/Attributes/Attribute[1]/Order") + " "
			+ Text(doc, index + "/Attributes/Attribute[2]/Name") + " " + Text(doc, index + "/Attributes/Attribute[2]/Order"));
	}

	@Test
	void UniqueFlagsPerDbms() {
		// Each case holds the DBMS name, its flag for a unique index and its flag for a non-unique
		// one.
		String[][] cases = { { "SQL Server", "1", "0" }, { "MySQL", "0", "1" }, { "PostgreSQL", "t", "f" }, { "Informix", "U", "D" },
			{ "Oracle", "UNIQUE", "NONUNIQUE" }, { "DB2 Universal Database", "P", "D" }, { "iSeries Native", "Y", "N" } };
		for (String[] c : cases) {
			ConnectionInfo connInfo = new ConnectionInfo();
			connInfo.SetDBMS(c[0]);
			MetadataWriterHelper helper = new MetadataWriterHelper(connInfo);
			// The DBMS name is the failure message, so a failing case names itself.
			assertEquals("True", helper.GetIndexUnique(c[1]), c[0]);
			assertEquals("False", helper.GetIndexUnique(c[2]), c[0]);
		}
	}

	private DataTable Attributes(String... extraColumns) {
		DataTable attributes = new AttributesDataTable("Attributes");
		for (String column : extraColumns)
			attributes.AddColumn(column);
		return attributes;
	}

	// Adds a row of the values to the table, and the table to the DataSet
	private DataTable Row(DataTable table, String... values) {
		// The lookup by name adds each table once, however many rows it gets.
		if (ds.GetTable(table.getName()) == null)
			ds.AddTable(table);
		DataRow row = table.GetNewRow();
		for (String value : values)
			row.AddColumn(value);
		table.GetRows().add(row);
		return table;
	}

	private Document Write(String dbms) throws Exception {
		ConnectionInfo connInfo = new ConnectionInfo();
		connInfo.SetDBMS(dbms);
		// One file per DBMS name inside the temporary folder, read back as a DOM after writing.
		File file = dir.resolve(dbms + ".xml").toFile();
		new MetadataWriter(ds, connInfo).WriteMetadata(file.getPath());
		return Read(file);
	}
}
