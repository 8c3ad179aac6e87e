package com.evrodor.database;

import java.util.Vector;

/* Used to return a dummy table */
public class EmptyDataTable extends DataTable{

    public EmptyDataTable(String tblName){
        super(tblName);
    }

   /**
     * Load the column titles for this kind of table
     */
    public void LoadColumnTitles(){
        // No titles, so FillWith gives rows with no columns, and GetNewRow gives empty rows.
        this.columnTitles = new Vector();
    }

  /**
   * Implements the abstract method defined in DataTable.
   * @return a new, empty Vector of Rows.
   */
    public Vector GetRowsByFilter(String[] filter){
        // A new empty Vector each time, never this table's rows, whatever the filter.
        return new Vector();
    }
}
