package com.fr.report.write;

import com.fr.base.Formula;
import com.fr.data.Verifier;
import com.fr.data.VerifyJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * A verify rule of a write sheet: a formula that must be true for the filled-in values, with the
 * message shown when it is not; a copy per record holds the outcome (type 0 passed, 1 failed,
 * 2 neither) and the failing cells.
 */
public class ValueVerifier implements Verifier {
    private Formula formula;
    private String message;
    private int type;
    /**
     * Never null: the setter turns null into an empty array, and clone copies it without a check.
     */
    private String[] columnRows = new String[0];
    private Map sheetColumnRowMap;

    public ValueVerifier() {
    }

    public ValueVerifier(Formula formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows == null ? new String[0] : columnRows;
    }

    /**
     * Sheet name -> the failing cells of that sheet.
     */
    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    /**
     * Computes the formula: true passes, false fails, anything else is neither.
     */
    public void execute(Calculator c) throws Exception {
        // A rule without a formula always passes.
        Object rst = formula == null ? Boolean.TRUE : c.eval(formula.getContent());
        // Only the Boolean results decide; any other result, even the number 1 or the string
        // "true", gives neither.
        type = Boolean.TRUE.equals(rst) ? VerifyJob.SUCCESS : Boolean.FALSE.equals(rst) ? VerifyJob.ERROR : VerifyJob.WARNING;
    }

    public void readXML(XMLableReader reader) {
        // written as <ValueVerifier formula message/> inside the element that names the class
        if (reader.isChildNode() && "ValueVerifier".equals(reader.getTagName())) {
            message = reader.getAttrAsString("message", null);
            String content = reader.getAttrAsString("formula", null);
            // A missing formula attribute leaves the rule without a formula, which execute then
            // treats as passing.
            formula = content == null ? null : new Formula(content);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ValueVerifier");
        // Null values are left out so that readXML reads them back as null.
        if (formula != null) {
            writer.attr("formula", formula.getContent());
        }
        if (message != null) {
            writer.attr("message", message);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ValueVerifier v = (ValueVerifier) super.clone();
        if (formula != null) {
            v.formula = (Formula) formula.clone();
        }
        // Each copy gets its own array of failing cells, so the outcome of one record cannot
        // change another's.
        v.columnRows = (String[]) columnRows.clone();
        return v;
    }
}
