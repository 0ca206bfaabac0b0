package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads widgets back from the elements GeneralXMLTools.writeXMLable wrote (the class attribute
 * names the widget class).
 */
public class WidgetXmlUtils {

    private WidgetXmlUtils() {
    }

    /**
     * The widget of the element the reader stands on, or null when it holds none.
     */
    public static Widget readWidget(XMLableReader reader) {
        Object o = GeneralXMLTools.readXMLable(reader);
        // Anything read that is not a Widget, null included, gives null.
        return o instanceof Widget ? (Widget) o : null;
    }

    /**
     * The widget of a cell, also as older templates kept it inside CellGUIAttr.
     */
    public static Widget readCellWidget(XMLableReader reader) {
        // This reads the same way as readWidget.
        return readWidget(reader);
    }

    /**
     * Writes the widget as a Widget element naming its class; null writes nothing.
     */
    public static void writeWidget(XMLPrintWriter writer, Widget widget) {
        GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
    }

    /**
     * The widget config of the WidgetConfig element the reader stands on: of the class its
     * "class" attribute names, a plain WidgetConfig when it names none; null when it can't be made.
     */
    public static WidgetConfig readXMLWidgetConfig(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        WidgetConfig wc;
        try {
            // A named class must be a WidgetConfig with a no-argument constructor. A missing
            // class, a failing constructor or the wrong type is logged and gives null.
            wc = StringUtils.isEmpty(className) ? new WidgetConfig()
                    : (WidgetConfig) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        // The config reads its own children once it is made.
        reader.readXMLObject(wc);
        return wc;
    }

    /**
     * Writes the config as a WidgetConfig element with its name and class.
     */
    public static void writeXMLWidgetConfig(XMLPrintWriter writer, WidgetConfig wc, String name) {
        // The class attribute lets readXMLWidgetConfig make the same subclass again on reading.
        writer.startTAG("WidgetConfig").attr("name", name).attr("class", wc.getClass().getName());
        wc.writeXML(writer);
        writer.end();
    }
}
