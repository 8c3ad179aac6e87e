/*
 * Checks the metadata that MetadataWriter.main writes for a PostgreSQL schema on localhost, built
 * once before the tests. One test names the PostgreSQL driver and port with -mdata:; the other
 * uses Custom Driver with a JDBC URL and driver class and no -mdata:, so the output lands in
 * DVGMetadata.xml. Both output files are deleted after each test.
 */
package com.evrodor;

import static com.evrodor.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

// The metadata of PostgreSQL on localhost, with its own driver name and with the Custom Driver options (no -mdata:, so DVGMetadata.xml).
class PostgreSqlTest {
	private final File metadata = new File("postgresql.xml");
	private final File defaultMetadata = new File("DVGMetadata.xml");

	@BeforeAll
	static void CreateSchema() throws Exception {
		// Drops run view first, then invoice, then customer, since the view reads customer and
		// invoice references it.
		Execute(POSTGRESQL_URL,
			"DROP VIEW IF EXISTS big_customers",
			"DROP TABLE IF EXISTS invoice",
			"DROP TABLE IF EXISTS customer",
			"CREATE TABLE customer (id serial PRIMARY KEY, code varchar(20) NOT NULL, name varchar(50), balance numeric(10,2))",
			"COMMENT ON COLUMN customer.name IS 'Customer name'",
			"CREATE TABLE invoice (id integer NOT NULL, line smallint NOT NULL, customer_id integer REFERENCES customer (id),"
				+ " PRIMARY KEY (id, line))",
			"CREATE INDEX invoice_customer_line ON invoice (customer_id, line)",
			"CREATE VIEW big_customers AS SELECT id, name FROM customer WHERE balance > 1000");
	}

	@AfterEach
	void CleanUp() {
		metadata.delete();
		defaultMetadata.delete();
	}

	@Test
	void SchemaComesOutWholeInTheMetadata() throws Exception {
		MetadataWriter.main(Args("PostgreSQL", "PostgreSQL JDBC Driver (Type 4)", "-port:5432", "-mdata:postgresql.xml"));
		Document doc = Read(metadata);

		assertEquals(2, Count(doc, "/Metadata/Tables/Table"));
		assertEquals("public", Text(doc, "/Metadata/Tables/Table[Name='customer']/Schema"));
		assertEquals("big_customers", Text(doc, "/Metadata/Views/View/Name"));
		// The view's two columns, id and name, come out as its attributes.
		assertEquals(2, Count(doc, "/Metadata/Views/View/Attributes/Attribute"));

		String customer = "/Metadata/Tables/Table[Name='customer']/Attributes/Attribute";
		// Attributes follow the order the columns were declared in.
		assertEquals("id code name balance", Text(doc, customer + "[1]/Name") + " " + Text(doc, customer + "[2]/Name") + " "
			+ Text(doc, customer + "[3]/Name") + " " + Text(doc, customer + "[4]/Name"));
		assertEquals("serial True True False", Text(doc, customer + "[Name='id']/Type") + " " + Text(doc, customer + "[Name='id']/Autonumber")
			+ " " + Text(doc, customer + "[Name='id']/IsPrimaryKey") + " " + Text(doc, customer + "[Name='id']/AllowNulls"));
		assertEquals("varchar 20 False", Text(doc, customer + "[Name='code']/Type") + " " + Text(doc, customer + "[Name='code']/Length")
			+ " " + Text(doc, customer + "[Name='code']/AllowNulls"));
		assertEquals("True Customer name", Text(doc, customer + "[Name='name']/AllowNulls") + " " + Text(doc, customer + "[Name='name']/Description"));
		assertEquals("10", Text(doc, customer + "[Name='balance']/Length"));

		String invoice = "/Metadata/Tables/Table[Name='invoice']";
		assertEquals(2, Count(doc, invoice + "/Attributes/Attribute[IsPrimaryKey='True']"));
		assertEquals("customer customer_id id", Text(doc, invoice + "/ForeignKeys/ForeignKey/FKTable") + " "
			+ Text(doc, invoice + "/ForeignKeys/ForeignKey/Relations/Relation/Attribute") + " "
			+ Text(doc, invoice + "/ForeignKeys/ForeignKey/Relations/Relation/FKAttribute"));
		// PostgreSQL names a primary key's index table_pkey, here invoice_pkey.
		assertEquals("True", Text(doc, invoice + "/Indexes/Index[Name='invoice_pkey']/Unique"));
		String index = invoice + "/Indexes/Index[Name='invoice_customer_line']";
		assertEquals("False customer_id line", Text(doc, index + "/Unique") + " " + Text(doc, index + "/Attributes/Attribute[1]/Name")
			+ " " + Text(doc, index + "/Attributes/Attribute[2]/Name"));
	}

	@Test
	void CustomDriverOptionsReachTheSameSchemaInTheDefaultFile() throws Exception {
		// URL and driver class come straight from the options, and with no -mdata: the output goes
		// to DVGMetadata.xml.
		MetadataWriter.main(Args("PostgreSQL", "Custom Driver", "-jdbcurl:" + POSTGRESQL_URL, "-jdbcclass:org.postgresql.Driver"));
		Document doc = Read(defaultMetadata);

		assertEquals(2, Count(doc, "/Metadata/Tables/Table"));
		assertEquals("customer", Text(doc, "/Metadata/Tables/Table[Name='invoice']/ForeignKeys/ForeignKey/FKTable"));
	}
}
