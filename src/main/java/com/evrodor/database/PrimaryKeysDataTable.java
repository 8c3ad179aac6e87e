package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Useful class to manage a table of primary keys.
 */
public class PrimaryKeysDataTable extends DataTable {

    public PrimaryKeysDataTable(String tblName){
        super(tblName);
    }


   /**
     * Load the column titles for this kind of table
     */
   public void LoadColumnTitles(){
     this.columnTitles = new Vector();

     // A row is identified by schema, table and attribute name, and all three are used by the
     // filter.
     this.columnTitles.add("TBLSCHEMA");
     this.columnTitles.add("TBLNAME");
     this.columnTitles.add("ATTNAME");
   }

      /**
   * Returns a Vector of rows which have as "TBLSCHEMA", "TBLNAME" and "ATTNAME"
   * the passed values in the filter.
   * @param filter String[].
   * @return Vector of DataRows.
   */
    public Vector GetRowsByFilter(String[] filter){
       // filter must have at least three entries: schema, table and attribute name, in that order.
       Vector filtered = new Vector();
       Enumeration e;
       DataRow currRow;

       e = this.rows.elements();
       while (e.hasMoreElements()){
	 currRow = (DataRow) e.nextElement();
	 if (currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
	     currRow.GetColumn("TBLNAME").equals(filter[1])   &&
	     currRow.GetColumn("ATTNAME").equals(filter[2])){

	     filtered.add(currRow);
	 }
       }

       return filtered;
    }

}
