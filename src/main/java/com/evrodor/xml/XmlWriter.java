/*
 * Writes an indented XML file through a buffered writer in the requested character encoding. A
 * stack of open element names drives both the indentation, one tab per open element, and the
 * closing tags, so each WriteEndElement closes the most recently started element. Write errors are
 * printed, not thrown; only a failure to open the file or an unsupported encoding leaves the
 * constructor, wrapped in UncheckedIOException. Output may stay buffered until Flush or Close.
 */
package com.evrodor.xml;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.Stack;

public class XmlWriter {
	
	private OutputStreamWriter fileWriter;
	private BufferedWriter bufferedWriter;
	private String encoding;
	private Stack elementsStack;
		
	public XmlWriter(String fileName, String encoding) {
		
		try {
			// The charset name is upper-cased and trimmed for the stream, while the declaration
			// later writes the encoding string exactly as given.
			this.fileWriter = new OutputStreamWriter(new FileOutputStream(fileName), encoding.toUpperCase().trim());
		} 
		catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
		
		this.bufferedWriter = new BufferedWriter(fileWriter);
		this.encoding = encoding;
		elementsStack = new Stack();
	}
	
	public void WriteStartDocument() {

		try {
			bufferedWriter.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
			bufferedWriter.newLine();
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		} 
	}
	
	public void WriteComment(String comment) {

	    try {
	    	Indent();
			bufferedWriter.write("<!--" + comment + "-->");
			bufferedWriter.newLine();			
		} 
	    catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public void WriteStartElement(String elementName) {

		try {
			Indent();
			bufferedWriter.write("<" + elementName + ">");
			bufferedWriter.newLine();
			// Pushing only after indenting gives this tag its parent's depth and its children one
			// more tab.
			elementsStack.push(elementName);
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		} 
	}
	
	public void WriteEndElement() {
		
		try {
			// Popping before Indent aligns the closing tag with its start tag; on an empty stack,
			// pop throws EmptyStackException.
			String elementName = (String)elementsStack.pop();
			Indent();
			bufferedWriter.write("</" + elementName + ">");
			bufferedWriter.newLine();
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		} 
	}
	
	public void Flush() {
		
		try {
			bufferedWriter.flush();
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void Close() {

		try {
			bufferedWriter.close();
			fileWriter.close();
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		} 
	}

	public void WriteElementString(String elementName, String elementValue) {

		try {
			Indent();
			bufferedWriter.write("<" + elementName + ">" + XmlEscaped(elementValue) + "</" + elementName + ">");
			bufferedWriter.newLine();
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		} 
	}
	
	private void Indent() {
		
		int indentSize = elementsStack.size();
		
		for(int i = 0; i < indentSize; i++) {
			try {
				bufferedWriter.write("\t");
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	private String XmlEscaped(String input) {

		if ((input == null) || input.equals("")) {
			return "";
		}

		// '&' is replaced first so the ampersands in the entities added afterwards are not escaped
		// again.
		return input.replaceAll("&", "&amp;").
				replaceAll("'", "&apos;").
				replaceAll("\"", "&quot;").
				replaceAll(">", "&gt;").
				replaceAll("<", "&lt;");
	}
}
