/*
 * Keeps a debug log through one shared static buffered writer on a file in the working directory.
 * StartLog must run first: WriteConnectionInfo and WriteInfo are silently skipped while no log is
 * open, and CloseLog flushes and releases it. CreateErrorFile is separate from that state and
 * overwrites its own result file with a single message.
 */
package com.evrodor.debug;

import com.evrodor.ConnectionInfo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Log
{
	private static FileWriter fw;
	private static BufferedWriter bw;
	/**
	 * Becomes true only after both writers are created, so a failed open leaves every later write
	 * and close as a no-op.
	 */
	private static boolean opened = false;
	
	public static void StartLog()
	{
		if (!opened) 
		{
			try 
			{
				// Without the append flag the file is truncated, so each started log replaces the
				// previous run's content.
				fw = new FileWriter("dvg_db.log");
				bw = new BufferedWriter(fw);
				opened = true;
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void WriteConnectionInfo(ConnectionInfo connInfo)
	{
		if (opened)
		{
			try 
			{          
                bw.write("***********************************");
                bw.newLine();
                bw.write("\tDBMS: " + connInfo.GetDBMS());
                bw.newLine();
                bw.write("\tUsername: " + connInfo.GetUsername());
                bw.newLine();
                bw.write("\tDatabase: " + connInfo.GetDatabase());
                bw.newLine();
                bw.write("\tServer: " + connInfo.GetServer());
                bw.newLine();
                bw.write("\tDriver: " + connInfo.GetDriver());
                bw.newLine();
                bw.write("***********************************");
                bw.newLine();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}	
	}
	
	public static void WriteInfo(String message)
	{
		if (opened)
		{
			try 
			{          
                bw.write(Now() + ": " + message);
                bw.newLine();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void CloseLog()
	{
		if (opened)
		{
			try {
				// Closing the buffered writer first pushes its pending lines into fw; if a close
				// throws, opened stays true.
				bw.close();
				fw.close();
				opened = false;
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private static String Now()
	{
		// Date.toString gives the default form in the local time zone, and WriteInfo puts it
		// before each message.
		return new Date().toString();
	}
	
	public static void CreateErrorFile(String errorMessage) 
	{
        try 
        {
        	 // These locals shadow the static log writers, so the open debug log is left untouched
        	 // while the result file is overwritten.
        	 FileWriter fw = new FileWriter("result.jdbc");
        	 BufferedWriter bw = new BufferedWriter(fw);
             bw.write(errorMessage);
             bw.newLine();
             bw.close();
             fw.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
	}	
}
