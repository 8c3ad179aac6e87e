/*
 * Runs the mains against MariaDB on localhost with a schema built once before the tests, then
 * checks the metadata XML, the query result XML, the errors in result.jdbc and the dvg_db.log
 * debug log. Each output and the config file live in the working directory and are deleted after
 * each test. DebugFlag.DEBUG is static and set by the mains from the config, so it is reset after
 * each test too. The error test uses a wrong password and an unwritable path; the config tests
 * cover log levels, a log that can't be made, and config layouts.
 */
package com.evrodor;

import static com.evrodor.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.evrodor.debug.DebugFlag;
import com.evrodor.queryproviders.DBExecuteQueryProvider;

// The metadata, the query's rows, result.jdbc and the debug log against MariaDB on localhost, started through the mains as a user starts them.
class MySqlTest {
	/**
	 * Must match the driver name the MySQL provider recognises.
	 */
	private static final String DRIVER = "mySQL JDBC Driver (Type 4)";
	private final File config = new File("ReverseEngineering.exe.config");
	private final File log = new File("dvg_db.log");
	private final File errors = new File("result.jdbc");

	@BeforeAll
	static void CreateSchema() throws Exception {
		// Drops run view first, then invoice, then customer, since the view reads customer and
		// invoice's foreign key references it.
		Execute(MYSQL_URL,
			"DROP VIEW IF EXISTS big_customers",
			"DROP TABLE IF EXISTS invoice",
			"DROP TABLE IF EXISTS customer",
			"CREATE TABLE customer (id INT AUTO_INCREMENT PRIMARY KEY, kind ENUM('retail','wholesale') NOT NULL,"
				+ " balance DECIMAL(10,2), name VARCHAR(50) COMMENT 'Customer name')",
			"CREATE TABLE invoice (id INT NOT NULL, line SMALLINT NOT NULL, customer_id INT, total DECIMAL(12,3),"
				+ " PRIMARY KEY (id, line), CONSTRAINT fk_customer FOREIGN KEY (customer_id) REFERENCES customer (id))",
			"CREATE INDEX invoice_customer_total ON invoice (customer_id, total DESC)",
			"CREATE VIEW big_customers AS SELECT id, name FROM customer WHERE balance > 1000",
			"INSERT INTO customer (kind, balance, name) VALUES ('retail', 10.5, 'Ann'), ('wholesale', 2000, 'Bob')");
	}

	@AfterEach
	void CleanUp() {
		config.delete();
		log.delete();
		errors.delete();
		new File("mysql.xml").delete();
		new File("executequeryresultbyjdbc.xml").delete();
		DebugFlag.DEBUG = false;
	}

	@Test
	void SchemaComesOutWholeInTheMetadata() throws Exception {
		MetadataWriter.main(Args("MySQL", DRIVER, "-port:3306", "-mdata:mysql.xml"));
		Document doc = Read(new File("mysql.xml"));

		assertEquals(2, Count(doc, "/Metadata/Tables/Table"));
		assertEquals("big_customers", Text(doc, "/Metadata/Views/View/Name"));
		String customer = "/Metadata/Tables/Table[Name='customer']/Attributes/Attribute";
		assertEquals("True", Text(doc, customer + "[Name='id']/Autonumber"));
		assertEquals("True", Text(doc, customer + "[Name='id']/IsPrimaryKey"));
		assertEquals("retail wholesale", Text(doc, customer + "[Name='kind']/EnumValues/Value[1]") + " "
			+ Text(doc, customer + "[Name='kind']/EnumValues/Value[2]"));
		// The longest enum value, wholesale, has 9 characters.
		assertEquals("9", Text(doc, customer + "[Name='kind']/Length"));
		assertEquals("False", Text(doc, customer + "[Name='kind']/AllowNulls"));
		assertEquals("10 2", Text(doc, customer + "[Name='balance']/Length") + " " + Text(doc, customer + "[Name='balance']/Decimals"));
		assertEquals("Customer name", Text(doc, customer + "[Name='name']/Description"));

		String invoice = "/Metadata/Tables/Table[Name='invoice']";
		// The composite key (id, line) marks two attributes.
		assertEquals(2, Count(doc, invoice + "/Attributes/Attribute[IsPrimaryKey='True']"));
		assertEquals("customer", Text(doc, invoice + "/ForeignKeys/ForeignKey/FKTable"));
		assertEquals("customer_id id", Text(doc, invoice + "/ForeignKeys/ForeignKey/Relations/Relation/Attribute") + " "
			+ Text(doc, invoice + "/ForeignKeys/ForeignKey/Relations/Relation/FKAttribute"));
		String index = invoice + "/Indexes/Index[Name='invoice_customer_total']";
		assertEquals("False", Text(doc, index + "/Unique"));
		assertEquals("customer_id", Text(doc, index + "/Attributes/Attribute[1]/Name"));
		assertEquals("total Descending", Text(doc, index + "/Attributes/Attribute[2]/Name") + " " + Text(doc, index + "/Attributes/Attribute[2]/Order"));
		// A successful run leaves no result.jdbc.
		assertFalse(errors.exists());
	}

