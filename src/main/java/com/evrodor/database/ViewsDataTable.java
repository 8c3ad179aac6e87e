package com.evrodor.database;

import java.util.Vector;

public class ViewsDataTable extends DataTable {
    public ViewsDataTable(String tblName){
        super(tblName);
    }

    /**
     * Loads the table columns;
     */
    public void LoadColumnTitles() {
        // VIEWNAME comes before VIEWSCHEMA, and that order fixes their positions in each row.
        this.columnTitles = new Vector();

        this.columnTitles.add("VIEWNAME");
        this.columnTitles.add("VIEWSCHEMA");
    }

        /**
     * Returns all the rows of this table; the filter is ignored.
     * @param filter String[].
     * @return Vector of DataRows.
     */
    public Vector GetRowsByFilter(String[] filter) {
        // The live row Vector: changes made by a caller affect this table.
        return this.rows;
    }
}
