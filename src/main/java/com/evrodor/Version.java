/*
 * Prints the program's version banner, then waits for console input before exiting.
 */
package com.evrodor;

import java.io.IOException;

public class Version {
	public static void main(String[] args)
	{
		String version = "1.2.9.0";
		System.out.println("\nJDBC Database Reverse Engineering - Version " + version);
		try {
	        System.out.println("\nPress any key to continue...");
	        // Blocks until at least one byte of input arrives.
	        System.in.read();
		}
	    catch (IOException e) { e.printStackTrace(); }

	}
}
