package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula function defined by the user: its name in formulas and the class that runs it.
 */
public class FunctionDef implements XMLable {
    public static final String XML_TAG = "FunctionDef";

    private String name;
    private String description;
    private String className;

    public FunctionDef() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The full name of the class that runs the function.
     */
    public String getClassName() {
        return className;
    }

    public void readXML(XMLableReader reader) {
        // All three come from the element's attributes; a missing one stays null.
        if (reader.isAttr()) {
            this.name = reader.getAttrAsString("name", null);
            this.description = reader.getAttrAsString("description", null);
            this.className = reader.getAttrAsString("class", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null fields are left out, so reading back gives null again.
        if (name != null) {
            writer.attr("name", name);
        }
        if (description != null) {
            writer.attr("description", description);
        }
        if (className != null) {
            writer.attr("class", className);
        }
        writer.end();
    }

    /**
     * The fields are all strings, so the shallow copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Null when the definition has no name.
     */
    public String toString() {
        return name;
    }
}
