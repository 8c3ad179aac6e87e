/*
 * For each DBMS and one of its driver names, checks that ProviderFactory gives a provider whose
 * connection URL has the expected form and whose driver class loads and implements
 * java.sql.Driver.
 */
package com.evrodor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Driver;

import org.junit.jupiter.api.Test;

import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.ProviderFactory;

// Each DBMS gets its provider, whose URL fits its driver and whose driver class is on the runtime classpath.
class ProviderFactoryTest {
	@Test
	void EachDbmsGetsItsProviderAndDriver() throws Exception {
		// Both iSeries entries give only the server in the URL, without port or database.
		String[][] cases = {
			{ ConnectionInfo.SQLSERVER, "jTDS Driver (Type 4)", "jdbc:jtds:sqlserver://db:1000/test" },
			{ ConnectionInfo.ORACLE, "Oracle Thin (Type 4)", "jdbc:oracle:thin:@db:1000:test" },
			{ ConnectionInfo.DB2, "IBM DB2 Driver (JCC)", "jdbc:db2://db:1000/test" },
			{ ConnectionInfo.DB2400, "iSeries Toolbox (Type 4)", "jdbc:as400://db" },
			{ ConnectionInfo.DB2400NATIVE, "iSeries Toolbox (Type 4)", "jdbc:as400://db" },
			{ ConnectionInfo.INFORMIX, "Informix Thin (Type 4)", "jdbc:informix-sqli://db:1000/test:INFORMIXSERVER=ifx" },
			{ ConnectionInfo.POSTGRESQL, "PostgreSQL JDBC Driver (Type 4)", "jdbc:postgresql://db:1000/test" },
			{ ConnectionInfo.MYSQL, "mySQL JDBC Driver (Type 4)", "jdbc:mysql://db:1000/test" } };
		for (String[] c : cases) {
			ConnectionInfo connInfo = new ConnectionInfo(new String[] { "-dbms:" + c[0], "-server:db", "-ifx_server:ifx", "-db:test",
				"-driver:" + c[1], "-port:1000" });
			IQueryProvider provider = ProviderFactory.GetQueryProvider(connInfo);
			assertEquals(c[2], provider.GetConnectionString(connInfo), c[0]);
			// Class.forName fails the test when the driver jar is missing, and isAssignableFrom
			// when the class is not a JDBC Driver.
			assertTrue(Driver.class.isAssignableFrom(Class.forName(provider.GetDriverClass(c[1]))), c[0]);
		}
	}
}
