package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Useful class to manage a table of indexes.
 */
public class IndexesDataTable extends DataTable {

     public IndexesDataTable(String tblName){
        super(tblName);
     }

        /**
     * Initializes a new instance for AS400 databases.
     * @param tblName name of this Table instance.
     * @param isAS400Tbl is as400table or not.
     */
    public IndexesDataTable(String tblName, boolean isAS400Tbl) {
        super(tblName, isAS400Tbl);
    }


    /**
     * Load the column titles for this kind of table
     */
    public void LoadColumnTitles() {
        // Rebuilt when the AS400 constructor reloads the titles. This table has no Informix
        // variant.
        this.columnTitles = new Vector();

        this.columnTitles.add("TBLSCHEMA");
        this.columnTitles.add("TBLNAME");
        this.columnTitles.add("IDXNAME");

        // AS400 rows have no IDXUNIQUE column. GetColumn("IDXUNIQUE") then returns "".
        if (!this.isAS400Table) {
            this.columnTitles.add("IDXUNIQUE");
        }
    }


  /**
   * Returns a Vector of rows which have as "TBLSCHEMA" and "TBLNAME"
   * the passed values in the filter.
   * @param filter String[].
   * @return Vector of DataRows.
   */
    public Vector GetRowsByFilter(String[] filter){
       // Matches schema and table only. filter needs at least two entries, and any further entries
       // are ignored.
       Vector filtered = new Vector();
       Enumeration e;
       DataRow currRow;
       
       e = this.rows.elements();
       while (e.hasMoreElements()){
	 currRow = (DataRow) e.nextElement();
        if (currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
            currRow.GetColumn("TBLNAME").equals(filter[1])){
	  filtered.add(currRow);
	}
       }

       return filtered;
    }

}
