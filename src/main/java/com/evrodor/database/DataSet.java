package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a comsuption display of a
 * database queried via JDBC
 * The implemented structure where:
 * DataSet
 *   DataTables
 *     DataRows
 *       Columns
 *       Values
 *
 */
public class DataSet {
    private String name;
    /**
     * Holds DataTable instances in insertion order, which is also the order ToXml writes them.
     */
    private Vector tables;

    public DataSet(String dsName) {
        this.name = dsName;
        this.tables = new Vector();
    }

    /**
     * Add a new DataTable as a member of this DataSet
     *
     * @param table
     */
    public void AddTable(DataTable table) {
        this.tables.add(table);
    }


    /**
     * Gets the data table which has the specified name
     * @param tblName is the name of the table to retrieve.
     * @return The DataTable identified with the specified name, or null if none matches.
     */
    public DataTable GetTable(String tblName){
       // Compares names exactly and case-sensitively, and returns the first table added with that
       // name. A null tblName never matches and gives null.
       DataTable retVal;
       Enumeration e;

       e = this.tables.elements();
       retVal = null;
       while (e.hasMoreElements()){
         retVal = (DataTable) e.nextElement();
         if (retVal.getName().equals(tblName)){
           return retVal;
         }
       }

       return null;
    }


    /**
     * Write this DataSet in xml format.
     * @param writer is the XmlWriter instance to use.
     */
    public void ToXml(XmlWriter writer) {
        Enumeration e;
        
        writer.WriteStartElement("DataSet");
        writer.WriteElementString("Name", this.name);

        writer.WriteStartElement("DataTables");
        e = this.tables.elements();
        while(e.hasMoreElements()){
            ((DataTable) e.nextElement()).ToXml(writer);
        }
        writer.WriteEndElement();
        
        writer.WriteEndElement();
    }


      /**
     * Write this DataSet as import friendly xml file format.
     * @param writer is the XmlWriter instance to use.
     * @param writecolumnsshema boolean.
     */
    public void ToXml(XmlWriter writer, boolean writecolumnsshema) {
        Enumeration e ;

        writer.WriteStartElement("DataSet");
        writer.WriteElementString("Name", this.name);
        // TableCount comes before the DataTables element, so a reader knows the count before
        // reading the tables.
        writer.WriteElementString("TableCount", Integer.toString(this.tables.size()));

        writer.WriteStartElement("DataTables");

        e = this.tables.elements();
        while(e.hasMoreElements()){
            ((DataTable) e.nextElement()).ToXml(writer, writecolumnsshema);
        }
        writer.WriteEndElement();

        writer.WriteEndElement();
    }
}
