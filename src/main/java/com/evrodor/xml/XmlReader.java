/*
 * Pulls XML from a text file one tag at a time by scanning each line for tag markers rather than
 * parsing the document. Each Read takes either the unconsumed remainder of the previous line or
 * the next file line, classifies its first tag, stores the node name and flags, and keeps whatever
 * follows in restOfLine. ReadString and ReadAttributeValue only inspect that stored remainder
 * without consuming it, so they must follow the Read that positioned on the element. If the file
 * cannot be opened, Read, ReadString and ReadAttributeValue return false or an empty string, and
 * Close does nothing.
 */
package com.evrodor.xml;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class XmlReader {
	
	private final String VERSION = "version=";
	private final String ENCODING = "encoding=";
	
	private FileReader fileReader;
	private BufferedReader bufferedReader;
	/**
	 * restOfLine holds the part of the current line that Read has not consumed; when it is blank,
	 * the next Read fetches a new line from the file.
	 */
	private String encoding, version, currentLine, restOfLine, nodeName;
	private boolean isStartElement, isEndElement, isEmptyElement;
	/**
	 * Set only when opening fails, in which case bufferedReader stays null, so each method that
	 * uses it checks this flag first.
	 */
	private boolean errorInFile = false;
	
	public XmlReader(String fileName) {

		try {
			fileReader = new FileReader(fileName);
		} catch (IOException ioe) {
			errorInFile = true;
			return;
		}
		bufferedReader = new BufferedReader(fileReader);
		currentLine = "";
		restOfLine = "";
		
		isStartElement = false;
		isEndElement = false;
		isEmptyElement = false;
	}
	
	public boolean Read() {
		
		if(errorInFile) {
			return false;
		}
		
		int declStartTagPos = -1;
		int declEndTagPos = -1;
		int startTagPos = -1;
		int endTagPos = -1;
		int endElementTagPos = -1;
		int endEmptyTagPos = -1;
		int spacePos = -1;
		int commentStartPos = -1;
		int commentEndPos = -1;
		int nextCharPos = -1;
		int lineLength = -1;
		
		try {
			while(true) {
				
				//continue on current line
				if(!restOfLine.trim().equals("")) {
					currentLine = restOfLine;
				}
				else {
					currentLine = bufferedReader.readLine();
				}
				
				// readLine gives null at end of file, which ends reading with false.
				if(currentLine == null) {
					return false;
				}
				
				currentLine = currentLine.trim();
				
				declStartTagPos = currentLine.indexOf("<?");
				declEndTagPos = currentLine.indexOf("?>");
				startTagPos = currentLine.indexOf("<");
				endTagPos = currentLine.indexOf(">");
				endElementTagPos = currentLine.indexOf("</");
				endEmptyTagPos = currentLine.indexOf("/>");
				spacePos = currentLine.indexOf(" ");
				commentStartPos = currentLine.indexOf("<!--");
				commentEndPos = currentLine.indexOf("-->");
				lineLength = currentLine.length();
				
				//line without any tag
				if(startTagPos == -1) {
					// Text without a tag comes back as a node with an empty name, and nextCharPos
					// stays -1, so the remainder is cleared below.
					nodeName = "";
					restOfLine = "";
					break;
				}
				
				// For "<a>x</a>", '>' at 2 precedes "</" at 4, so it counts as a start; for
				// "</a>", "</" is the first '<', so it counts as an end.
				if(endElementTagPos != -1) {
					isStartElement = (endTagPos != -1) && (endTagPos < endElementTagPos);
					isEndElement = endElementTagPos <= startTagPos;
					int otherTagPos = currentLine.indexOf("<", startTagPos + 1);
					if(otherTagPos != -1) {
						isEmptyElement = (endEmptyTagPos != -1) && (endEmptyTagPos < otherTagPos);
					}
					else {
						isEmptyElement = (endEmptyTagPos != -1);
					}
				}
				else {
					// Without "</" on the line, the empty flag is always false; a "/>" sets the
					// end flag, and the start flag depends on whether the first '>' lies after it.
					isEmptyElement = false;
					if(endEmptyTagPos != -1) {
						isStartElement = (startTagPos != -1) && (endTagPos > endEmptyTagPos);
						isEndElement = true;
					}
					else {
						isStartElement = (startTagPos != -1);
						isEndElement = false;
					}	
				}
				
				//comment
				if(commentStartPos != -1) {
					nodeName = "";
					// Skips past "-->": for "<!-- x --><a>", "-->" is at 7, so the remainder
					// starts at 10 with "<a>".
					nextCharPos = commentEndPos + 3;
					break;
				}
				
				//xml declaration
				if(declStartTagPos != -1) {
					// For <?xml version="1.0" encoding="UTF-8"?>, the name is "xml"; version runs
					// from just past its opening quote to two characters before "encoding="
					// ("1.0"), and encoding runs to just before the closing quote ahead of "?>"
					// ("UTF-8"). This relies on quoted values separated by a single space.
					nodeName = currentLine.substring(declStartTagPos + 2, spacePos).trim();
					
					int versionPos = currentLine.indexOf(VERSION);
					int encodingPos = currentLine.indexOf(ENCODING);
					
					if(versionPos != -1) {
						int versionEndPos = (encodingPos != -1) ? encodingPos - 2 : declEndTagPos - 1;
						this.version = currentLine.substring(versionPos + VERSION.length() + 1, versionEndPos);
					}
					if(encodingPos != -1) {
						this.encoding = currentLine.substring(encodingPos + ENCODING.length() + 1, declEndTagPos - 1);
					}
										
					nextCharPos = declEndTagPos + 2;
					break;
				}
				
				//empty element
				if(isEmptyElement) {
					//with attributes, the rest of the line keeps them as for a start element
					int nameEndPos = ((spacePos != -1) && (spacePos < endEmptyTagPos)) ? spacePos : endEmptyTagPos;
					nodeName = currentLine.substring(startTagPos + 1, nameEndPos).trim();										
					// With attributes, reading resumes just after the space so ReadAttributeValue
					// can see them; otherwise it resumes after "/>".
					nextCharPos = (nameEndPos == spacePos) ? spacePos + 1 : endEmptyTagPos + 2;
					break;
				}
				
				//end element
				if(isEndElement && !isStartElement) {
					// For "</a>", the name is "a" and nothing remains after index 4.
					nodeName = currentLine.substring(endElementTagPos + 2, endTagPos).trim();										
					nextCharPos = endTagPos + 1;
					break;						
				}
				
				//start element
				//start element with space
				if(isStartElement && (spacePos < endTagPos) && (spacePos != -1)) {
					// For <item id="5">, the name is "item" and the remainder is id="5">, ready
					// for ReadAttributeValue.
					nodeName = currentLine.substring(startTagPos + 1, spacePos).trim();
					nextCharPos = spacePos + 1;
					break;		
				}
				else {				
					if(isStartElement) {
						// For "<a>text</a>", the name is "a" and the remainder is "text</a>";
						// ReadString then yields "text", and the next Read classifies "text</a>"
						// as the end of "a".
						nodeName = currentLine.substring(startTagPos + 1, endTagPos).trim();
						nextCharPos = endTagPos + 1;
						break;
					}
				}
			}
			
			// Nothing follows the consumed tag, so the next Read moves on to a new file line.
			if((nextCharPos == -1) || (nextCharPos >= lineLength)) {
				restOfLine = "";
			}
			else {
				restOfLine = currentLine.substring(nextCharPos);
				
			}
			return true;
		} 
		catch (IOException ioe) {
			return false;
		}
	}
	
	public boolean Read(String nodeName) {

		if(errorInFile) {
			return false;
		}
		
		boolean found = false;
		
		// Skips nodes until the name matches, leaving the reader on that node so its remainder can
		// be read; it returns false if the end of the file comes first.
		while(Read()) {
			if(this.nodeName.equals(nodeName)) {
				found = true;
				break;
			}
		}
		return found; 
	}
	
	public String ReadString() {

		if(errorInFile) {
			return "";
		}
		
		int endTagPos;
		String buff = "";
			
		// Returns the remainder up to the first "</", or all of it, and does not advance the
		// reader.
		if(!restOfLine.trim().equals("")) {
			endTagPos = restOfLine.indexOf("</");
			if(endTagPos != -1) {
				buff = restOfLine.substring(0, endTagPos);
			}
			else {
				buff = restOfLine;
			}
		}
		
		return buff;
	}
	
	public String ReadAttributeValue(String attrName) {
		
		if(errorInFile) {
			return "";
		}

		String attrValue = "";
		int attrPos, valPos;
		
		attrPos = restOfLine.indexOf(attrName);
		if(attrPos != -1) {
			// Skips the name plus two characters, taken as '=' and the opening quote, then reads
			// up to the next quote: for id="5">, "id" gives "5". Only the first occurrence of the
			// name in the remainder is used.
			valPos = restOfLine.indexOf("\"", attrPos + attrName.length() + 2);
			if(valPos != -1) {
				attrValue = restOfLine.substring(attrPos + attrName.length() + 2, valPos);
			}	
		}
		
		return attrValue;
	}
	
	public void Close() {
		
		if(errorInFile) {
			return;
		}
		
		try {
			// Closing the BufferedReader also closes the underlying FileReader; a failure here is
			// ignored.
			bufferedReader.close();
		}
		catch (IOException ioe) {
		}
	}
	
	public String NodeName() {
		return nodeName;
	}

	public boolean IsStartElement() {
		return isStartElement;
	}
	
	public boolean IsEndElement() {
		return isEndElement;
	}
	
	public boolean IsEmptyElement() {
		return isEmptyElement;
	}
}
