package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DataRow is the concrete representation of a record or row in the table.
 *
 */
public class DataRow {
  /**
   * names and columns are parallel: index i of names labels index i of columns. Every add must
   * keep them in step.
   */
  private Vector names; // Aqui se guardan los nombre de las columnas del registro
  private Vector columns; // Aqui se guardan los valores de las columnas del registro

  protected DataRow() {
    this.names = new Vector();
    this.columns = new Vector();
  }

  /**
   * Adds a new column which name is the passed value to the names whitin the row.
   * @param colName is the column name to add.
   */
  protected void AddColumnName(String colName) {
    // Adds only the name. The value at this index must later come from AddColumn(String) in the
    // same order, or GetColumn for this name throws.
    this.names.add(colName);
  }

  /**
   * Adds a new value to the columns' whitin the row.
   * @param colVal is the value to add in the column.
   */
  public void AddColumn(String colVal) {
    // Appends to the end, so values pair with names purely by position.
    this.columns.add(colVal);
  }

  /**
   * Adds a column with the value identified by the passed column name to the
   * collection of columns in the current row.
   * @param colName is the name to identify the column.
   * @param colVal is the value to add.
   */
  public void AddColumn(String colName, String colVal){
    this.names.add(colName);
    this.columns.add(colVal);
  }


  /**
   * Returns the specified column's value
   * @param colIdx is the column number to retrieve
   * @return the column's value
   */
  public String GetColumn(int colIdx) {
      // Throws ArrayIndexOutOfBoundsException when colIdx is at or past the number of values
      // stored.
      return (String) this.columns.elementAt(colIdx);
  }

  /**
   * Returns the column's value identified by the name passed as parameter.
   * @param colName is the column name to identify the value.
   * @return a String with the column's value, or an empty String if there is no such column.
   */
  public String GetColumn(String colName){
    // With duplicate names, indexOf finds the first, so later columns of that name are never
    // returned by name.
    int colIdx = this.names.indexOf(colName);
    if (colIdx != -1){
      return this.GetColumn(colIdx);
    }

    return "";
  }

  /**
   * Write this row in xml format.
   * @param writer is the XmlWriter to use
   */
  public void ToXml(XmlWriter writer) {
    String colName = "";
    Enumeration e = null;

    writer.WriteStartElement("DataRow");

    // Write the columns names and values
    Vector auxNames = new Vector();
    // Walks a copy of the names, so the rows written are the names as they stood at this point.
    auxNames.addAll(this.names);

    e = auxNames.elements();
    while(e.hasMoreElements()){
      // The XML element name is the trimmed column name, and the value lookup uses that same
      // trimmed name.
      colName = e.nextElement().toString().trim();
      writer.WriteElementString(colName, this.GetColumn(colName));
    }

    writer.WriteEndElement();
  }


  /**
   * Write this row as import friendly xml file format.
   * @param writer is the XmlWriter to use
   * @param writecolumnsshema boolean.
   */
  public void ToXml(XmlWriter writer, boolean writecolumnsshema) {
    String colName = "";
    Enumeration e = null;
    int n;

    writer.WriteStartElement("DataRow");

    // Write the columns names and values
    Vector auxNames = new Vector();
    auxNames.addAll(this.names);


    if (writecolumnsshema) {
      // This counts values, not names. It differs from the number of ColumnN entries whenever the
      // two Vectors differ in length.
      writer.WriteElementString("ColumnCount", Integer.toString(this.columns.size()));
      writer.WriteStartElement("Columns");

      n = 0;
      e = auxNames.elements();
      while(e.hasMoreElements()){
        colName = e.nextElement().toString().trim();
        // Elements are numbered by position: with names A and B this writes Column0=A and
        // Column1=B.
        writer.WriteElementString("Column".concat(Integer.toString(n)), colName);
        n++;
      }
      writer.WriteEndElement();
    }


    writer.WriteStartElement("Values");
    e = auxNames.elements();
    n = 0;
    while (e.hasMoreElements()) {
      colName = e.nextElement().toString().trim();
      // Uses the same numbering as the Columns block, so Values/Column0 holds the value of
      // Columns/Column0.
      writer.WriteElementString("Column".concat(Integer.toString(n)),
          this.GetColumn(colName));
      n++;
    }
    writer.WriteEndElement();
    writer.WriteEndElement();

  }
}
