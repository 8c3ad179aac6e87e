/*
 * Looks up one key in a plain key=value text file and returns its value through the first element
 * of the caller's array, which holds the default on entry. If the file does not exist, it is
 * created with the single line key=default.
 */
package com.evrodor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class IniReader {	
	private static BufferedReader reader;

	public static void GetValue(String iniFile, String key, String[] defaultValue) {
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(iniFile))));
			String currentLine = "";
			while( (currentLine = reader.readLine()) != null ) {
				if( currentLine.trim().equals(""))
					continue;
				
				currentLine = currentLine.trim();
				// The match compares line prefixes and ignores case, and only the first matching
				// line counts. The value is everything after the first '=', trimmed.
				if( currentLine.toUpperCase().startsWith(key.toUpperCase()) ) {					
					int eqIdx        = currentLine.indexOf("=");
					String propValue = currentLine.substring(eqIdx + 1).trim();
					defaultValue[0] = propValue;
					break;
				}
			}
			reader.close();
		}
		catch(FileNotFoundException e) {
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(iniFile));
				// With a null or empty array, the line written reads key=null, because
				// StringBuffer appends a null String as "null".
				String value = (defaultValue != null && defaultValue.length > 0) ? defaultValue[0] : null;
				writer.write(new StringBuffer().append(key).append("=").append(value).toString());
				writer.close();
			}
			catch(IOException ie) {
			}
		}
		catch(Exception e) {}
	}

}
