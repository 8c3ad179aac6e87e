package com.evrodor.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The Generic Data Table is used in the query command when only the select
 * statement ir used, for example: select * from SOME_TABLE,
 * this command have only the table's name and the values of the columns,
 * by this reason this data table can not know the names of the columns at this
 * tiempo, until the rows are set in the table, that is the reason to acquire de
 * columns' names while the rows are set to the table.
 */
public class GenericDataTable extends DataTable{

    public GenericDataTable(String tblName){
        super(tblName);
    }

        /**
     * Loads the table columns;
     */
    public void LoadColumnTitles() {
        // Titles start empty. FillWith here takes names from the ResultSet metadata instead.
        this.columnTitles = new Vector();
        //nothing to load!
    }

        /**
     * Returns all the rows of this table; the filter is ignored.
     * @param filter String[].
     * @return Vector of data rows.
     */
    public Vector GetRowsByFilter(String[] filter) {
        // Returns the live row Vector, so callers changing it change this table.
        return this.rows;
    }

          /**
     * Sets all the rows from the passed ResultSet
     * to the collection of rows for this table.
     * @param rs is the ResultSet instance to fill
     * this DataTable.
     * @throws SQLException
     */
    public void FillWith(ResultSet rs) throws SQLException {
        int columns;
        int i;
        String rowValue = "";
        String columnName = "";
        // Metadata is read once, and the column count is fixed for all rows.
        ResultSetMetaData mData = rs.getMetaData();
        columns = mData.getColumnCount();

        while(rs.next()) {
            DataRow newRow = new DataRow();
            // JDBC indexes are 1-based: for three columns, i takes the values 1, 2 and 3.
            for (i = 1; i <= columns; i++) {
                rowValue = "";
                try {
                    rowValue = rs.getString(i);
                    // The name is read after the value, so a throw from getString skips this line.
                    // columnName then keeps its previous value.
                    columnName = mData.getColumnName(i);
                } catch (Throwable exc) {
                }
                // Unlike DataTable.FillWith, values are not trimmed and SQL NULL is kept as null.
                newRow.AddColumn(columnName, rowValue);
            }
            this.rows.add(newRow);
        }
    }

}
