package com.fr.form.main;

import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A form template (.frm): widgets laid out on a page, with the data sets they use. A form can
 * also be a template's parameter pane.
 */
public class Form extends IOFile implements ParameterUI {

    public static final String XML_TAG = "Form";

    /**
     * Top-level widgets in the order they were read or added.
     */
    private List widgetList = new ArrayList();

    public Form() {
    }

    /**
     * A form is its own pane.
     */
    public Form convert() {
        return this;
    }

    public int getWidgetCount() {
        return widgetList.size();
    }

    public Widget getWidget(int index) {
        return (Widget) widgetList.get(index);
    }

    public void addWidget(Widget widget) {
        // Null is dropped, so getWidget never returns null.
        if (widget != null) {
            widgetList.add(widget);
        }
    }

    /**
     * The widget of that name, also among the widgets of a tool bar, the name matching without
     * regard to case; null when there is none.
     * @param name the widget's name
     * @return the widget
     */
    public Widget getWidgetByName(String name) {
        return findWidget(widgetList, name);
    }

    private static Widget findWidget(List widgets, String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = (Widget) widgets.get(i);
            // A widget's own name is checked before a tool bar's children. The first match in list
            // order wins, searching depth first.
            if (name.equalsIgnoreCase(w.getWidgetName())) {
                return w;
            }
            if (w instanceof ToolBar) {
                ToolBar bar = (ToolBar) w;
                // The bar's widgets are copied into a list so the same search runs on them. Bars
                // inside bars are searched in turn.
                List children = new ArrayList();
                for (int j = 0; j < bar.getWidgetSize(); j++) {
                    children.add(bar.getWidget(j));
                }
                Widget found = findWidget(children, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads a whole form (a Form element, maybe encrypted) from the stream.
     */
    public void readStream(InputStream in) throws Exception {
        // The stream is decoded first, since a saved form may be encrypted.
        XMLTools.readInputStreamXML(this, XMLEncryptUtils.decodeInputStream(in));
    }

    protected String openTag() {
        return XML_TAG;
    }

    protected void mainContent(XMLPrintWriter writer) {
        writeXML(writer);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Clearing on the attributes makes a read into a used form replace its widgets and
            // data sets rather than add to them.
            widgetList.clear();
            clearAllTableData();
        }
        super.readXML(reader);
        readExtra(reader);
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            // Each Widget child is one widget; null results are dropped by addWidget.
            addWidget(WidgetXmlUtils.readWidget(reader));
        }
    }

    /**
     * Writes the data sets, then the widgets.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The data sets come first, then each widget.
        super.writeXML(writer);
        for (int i = 0; i < widgetList.size(); i++) {
            WidgetXmlUtils.writeWidget(writer, getWidget(i));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Form form = (Form) super.clone();
        // Widgets are cloned one by one, so the copy's widgets can change without touching this
        // form.
        form.widgetList = new ArrayList();
        for (int i = 0; i < widgetList.size(); i++) {
            form.widgetList.add(getWidget(i).clone());
        }
        return form;
    }
}
