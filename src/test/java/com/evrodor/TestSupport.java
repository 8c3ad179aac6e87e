/*
 * Gives the tests one fixed login and database, builds the program's command-line arguments around
 * them, runs setup SQL over JDBC, and reads an output XML file back for XPath checks.
 */
package com.evrodor;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

// Helpers of the tests: the login that src/test/setup-databases.sh creates, SQL to set up a schema, XPath over an output file.
class TestSupport {
	static final String LOGIN = "dbret";
	static final String DB = "dbret_test";
	static final String MYSQL_URL = "jdbc:mysql://localhost:3306/" + DB;
	static final String POSTGRESQL_URL = "jdbc:postgresql://localhost:5432/" + DB;

	/**
	 * Runs the statements in order on one connection, closing both at the end; the first failing
	 * statement throws and the rest are skipped.
	 */
	static void Execute(String url, String... statements) throws Exception {
		try (Connection conn = DriverManager.getConnection(url, LOGIN, LOGIN); Statement stmt = conn.createStatement()) {
			for (String sql : statements)
				stmt.execute(sql);
		}
	}

	/**
	 * The fixed options come first, then the extra ones in order, so passing one extra yields
	 * seven strings ending with it.
	 */
	static String[] Args(String dbms, String driver, String... more) {
		String[] base = { "-dbms:" + dbms, "-server:localhost", "-db:" + DB, "-user:" + LOGIN, "-pass:" + LOGIN, "-driver:" + driver };
		String[] args = new String[base.length + more.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(more, 0, args, base.length, more.length);
		return args;
	}

	static Document Read(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	static String Text(Document doc, String expr) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expr, doc).trim();
	}

	static int Count(Document doc, String expr) throws Exception {
		// XPath count() yields a Double, so the result is truncated to an int.
		return ((Double) XPathFactory.newInstance().newXPath().evaluate("count(" + expr + ")", doc, XPathConstants.NUMBER)).intValue();
	}
}
