package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a process that holds rows of several fields. Its rows are stored as one JSON
 * array in the column of its name in the process's table (FR_T_ and the process name); the form
 * reads them back as a table data named by its field name.
 * XML: &lt;Attributes name=".." processName=".." fieldName=".."/&gt; and a &lt;Field name=".."/&gt;
 * for each field.
 */
public class MultiFieldParameter extends Parameter {

    private String processName;
    private String fieldName;
    private List fieldNames = new ArrayList();

    public MultiFieldParameter() {
    }

    public String xmlTag() {
        return "MultiFieldParameter";
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * The name of the table data that holds the rows; the parameter's name when none was set.
     */
    public String getFieldName() {
        // For example, with no fieldName set, a parameter named "p" reads its rows as the table
        // data "p".
        return fieldName == null ? getName() : fieldName;
    }

    /**
     * The names of the fields of a row, in order.
     */
    public List getAllFiledName() {
        // The list itself is returned, so changes to it change the parameter.
        return fieldNames;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                // A missing attribute keeps the current value.
                setName(reader.getAttrAsString("name", getName()));
                processName = reader.getAttrAsString("processName", processName);
                fieldName = reader.getAttrAsString("fieldName", fieldName);
            } else if ("Field".equals(tag)) {
                String name = reader.getAttrAsString("name", null);
                if (name != null) {
                    // Field elements are appended, so reading into a parameter that already has
                    // fields adds them again after those.
                    fieldNames.add(name);
                }
            } else {
                // Other elements, such as the value's element, are read by Parameter.
                super.readXML(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", getName());
        if (processName != null) {
            writer.attr("processName", processName);
        }
        if (fieldName != null) {
            writer.attr("fieldName", fieldName);
        }
        writer.end();
        for (int i = 0; i < fieldNames.size(); i++) {
            writer.startTAG("Field").attr("name", (String) fieldNames.get(i)).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter p = (MultiFieldParameter) super.clone();
        // The copy gets its own list of field names; the other fields are shared.
        p.fieldNames = new ArrayList(fieldNames);
        return p;
    }

    public boolean equals(Object obj) {
        // super.equals requires the same class, so the casts are only reached for a
        // MultiFieldParameter.
        return super.equals(obj)
                && ComparatorUtils.equals(processName, ((MultiFieldParameter) obj).processName)
                && ComparatorUtils.equals(fieldName, ((MultiFieldParameter) obj).fieldName)
                && fieldNames.equals(((MultiFieldParameter) obj).fieldNames);
    }
}
