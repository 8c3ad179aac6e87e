package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Useful class to manage a table of object attributes.
 */
public class AttributesDataTable extends DataTable {

    /**
     * Runs the base constructor, which calls LoadColumnTitles below, so the seven titles exist
     * before any FillWith.
     */
    public AttributesDataTable(String tblName){
        super(tblName);
    }

    /**
     * Load the column titles for this kind of table
     */
    public void LoadColumnTitles(){
        this.columnTitles = new Vector();
        this.columnTitles.add("OBJSCHEMA");
        this.columnTitles.add("OBJNAME");
        this.columnTitles.add("ATTNAME");
        this.columnTitles.add("ATTNULL");
        this.columnTitles.add("ATTTYPE");
        this.columnTitles.add("ATTLENGTH");
        this.columnTitles.add("ATTDSC");
    }

    /**
     * Returns a Vector of rows which have as "OBJSCHEMA" and "OBJNAME"
     * the passed values in the filter.
     * @param filter String[].
     * @return Vector of DataRows.
     */
    public Vector GetRowsByFilter(String[] filter) {
        // Builds a new Vector that holds the same DataRow objects as this table. filter must have
        // at least two entries, or indexing filter[1] throws.
        Vector filtered = new Vector();
        Enumeration e;
        DataRow currRow;

        e = this.rows.elements();
        while (e.hasMoreElements()) {
            currRow  =  (DataRow) e.nextElement();
            // GetColumn returns "" for an absent column and never null, so equals cannot throw
            // here. A null filter entry matches no row.
            if (currRow.GetColumn("OBJSCHEMA").equals(filter[0])
            && currRow.GetColumn("OBJNAME").equals(filter[1])) {
                filtered.add(currRow);
            }
        }

        return filtered;
    }
}
