package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget that stands for the widget configured under its name in the WidgetManager.
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A copy of the configured widget, or null when none is configured under the name.
     */
    public Widget toWidget() {
        // Looked up anew on each call, so getXType and isEditor each do a lookup of their own.
        WidgetConfig wc = name == null ? null : WidgetManager.getInstance().getWidgetConfig(name);
        return wc == null ? null : wc.toWidget();
    }

    /**
     * The configured widget's type, or "name" when none is configured.
     */
    public String getXType() {
        Widget w = toWidget();
        // "name" stands for a widget with no configuration behind it.
        return w == null ? "name" : w.getXType();
    }

    public boolean isEditor() {
        Widget w = toWidget();
        // False when nothing is configured under the name.
        return w != null && w.isEditor();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "NameWidget".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The NameWidget element is always written, even when the name is null.
        writer.startTAG("NameWidget").attr("name", name).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameWidget && super.equals(obj)
                && (name == null ? ((NameWidget) obj).name == null : name.equals(((NameWidget) obj).name));
    }

    public int hashCode() {
        return super.hashCode() * 31 + (name == null ? 0 : name.hashCode());
    }
}
