package com.fr.report.cell.cellattr;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * What a cell holds in a row inserted on web write: nothing, a copy of the current value, or a
 * default value.
 */
public class CellInsertPolicyAttr implements XMLable {
    public static final String XML_TAG = "CellInsertPolicy";

    public static final String INSERT_POLICY_NULL = "null";
    public static final String INSERT_POLICY_COPY = "copy";
    public static final String INSERT_POLICY_DEFAULT = "default";

    /**
     * Starts as the null policy; readXML replaces it only with a non-null element value.
     */
    private String insertPolicy = INSERT_POLICY_NULL;
    private Object defaultInsertValue;

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        this.insertPolicy = insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object defaultInsertValue) {
        this.defaultInsertValue = defaultInsertValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("InsertPolicy".equals(tagName)) {
                String p = reader.getElementValue();
                // An InsertPolicy element without text keeps the current policy rather than
                // clearing it.
                if (p != null) {
                    insertPolicy = p;
                }
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                defaultInsertValue = BaseXMLUtils.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The policy is always written, even when it is the default; the default value is written
        // only when it is set.
        writer.startTAG("InsertPolicy").textNode(insertPolicy).end();
        if (defaultInsertValue != null) {
            BaseXMLUtils.writeObject(writer, defaultInsertValue);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone alone would leave the original and the copy holding one default value
        // object.
        CellInsertPolicyAttr c = (CellInsertPolicyAttr) super.clone();
        // This is why the default value also goes through BaseUtils.cloneObject.
        c.defaultInsertValue = BaseUtils.cloneObject(defaultInsertValue);
        return c;
    }

    public boolean equals(Object obj) {
        return obj instanceof CellInsertPolicyAttr
                && ComparatorUtils.equals(insertPolicy, ((CellInsertPolicyAttr) obj).insertPolicy)
                && ComparatorUtils.equals(defaultInsertValue, ((CellInsertPolicyAttr) obj).defaultInsertValue);
    }

    /**
     * Hashes only the policy. Equal objects have equal policies, so this agrees with equals.
     */
    public int hashCode() {
        return insertPolicy.hashCode();
    }
}
