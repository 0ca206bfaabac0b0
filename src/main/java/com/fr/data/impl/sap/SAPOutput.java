package com.fr.data.impl.sap;

/**
 * One column of a table that a SAP function returns.
 */
public class SAPOutput {
    private String no;
    private String colName;
    /**
     * In SAPTableData only the column name is used from these, to name the model's columns.
     */
    private String type;
    private String dataType;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

}
