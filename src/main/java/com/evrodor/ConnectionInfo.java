/*
 * Holds the settings for one database connection. They come either from command-line style
 * arguments of the form "-name:value" or from the setters. The array constructor scans the
 * arguments once, in order, and copies the text after each recognised prefix into its matching
 * field; the getters then return those strings unchanged. Every field starts as an empty string,
 * so an option that was never supplied reads back as "" rather than null. With debug on, each
 * parsed value is logged except the password.
 */
package com.evrodor;

import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

public class ConnectionInfo
{
   /**
    * These are display names only; LoadFromArgs stores whatever follows "-dbms:" without checking
    * it against them.
    */
   public static final String SQLSERVER = "SQL Server";
   public static final String ORACLE = "Oracle";
   public static final String DB2 = "DB2 Universal Database";
   public static final String DB2400 = "DB2 UDB for iSeries";
   public static final String DB2400NATIVE = "iSeries Native";
   public static final String INFORMIX = "Informix";
   public static final String POSTGRESQL = "PostgreSQL";
   public static final String MYSQL = "MySQL";
	
   /**
    * Prefixes are compared with the lower-cased argument, so they must stay lower case. The value
    * is cut from the original argument, so its case survives: "-DB:Sales" sets database to
    * "Sales".
    */
   private static final String _DBMS = "-dbms:";
   private static final String _SERVER = "-server:";
   private static final String _IFX_SERVER = "-ifx_server:";
   private static final String _DB = "-db:";
   private static final String _USER = "-user:";
   private static final String _PASS = "-pass:";
   private static final String _MDATA = "-mdata:";
   private static final String _DRIVER = "-driver:";
   private static final String _URL = "-jdbcurl:";
   private static final String _CLASS = "-jdbcclass:";
   private static final String _PORT = "-port:";
   private static final String _DEBUG = "-debug";
   private static final String _QUERY = "-query:";
	
   private String DBMS = "";
   private String username = "";
   private String password = "";
   private String database = "";
   private String driver = "";
   private String url = "";
   private String driverClass = "";
   private String server = "";
   private String informixServer = "";
   private String metadataPath = "";
   private String port = "";
   private String query = "";

   public ConnectionInfo()
   {
   }

   public ConnectionInfo(String [] args)
   {
      // Delegating first leaves every field at its "" initializer, so LoadFromArgs only overwrites
      // the options actually present.
      this();
      LoadFromArgs(args);
   }

   /**
    * Expects a non-null array of non-null strings; a null array fails on args.length and a null
    * element fails on toLowerCase.
    */
   private void LoadFromArgs(String [] args)
   {
      String currParm = "";
      
      if(DebugFlag.DEBUG)
         Log.WriteInfo("Reading Connection Information...");

      // Each argument goes to the first prefix it starts with. An argument matching no prefix is
      // skipped silently. A repeated option overwrites the earlier value, so the last one wins.
      for(int i=0; i < args.length; i++)
      {
         currParm = args[i];
         if(currParm.toLowerCase().startsWith(_DBMS))
         {
            DBMS = currParm.substring(_DBMS.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("DBMS = " + DBMS);
         }
         else if(currParm.toLowerCase().startsWith(_SERVER))
         {
            server = currParm.substring(_SERVER.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("Server = " + server);
         }
         else if(currParm.toLowerCase().startsWith(_IFX_SERVER))
         {
            informixServer = currParm.substring(_IFX_SERVER.length());
            if(DebugFlag.DEBUG)
                Log.WriteInfo("Informix Server = " + informixServer);
         }
         else if(currParm.toLowerCase().startsWith(_DB))
         {
            database = currParm.substring(_DB.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("Database = " + database);
         }
         else if(currParm.toLowerCase().startsWith(_USER))
         {
            username = currParm.substring(_USER.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("Username = " + username);
         }
         else if(currParm.toLowerCase().startsWith(_PASS))
         {
            // Unlike every other branch, this one writes nothing to the log, so the password never
            // reaches debug output.
            password = currParm.substring(_PASS.length());
         }
         else if(currParm.toLowerCase().startsWith(_MDATA))
         {
            metadataPath = currParm.substring(_MDATA.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("Metadata Path = " + metadataPath);
         }
         else if(currParm.toLowerCase().startsWith(_DRIVER))
         {
            driver = currParm.substring(_DRIVER.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("JDBC Driver = " + driver);
         }
         else if(currParm.toLowerCase().startsWith(_URL))
         {
            // Only the prefix length is removed, so later colons are kept: "-jdbcurl:jdbc:x:1"
            // yields "jdbc:x:1".
            url = currParm.substring(_URL.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("JDBC URL = " + url);
         }
         else if(currParm.toLowerCase().startsWith(_CLASS))
         {
            driverClass = currParm.substring(_CLASS.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("JDBC Driver Class = " + driverClass);
         }
         else if(currParm.toLowerCase().startsWith(_PORT))
         {
            // The port is kept as text with no numeric check, so "-port:abc" is stored as "abc".
            port = currParm.substring(_PORT.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("JDBC Port = " + port);
         }
         else if(currParm.toLowerCase().startsWith(_QUERY))
         {
            // Everything after "-query:" becomes the query, including spaces and colons, provided
            // it arrives as one array element.
            query = currParm.substring(_QUERY.length());
            if(DebugFlag.DEBUG)
               Log.WriteInfo("Query = " + query);
         }
      }
   }


   //Getters.
   public String GetDBMS()
   {
      // Returns "" when the option was neither parsed nor set.
      return DBMS;
   }

   public String GetServer()
   {
      return server;
   }

   public String GetInformixServer()
   {
       // No setter writes this field, so only "-ifx_server:" in the constructor's arguments can
       // change it from "".
       return informixServer;
   }

   public String GetDatabase()
   {
      return database;
   }

   public String GetUsername()
   {
      return username;
   }

   public String GetPassword()
   {
      return password;
   }

   public String GetMetadataPath()
   {
      return metadataPath;
   }

   public String GetDriver()
   {
      return driver;
   }

   public String GetURL()
   {
      return url;
   }

   public String GetDriverClass()
   {
      return driverClass;
   }

   public String GetPort()
   {
      return port;
   }

   public String GetQuery()
   {
      return query;
   }

   //Setters.
   public void SetDBMS(String dbms)
   {
      // Setters store the reference as passed. Passing null replaces the "" default, and the
      // matching getter then returns null.
      this.DBMS = dbms;
   }

   public void SetServer(String srv)
   {
      this.server = srv;
   }

   public void SetDatabase(String dBase)
   {
      this.database = dBase;
   }

   public void SetUsername(String usr)
   {
      this.username = usr;
   }

   public void SetPassword(String pwd)
   {
      // Overwrites any password taken from the arguments; nothing here logs it.
      this.password = pwd;
   }

   public void SetMetadataPath(String mdataPath)
   {
      this.metadataPath = mdataPath;
   }

   public void SetDriver(String drv)
   {
      this.driver = drv;
   }

   public void SetURL(String jdbcURL)
   {
      this.url = jdbcURL;
   }

   public void SetDriverClass(String drvClass)
   {
      this.driverClass = drvClass;
   }

   public void SetPort(String prt)
   {
      // As with parsing, the port is not validated here.
      this.port = prt;
   }

   public void SetQuery(String qry)
   {
      // Replaces any query parsed from "-query:".
      this.query = qry;
   }
}
