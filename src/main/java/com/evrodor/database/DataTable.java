package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * DataTable is the concrete representation of an Entity
 * in a SQL Relational Database. This class is useful to
 * join specific methods to a table based on the
 * specification of the table: Tables, Views, Attributes
 * Indexes, Indexes columns, Primary Keys, Foreign Keys.
 *
 */
public abstract class DataTable {

    private String name;
    /**
     * Each element is a DataRow. GetRows and some GetRowsByFilter overrides hand out this same
     * Vector, so changes to it reach the table.
     */
    protected Vector rows; // Vector of the registers in the table
    /**
     * Replaced wholesale by LoadColumnTitles. FillWith and GetNewRow build rows in this order.
     */
    protected Vector columnTitles; // Vector with the column names or headers.
    protected boolean isAS400Table; // customizes the column titles for AS400 databases.
    protected boolean isInformixTable; // customizes the column titles for Informix databases.

    /**
     * Initializes a new instance with the given name. Every subclass
     * creates its columns in its own LoadColumnTitles and adds them
     * to the columnTitles Vector. Remember: the columns'
     * titles must have the same capitalization and spelling to be ok.
     * @param tblName name of this Table instance.
     */
    public DataTable(String tblName) {
        this.name = tblName;
        this.rows = new Vector();

        // Both flags are false during the first LoadColumnTitles call, so that call always builds
        // the default titles.
        this.isAS400Table = isInformixTable = false;

        // This is an overridable call from a constructor. Subclass implementations must assign
        // columnTitles themselves, or it stays null.
        this.LoadColumnTitles();
    }

    /**
     * Initializes a new instance for AS400 databases.
     * @param tblName name of this Table instance.
     * @param isAS400Tbl is as400table or not.
     */
    public DataTable(String tblName, boolean isAS400Tbl) {
        this(tblName);
        this.isAS400Table = isAS400Tbl;
        // Called again now that the flag is set. The new Vector replaces the default titles built
        // by this(tblName).
        this.LoadColumnTitles();
    }


      /**
     * Initializes a new instance to representa a table in the database which can be from AS400 or Informix databases.
     * @param tblName name of this Table instance.
     * @param isAS400Tbl is as400table or not.
     * @param isInformixTbl is informix or not.
     */
    public DataTable(String tblName, boolean isAS400Tbl, boolean isInformixTbl) {
        this(tblName);
        this.isAS400Table = isAS400Tbl;
        this.isInformixTable = isInformixTbl;
        // Same rebuild as above, now reflecting both flags.
        this.LoadColumnTitles();
    }



    /**
     * Returns this DataTable rows.
     * @return this DataTable rows.
     */
    public Vector GetRows() {
        return this.rows;
    }

    /**
     * Add a new Column to this DataTable instance
     * @param columnName is the name of the column to add in the DataTable.
     */
    public void AddColumn(String columnName) {
        // Columns added here are lost if LoadColumnTitles runs again, because it replaces the
        // Vector.
        this.columnTitles.add(columnName);
    }

    /**
     * Sets all the columns titles to the collection of columns for this
     * table.
     */
    public abstract void LoadColumnTitles();

    /**
     * Get Filtered Rows.
     * @param filter String[].
     * @return Vector of DataRow.
     */
    public abstract Vector GetRowsByFilter(String[] filter);


    /**
     * Sets all the rows from the passed ResultSet
     * to the collection of rows for this table.
     * @param rs is the ResultSet instance to fill
     * this DataTable.
     * @throws SQLException
     */
    public void FillWith(ResultSet rs) throws SQLException {
        String columnName = "";
        String rowValue = "";

        while(rs.next()) {
            DataRow newRow = new DataRow();
            // Each row gets one column per title, in title order, whether or not the ResultSet has
            // that column.
            for (int i = 0; i < this.columnTitles.size(); i++) {
                columnName = (String) this.columnTitles.elementAt(i);
                rowValue = "";
                try {
                    // A column the ResultSet cannot supply throws here. It is caught below, so the
                    // value stays "".
                    rowValue = rs.getString(columnName);
                } catch (Throwable exc) {
                }
                // SQL NULL becomes "", so stored values are never null and trim() below cannot
                // throw.
                if (rowValue == null) {
                    rowValue = "";
                }
                newRow.AddColumn(columnName, rowValue.trim());
            }
            this.rows.add(newRow);
        }
    }



    /**
     * Sets all the rows from the passed ResultSet
     * to the collection of rows for this table.
     * @param rs is the ResultSet instance to fill this DataTable.
     * @param calculatecolumnnames whether to add the column names of the ResultSet first.
     * @throws SQLException
     */
    public void FillWith(ResultSet rs, boolean calculatecolumnnames) throws SQLException{
        if (calculatecolumnnames){
            int columncount = rs.getMetaData().getColumnCount();
            // JDBC column indexes start at 1. Names are appended after any existing titles, and a
            // repeated name is looked up at its first position only.
            for (int i = 1; i <= columncount; i++){
                this.columnTitles.add(rs.getMetaData().getColumnName(i));
            }
        }
        this.FillWith(rs);
    }
    
    
    /**
     * Gets a new DataTable's row
     * @return is a new row.
     */
    public DataRow GetNewRow() {

        DataRow newRow = new DataRow();
        // Only the names are added. The caller must add the values with AddColumn(String) in this
        // same order before reading them.
        for (int i = 0; i < this.columnTitles.size(); i++) {
            newRow.AddColumnName((String) this.columnTitles.elementAt(i));
        }
        return newRow;
    }

    /** Gets this DataTable name.*/
    public String getName() {
        return this.name;
    }

    /**
     * Write this table in xml format.
     * @param writer is the XmlWriter instance to use.
     */
    public void ToXml(XmlWriter writer) {
        Enumeration e;

        writer.WriteStartElement("DataTable");

        writer.WriteElementString("Name", this.name);

        // Write the rows of the table
        writer.WriteStartElement("DataRows");
        e = this.rows.elements();
        while (e.hasMoreElements()) {
            ((DataRow) e.nextElement()).ToXml(writer);
        }
        writer.WriteEndElement();

        writer.WriteEndElement();
    }


    /**
     * Write this table as import friendly xml file format.
     * @param writer is the XmlWriter instance to use.
     * @param writecolumnsshema boolean.
     */
    public void ToXml(XmlWriter writer, boolean writecolumnsshema) {
        Enumeration e;

        writer.WriteStartElement("DataTable");

        writer.WriteElementString("Name", this.name);
        // RowCount comes before the rows, for readers that need the count first.
        writer.WriteElementString("RowCount", Integer.toString(this.rows.size()));
        
        // Write the rows of the table
        writer.WriteStartElement("DataRows");
        e = this.rows.elements();
        while (e.hasMoreElements()) {
            ((DataRow) e.nextElement()).ToXml(writer, writecolumnsshema);
        }
        writer.WriteEndElement();

        writer.WriteEndElement();
    }


}
