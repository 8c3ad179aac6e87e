package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Useful class to manage a table of index columns.
 */
public class IndexesColumnsDataTable extends DataTable {

    public IndexesColumnsDataTable(String tblName){
        super(tblName);
    }

     /**
     * Initializes a new instance for AS400 databases.
     * @param tblName name of this Table instance.
     * @param isAS400Tbl is as400table or not.
     */
    public IndexesColumnsDataTable(String tblName, boolean isAS400Tbl) {
        // The base constructor builds the titles once with both flags false, then rebuilds them
        // after the AS400 flag is set.
        super(tblName, isAS400Tbl);
    }

        /**
     * Initializes a new instance to representa a table in the database which can be from AS400 or Informix databases.
     * @param tblName name of this Table instance.
     * @param isAS400Tbl is as400table or not.
     * @param isInformixTbl is informix or not.
     */
    public IndexesColumnsDataTable(String tblName, boolean isAS400Tbl, boolean isInformixTbl) {
        super(tblName, isAS400Tbl, isInformixTbl);
    }


    /**
     * Load the column titles for this kind of table
     */
    public void LoadColumnTitles(){
        // A new Vector each call, so the rebuild after the flags are set leaves no earlier titles
        // behind.
        this.columnTitles = new Vector();

        this.columnTitles.add("TBLSCHEMA");
        this.columnTitles.add("TBLNAME");
        this.columnTitles.add("IDXNAME");
        this.columnTitles.add("ATTNAME");

        // AS400 rows have no ATTORDER, so ATTPOS shifts one position earlier.
        if (!this.isAS400Table){
            this.columnTitles.add("ATTORDER");
        }

        // Both of these are added in every case: ATTPOS comes after ATTNAME, and the Informix
        // columns follow ATTPOS.
        this.columnTitles.add("ATTPOS");

        // Informix adds COLNO plus PART1 to PART16. That gives 23 titles when not AS400 and 22
        // when AS400, against 6 and 5 otherwise.
        if(this.isInformixTable){
            this.columnTitles.add("COLNO");
            this.columnTitles.add("PART1");
            this.columnTitles.add("PART2");
            this.columnTitles.add("PART3");
            this.columnTitles.add("PART4");
            this.columnTitles.add("PART5");
            this.columnTitles.add("PART6");
            this.columnTitles.add("PART7");
            this.columnTitles.add("PART8");
            this.columnTitles.add("PART9");
            this.columnTitles.add("PART10");
            this.columnTitles.add("PART11");
            this.columnTitles.add("PART12");
            this.columnTitles.add("PART13");
            this.columnTitles.add("PART14");
            this.columnTitles.add("PART15");
            this.columnTitles.add("PART16");
        }

    }


   /**
   * Returns a Vector of rows which have as "TBLSCHEMA", "TBLNAME" and "IDXNAME"
   * the passed values in the filter.
   * @param filter String[].
   * @return Vector of DataRows.
   */
    public Vector GetRowsByFilter(String[] filter){
    // Matches on three keys. filter must have at least three entries: schema, table and index
    // name.
    Vector filtered = new Vector();
    Enumeration e;
    DataRow currRow;

    e = this.rows.elements();
    while(e.hasMoreElements()){
        currRow = (DataRow) e.nextElement();
        if (currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
            currRow.GetColumn("TBLNAME").equals(filter[1]) &&
            currRow.GetColumn("IDXNAME").equals(filter[2])){
            filtered.add(currRow);
        }
    }

    return filtered;
    }

}
