/*
 * Builds a fixed set of command-line style arguments for one hardcoded DBMS and uses them to open
 * a connection that creates a batch of tables. getArgs fills the server, database, user, password,
 * driver and port fields from whichever DBMS block matches, then packs them into ten "-name:value"
 * strings. ExecuteQueries hands that array to ConnectionInfo, connects through DBConnection, runs
 * the CREATE TABLE statements and disconnects.
 */
package com.evrodor;

import com.evrodor.connection.DBConnection;

public class Tester {
	
	public static String[] getArgs(){
		// Read only inside the MySQL block, where it picks between two server names.
		boolean mySQL4 = false;   //Test on MySQL4 or MySQL5

		// Each block below compares against a different name, so at most one of them runs; an
		// unmatched name leaves every field empty except MDATA.
		String DBMS = "Oracle";
                String SERVER = "";
                // Only the Informix block sets this, but it is always emitted as "-Ifx_server:",
                // so other DBMS values pass an empty value.
                String IFX_SERVER = "";
                String DB = "";
                String USER = "";
                String PASS = "";
                // The same metadata file name is used whatever the DBMS.
                String MDATA = "DBRETMetadata.xml";
                String DRIVER = "";
                String PORT = "";

                if (DBMS.equals("SQL Server"))
                {
                    SERVER = "sqlserver-host.example";
                    DB = "pruebas";
                    USER = "sqluser";
                    PASS = "<password>";
                    DRIVER = "I-Net Una/Sprinta (Type 4)";
                    PORT = "1433";
                }
                
                if (DBMS.equals("Oracle"))
                {
                    SERVER="testorcl.example";
                    DB = "testorcl";
                    USER = "dbuser";
                    PASS = "<password>";
                    DRIVER = "Oracle Thin (Type 4)";
                    PORT = "1521";             
                }

                if (DBMS.equals("MySQL"))
                {
                    if (mySQL4)
                        SERVER = "Test4";
                    else
                        SERVER = "Test5";
                    
                    DB = "TSDBNTAYI";
                    USER = "testyi";
                    PASS = "<password>";
                    DRIVER = "mySQL JDBC Driver (Type 4)";
                    PORT = "3306";
                }

                if (DBMS.equals("PostgreSQL"))
                {
                    SERVER = "testht";
                    
                    DB = "TSDBNTYI";
                    USER = "test";
                    PASS = "<password>";
                    DRIVER = "PostgreSQL JDBC Driver (Type 4)";
                    PORT = "5432";
                }

                if (DBMS.equals("Informix"))
                {
                    SERVER = "oracle10gr2";
                    IFX_SERVER = "oracle10gr2";
                    
                    DB = "TSIRNTYI";
                    USER = "informix";
                    PASS = "<password>";
                    DRIVER = "Informix Thin (Type 4)";
                    PORT = "1526";
                }

                if (DBMS.equals("DB2 UDB for iSeries"))
                {
                    SERVER = "203.0.113.16";
                    DB = "ALRPG80D";
                    
                    USER = "dbuser";
                    PASS = "<password>";
                    DRIVER = "iSeries Toolbox (Type 4)";
                    // An empty port still produces the argument "-port:" with nothing after the
                    // colon.
                    PORT = "";
                
                }

                if (DBMS.equals("iSeries Native"))
                {
                    SERVER = "as400";
                    DB = "ALDVG80D";
                    
                    USER = "dbuser";
                    PASS = "<password>";
                    DRIVER = "iSeries Toolbox (Type 4)";
                    PORT = "";
                }

                if (DBMS.equals("DB2 Universal Database"))
                {
                    SERVER = "db2-host.example";
                    DB = "test";
                    
                    USER = "db2admin";
                    PASS = "<password>";
                    DRIVER = "IBM DB2 Driver (JCC)";
                    PORT = "50000";
                }
	
                // The size of 10 matches the ten assignments below; adding an argument means
                // growing the array too.
                String[] args = new String[10];
                
                args[0] = "-dbms:" + DBMS;
                args[1] = "-server:" + SERVER;
                args[2] = "-Ifx_server:" + IFX_SERVER;
                args[3] = "-db:" + DB;
                args[4] = "-user:" + USER;
                args[5] = "-pass:" + PASS;
                args[6] = "-mdata:" + MDATA;
                args[7] = "-driver:" + DRIVER;
                args[8] = "-port:" + PORT;
                // The only argument with no ":value" part.
                args[9] = "-debug";
                
                return args;
	}
	
	public static void ExecuteQueries()
	{
        // Every connection setting comes from getArgs, so switching databases means editing the
        // DBMS string there.
        DBConnection conn = new DBConnection(new ConnectionInfo(Tester.getArgs()));

        // The connection must be open before the statements run and is closed only after the whole
        // loop.
        conn.Connect(true);
        
        // Creates tables TRN0 to TRN1999, each with a single smallint primary-key column.
        for(int i=0; i<2000; i++)
        {
            // For i = 5 this gives table TRN5 with column TRN5A1, so the statement is "CREATE
            // TABLE TRN5 (TRN5A1 smallint NOT NULL, PRIMARY KEY(TRN5A1))".
            String tblName = "TRN" + i;
            String attName = tblName + "A1";
            
            conn.ExecuteNonQuery("CREATE TABLE " + tblName + " (" +
                    attName + " smallint NOT NULL, " +
                    "PRIMARY KEY(" + attName + "))");

        }
        conn.Disconnect(true);
	}
	
}
