/*
 * Checks that main prints its version line and then reads the queued newline from standard input,
 * with both streams swapped for in-memory ones.
 */
package com.evrodor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

// The version, printed before the program waits for a key.
class VersionTest {
	@Test
	void PrintsTheVersionAndWaitsForAKey() {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayInputStream key = new ByteArrayInputStream("\n".getBytes());
		try {
			System.setIn(key);
			System.setOut(new PrintStream(printed));
			Version.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("JDBC Database Reverse Engineering - Version 1.2.9.0"));
		// No bytes left shows the newline was consumed.
		assertEquals(0, key.available());
	}
}