	@Test
	void QueryRowsGoToTheResultFile() throws Exception {
		DBExecuteQueryProvider.main(Args("MySQL", DRIVER, "-port:3306", "-query:SELECT id AS ident, name FROM customer ORDER BY id"));
		Document doc = Read(new File("executequeryresultbyjdbc.xml"));

		assertEquals("2", Text(doc, "/DataTable/RowCount"));
		// The first DataRow holds column names, giving the alias ident, and later rows hold values
		// under Values.
		assertEquals("ident", Text(doc, "/DataTable/DataRows/DataRow[1]/Columns/Column0"));
		assertEquals("Bob", Text(doc, "/DataTable/DataRows/DataRow[2]/Values/Column1"));
	}

	@Test
	void ErrorsLeaveTheirCauseInResultJdbc() throws Exception {
		// The server's refusal text reaches result.jdbc.
		MetadataWriter.main(Args("MySQL", DRIVER, "-port:3306", "-mdata:mysql.xml", "-pass:wrong"));
		assertTrue(Files.readString(errors.toPath()).contains("Access denied"));

		errors.delete();
		DBExecuteQueryProvider.main(Args("MySQL", DRIVER, "-port:3306", "-pass:wrong", "-query:SELECT 1"));
		assertTrue(Files.readString(errors.toPath()).contains("Access denied"));

		errors.delete();
		// The missing folder makes the file fail to open, and the exception's class name is
		// recorded.
		MetadataWriter.main(Args("MySQL", DRIVER, "-port:3306", "-mdata:no-such-folder/mysql.xml"));
		assertTrue(Files.readString(errors.toPath()).contains("FileNotFoundException"));
	}

	@Test
	void DebugLevelInTheConfigWritesTheLog() throws Exception {
		WriteConfig("INFO");
		// INFO is neither DEBUG nor ALL.
		assertFalse(MetadataWriter.ReadDebugInfoFromConfig());
		WriteConfig("ALL");
		assertTrue(MetadataWriter.ReadDebugInfoFromConfig());

		WriteConfig("DEBUG");
		MetadataWriter.main(Args("MySQL", DRIVER, "-port:3306", "-mdata:mysql.xml"));
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("DBMS = MySQL"));
		assertTrue(text.contains("Connection Openened: jdbc:mysql://localhost:3306/" + DB));

		// A log that can't be created leaves the job running without it
		log.delete();
		// A directory under the log's name can't be opened as a file.
		log.mkdir();
		MetadataWriter.main(Args("MySQL", DRIVER, "-port:3306", "-mdata:mysql.xml"));
		assertEquals(2, Count(Read(new File("mysql.xml")), "/Metadata/Tables/Table"));
	}

	@Test
	void ConfigWithABlankFirstLineOrATextElementGivesTheLevel() {
		// Fails the test instead of waiting on if reading either config takes longer than ten
		// seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			Files.writeString(config.toPath(), "\n" + Config("DEBUG"));
			assertTrue(MetadataWriter.ReadDebugInfoFromConfig());
			// Puts a text element before log4net.
			Files.writeString(config.toPath(), Config("DEBUG").replace("<log4net>", "<description>Reverse engineering</description>\n  <log4net>"));
			assertTrue(MetadataWriter.ReadDebugInfoFromConfig());
		});
	}

	private void WriteConfig(String level) throws Exception {
		Files.writeString(config.toPath(), Config(level));
	}

	private static String Config(String level) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<configuration>\n  <log4net>\n    <root>\n"
			+ "      <level value=\"" + level + "\" />\n    </root>\n  </log4net>\n</configuration>\n";
	}
}
