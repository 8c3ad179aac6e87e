package com.evrodor.debug;

public class DebugFlag
{
	// Set by the mains from ReverseEngineering.exe.config (log4net root level DEBUG or ALL)
	public static boolean DEBUG = false;
}
