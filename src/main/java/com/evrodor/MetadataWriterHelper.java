package com.evrodor;

import com.evrodor.database.DataRow;
import com.evrodor.queryproviders.InformixQueryProvider;

/**
 * Translates DBMS-specific attribute and index metadata values
 * into the values used in the metadata output.
 */

public class MetadataWriterHelper {
    private ConnectionInfo connInfo;

    /**
     * Class Constructor
     * @param connInf  Connection information, used to know the DBMS.
     */
    public MetadataWriterHelper(ConnectionInfo connInf) {
        connInfo = connInf;
    }
    
    /**
     * Returns "True" or "False" depending on whether the attribute allows nulls.
     * @param originalValue  Attribute metadata value.
     * @return "True" or "False"
     */
    public String GetAttNull(String originalValue){
        
        // The DBMS names are matched exactly and case-sensitively. Any other name falls through to
        // "False", and a null originalValue throws.
        if (connInfo.GetDBMS().equals("SQL Server") ||
            connInfo.GetDBMS().equals("MySQL"))
        {
            if (originalValue.equalsIgnoreCase("YES"))
                return "True";
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("PostgreSQL"))
        {
            // PostgreSQL's flag is read inverted: "0" or "F" means the column accepts nulls, and
            // any other value means it does not.
            if (originalValue.equalsIgnoreCase("0") || originalValue.equalsIgnoreCase("F"))
                return "True";
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("Informix"))
        {
            // If originalValue is not a number, lenVal stays 0, so the attribute is reported as
            // nullable.
            int lenVal = 0;
            try{
                lenVal = Integer.parseInt(originalValue);
            }
            catch(Exception exc){}
            // Codes of 256 and above carry the NOT NULL flag, as in GetInformixAttributeType. For
            // example, 2 gives "True" and 258 gives "False".
            if (lenVal < 256)
                return "True";
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("Oracle") ||
                connInfo.GetDBMS().equals("DB2 Universal Database") ||
                connInfo.GetDBMS().equals("DB2 UDB for iSeries") ||
                connInfo.GetDBMS().equals("iSeries Native"))
        {
            // Both "Y" and "S" count as allowing nulls.
            if (originalValue.equalsIgnoreCase("Y") || originalValue.equalsIgnoreCase("S"))
                return "True";
            else
                return "False";
        }
        else
        {   
            return "False";
        }
    }
    
    
    /**
     * Returns "True" or "False" depending on whether the attribute is autonumbered.
     * @param originalValue  Attribute metadata value.
     * @return "True" or "False"
     */
    public String GetAttributeAutonumber(String originalValue){
        
        // A SQL Server value other than "1" drops through the remaining checks and ends at the
        // final "False".
        if (connInfo.GetDBMS().equals("SQL Server") && originalValue.equalsIgnoreCase("1"))
        {
            return "True";
        }
        else if (connInfo.GetDBMS().equals("MySQL") && originalValue.equalsIgnoreCase("auto_increment"))
        {
            return "True";
        }
        else if (connInfo.GetDBMS().equals("DB2 Universal Database"))
        {
            if (originalValue.equalsIgnoreCase("Y") || originalValue.equalsIgnoreCase("S"))
                return "True";
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("PostgreSQL") || connInfo.GetDBMS().equals("Informix"))
        {
            // This prefix test also matches SERIAL8. For example, "serial8" gives "True".
            if (originalValue.toUpperCase().startsWith("SERIAL"))
                return "True";
            else
                return "False";
        }
        else
        {   
            return "False";
        }
    }

    
    /**
     * Returns "True" or "False" depending on index metadata.
     * @param originalValue  Index metadata value.
     * @return "True" if the index is unique, otherwise "False"
     */
    public String GetIndexUnique(String originalValue){
        
        if (connInfo.GetDBMS().equals("SQL Server"))
        {
            if (originalValue.equalsIgnoreCase("1"))
                return "True";
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("MySQL"))
        {
            // MySQL's flag is inverted: "0" means the index is unique.
            if (originalValue.equalsIgnoreCase("0"))
                return "True";
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("PostgreSQL"))
        {
            if (originalValue.equalsIgnoreCase("1") || originalValue.equalsIgnoreCase("T")){
                return "True";
            }
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("Informix"))
        {
            if (originalValue.equalsIgnoreCase("U")){
                return "True";
            }
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("Oracle"))
        {
            if (originalValue.equalsIgnoreCase("UNIQUE")){
                return "True";
            }
            else
                return "False";
        }
        else if (connInfo.GetDBMS().equals("DB2 Universal Database") ||
                connInfo.GetDBMS().equals("DB2 UDB for iSeries") ||
                connInfo.GetDBMS().equals("iSeries Native"))
            return originalValue.equalsIgnoreCase("U") || originalValue.equalsIgnoreCase("P") ||
                   originalValue.equalsIgnoreCase("Y") || originalValue.equalsIgnoreCase("S") ? "True":"False";
        else
        {   
            return "False";
        }
    }
    
    
    /**
     * Returns the order of an index attribute ("Ascending" or "Descending").
     * SQL Server values are returned unchanged.
     * @param originalValue  Index attribute metadata value.
     * @return the attribute order
     */
    public String GetIndexAttributeOrder(String originalValue){
        
        if (connInfo.GetDBMS().equals("SQL Server"))
        {
            // No mapping is done for SQL Server, so the value is returned exactly as it was read.
            return originalValue;
        }
        else if (connInfo.GetDBMS().equals("Oracle"))
        {
            // Any value other than "ASC", including an empty string, becomes "Descending".
            if (originalValue.equalsIgnoreCase("ASC"))
                return "Ascending";
            else
                return "Descending";
        }
        else if (connInfo.GetDBMS().equals("DB2 Universal Database") ||
                connInfo.GetDBMS().equals("DB2 UDB for iSeries") ||
                connInfo.GetDBMS().equals("iSeries Native") ||
                connInfo.GetDBMS().equals("MySQL"))
            return originalValue.equalsIgnoreCase("A") ? "Ascending":"Descending";
        else
        {   
            // PostgreSQL, Informix and unknown DBMS names always get "Ascending" here. Informix
            // order comes from GetInformixAttributeOrder.
            return "Ascending";
        }   
    }
    
    
    /**
     * Returns InformixAttributeFieldType depending on internal type.
     * @param sType  Attribute internal type
     * @return the type name, or "" if unknown
     */
    public String GetInformixAttributeType(String sType){
        
        // Unlike GetAttNull, a value that is not a number throws NumberFormatException here.
        int type = Integer.parseInt(sType);
        // Values of 256 and above carry the NOT NULL flag
        if (type >= 256)
        {
            // Only one flag offset is removed. For example, 258 becomes 2, which is "INTEGER". A
            // value of 512 or more stays out of range and gives "".
            type = type - 256;
        }
        switch(type)
        {
            case 0:  return "CHAR";
            case 1:  return "SMALLINT";
            case 2:  return "INTEGER";
            case 3:  return "FLOAT";
            case 4:  return "SMALLFLOAT";
            case 5:  return "DECIMAL";
            case 6:  return "SERIAL";
            case 7:  return "DATE";
            case 8:  return "MONEY";
            case 9:  return "NULL";
            case 10: return "DATETIME";
            case 11: return "BYTE";
            case 12: return "TEXT";
            case 13: return "VARCHAR";
            case 14: return "INTERVAL";
            case 15: return "NCHAR";
            case 16: return "NVARCHAR";
            case 17: return "INT8";
            case 18: return "SERIAL8";
            case 19: return "SET";
            case 20: return "MULTISET";
            case 21: return "LIST";

            default: return "";
        }

    }

    
    /**
     * Returns "Ascending" or "Descending" depending on if attribute is
     * part of index and its order.
     * @param currentRowAtt  Row with the COLNO and PART1..PART16 columns.
     * @return "Ascending" or "Descending"
     */
    public String GetInformixAttributeOrder(DataRow currentRowAtt){
        
        // A COLNO that is missing its digits throws NumberFormatException. The PART values below
        // are parsed leniently instead.
        int colNo = Integer.parseInt(currentRowAtt.GetColumn("COLNO").trim());
        int partVal = 0;
        
        // PART1 to PART<KEY_PARTS> are scanned in order, and the first part whose absolute value
        // equals colNo decides the order.
        for(int i=1; i<=InformixQueryProvider.KEY_PARTS; i++){
            String partX = currentRowAtt.GetColumn("PART" + i).trim();
            try{
                partVal = Integer.parseInt(partX);
            }
            catch(Exception exc){}
            // The sign of a part carries the direction. For example, with COLNO 3, a PART2 of -3
            // gives "Descending".
            if (Math.abs(partVal) == colNo)
            {
                if(partVal > 0)
                    return "Ascending";
                else
                    return "Descending";
            }
        }
        // A column that appears in no key part is reported as "Ascending".
        return "Ascending";
    }

}
