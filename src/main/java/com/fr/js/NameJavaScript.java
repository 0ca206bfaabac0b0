package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A script with the name it is shown by.
 */
public class NameJavaScript implements XMLable, Serializable {
    public static final String XML_TAG = "NameJavaScript";

    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public String getName() {
        return name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The name comes from an attribute and is null when the attribute is absent.
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            // Builds the script of the class the element names.
            XMLable js = GeneralXMLTools.readXMLable(reader);
            // Anything that is not a JavaScript is ignored and leaves the script null.
            if (js instanceof JavaScript) {
                javaScript = (JavaScript) js;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        if (javaScript != null) {
            javaScript.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScript c = (NameJavaScript) super.clone();
        if (javaScript != null) {
            // The script is cloned too, so the copy can be changed on its own.
            c.javaScript = (JavaScript) javaScript.clone();
        }
        return c;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameJavaScript && ComparatorUtils.equals(name, ((NameJavaScript) obj).name)
                && ComparatorUtils.equals(javaScript, ((NameJavaScript) obj).javaScript);
    }

    public int hashCode() {
        // Hashed on the name alone, which equals also needs to match.
        return name == null ? 0 : name.hashCode();
    }
}
