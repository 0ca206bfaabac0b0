package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes the data objects as elements that name their class.
 */
public class DataXMLUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DataXMLUtils() {
    }

    /**
     * Writes nothing when tableData is null, so a later read finds no element for it.
     */
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeXMLable(writer, "TableData", tableData, name);
    }

    public static TableData readXMLTableData(XMLableReader reader) {
        // The cast sits outside readXMLable's catch, so an element whose class is not a TableData
        // throws ClassCastException to the caller.
        return (TableData) readXMLable(reader);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        writeXMLable(writer, "Connection", connection, name);
    }

    public static Connection readXMLConnection(XMLableReader reader) {
        return (Connection) readXMLable(reader);
    }

    public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure procedure, String name) {
        writeXMLable(writer, "StoreProcedure", procedure, name);
    }

    /**
     * Conditions and dictionaries are written with no name attribute.
     */
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        writeXMLable(writer, "Condition", condition, null);
    }

    public static Condition readCondition(XMLableReader reader) {
        return (Condition) readXMLable(reader);
    }

    public static Dictionary readXMLDictionary(XMLableReader reader) {
        return (Dictionary) readXMLable(reader);
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        writeXMLable(writer, "Dictionary", dictionary, null);
    }

    /**
     * &lt;tag name="..." class="..."&gt; with the object's own XML inside.
     */
    private static void writeXMLable(XMLPrintWriter writer, String tag, XMLable xmlable, String name) {
        // A null object leaves no element at all rather than an empty one.
        if (xmlable == null) {
            return;
        }
        writer.startTAG(tag);
        // The name attribute is left out when name is null, so readers must not require it.
        if (name != null) {
            writer.attr("name", name);
        }
        // The attributes go before the object's own XML, because they belong to the start tag that
        // the object's content follows. The class is stored by its full name, so renaming or
        // moving a class breaks reading older files.
        writer.attr("class", xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * Makes the object named by the current element's class attribute and lets it read the element;
     * null when the class is missing or cannot be made.
     */
    private static XMLable readXMLable(XMLableReader reader) {
        // The tag name is not checked; only the class attribute decides what gets built.
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor. A failure here or while
            // reading is logged and turned into null.
            XMLable xmlable = (XMLable) GeneralUtils.classForName(className).newInstance();
            reader.readXMLObject(xmlable);
            return xmlable;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
