package com.fr.general.xml;

import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes an XMLable whose class is named in the "class" attribute of its tag.
 */
public class GeneralXMLTools {

    private GeneralXMLTools() {
    }

    /**
     * Creates the object named by the current tag's "class" attribute and lets it read the tag.
     * Gives null when the tag names no class or the class cannot be made.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        // An empty class attribute counts the same as a missing one.
        String className = reader.getAttrAsString("class", null);
        if (className == null || className.length() == 0) {
            return null;
        }
        XMLable xmlable;
        try {
            // The class needs a public no-argument constructor. Any failure to load or build it is
            // logged and gives null, as a missing name does.
            xmlable = (XMLable) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            com.fr.general.FRLogger.getLogger().error("Cannot create " + className + ": " + e.getMessage(), e);
            return null;
        }
        reader.readXMLObject(xmlable);
        return xmlable;
    }

    /**
     * Writes the object under tagName, with its class in the "class" attribute; null writes nothing.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tagName) {
        if (xmlable == null) {
            return;
        }
        // The name written here is the class readXMLable instantiates, so renaming or moving an
        // XMLable class stops files already written from being read.
        writer.startTAG(tagName).attr("class", xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }
}
