package com.fr.data.impl.sap;

/**
 * One import parameter of a SAP function and the form parameter it takes its value from.
 */
public class SAPInput {
    /**
     * Every field is a String, the number and data type included. Nothing here checks them, and
     * all start null.
     */
    private String no;
    private String paraName;
    private String type;
    private String returnName;
    private String dataType;
    private String corresPara;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReturnName() {
        return returnName;
    }

    public void setReturnName(String returnName) {
        this.returnName = returnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCorresPara() {
        return corresPara;
    }

    public void setCorresPara(String corresPara) {
        this.corresPara = corresPara;
    }

}
