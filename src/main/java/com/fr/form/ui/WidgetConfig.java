package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget set up once and kept by name in the WidgetManager, for templates to use by that name.
 */
public class WidgetConfig implements XMLable {

    private Widget widget;

    public WidgetConfig() {
    }

    public WidgetConfig(Widget widget) {
        this.widget = widget;
    }

    /**
     * A copy of the configured widget, or null when there is none.
     */
    public Widget toWidget() {
        try {
            // The copy lets callers change the returned widget without touching the configured
            // one. If the widget can't be cloned, the configured widget itself is returned, and
            // changes then reach it.
            return widget == null ? null : (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            return widget;
        }
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public void readXML(XMLableReader reader) {
        // Only a Widget child element is read; any other child leaves the widget as it was.
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            widget = WidgetXmlUtils.readWidget(reader);
        }
    }

    /**
     * Writes the widget inside the WidgetConfig element the caller has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        WidgetXmlUtils.writeWidget(writer, widget);
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetConfig wc = (WidgetConfig) super.clone();
        // Each copy gets its own widget clone, so the two configs never share one.
        wc.widget = toWidget();
        return wc;
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetConfig && ComparatorUtils.equals(widget, ((WidgetConfig) obj).widget);
    }

    public int hashCode() {
        return widget == null ? 0 : widget.hashCode();
    }
}
