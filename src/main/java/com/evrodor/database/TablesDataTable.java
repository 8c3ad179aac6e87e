package com.evrodor.database;

import java.util.Vector;

/**
 * This class is intended to manage and use tables as tables
 * using the rules defined for this kind of data tables in
 * the DataTable class.
 */
public class TablesDataTable extends DataTable {

    public TablesDataTable(String tblName){
        super(tblName);
    }

    /**
     * Loads the table columns;
     */
    public void LoadColumnTitles() {
        // TBLNAME comes before TBLSCHEMA, which fixes their positions in rows and in the XML.
        this.columnTitles = new Vector();

        this.columnTitles.add("TBLNAME");
        this.columnTitles.add("TBLSCHEMA");
    }

     /**
     * Returns all the rows of this table; the filter is ignored.
     * @param filter String[].
     * @return Vector of DataRows.
     */
    public Vector GetRowsByFilter(String[] filter) {
        // Returns the live row Vector, not a copy.
        return this.rows;
    }

}
