package com.fr.form.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of widgets (mostly buttons) shown above or below a report.
 */
public class ToolBar extends Widget {

    private List widgetList = new ArrayList();

    public ToolBar() {
    }

    public ToolBar(Widget[] widgets) {
        // A null array gives an empty bar, and null entries are dropped.
        for (int i = 0; widgets != null && i < widgets.length; i++) {
            addWidget(widgets[i]);
        }
    }

    public String getXType() {
        return "toolbar";
    }

    public boolean isEditor() {
        return false;
    }

    public int getWidgetSize() {
        return widgetList.size();
    }

    public Widget getWidget(int index) {
        return (Widget) widgetList.get(index);
    }

    public void addWidget(Widget widget) {
        if (widget != null) {
            widgetList.add(widget);
        }
    }

    /**
     * Puts the widget in front of the others.
     */
    public void addWidgetAhead(Widget widget) {
        if (widget != null) {
            // Goes in at index 0 and moves the others back by one.
            widgetList.add(0, widget);
        }
    }

    public void removeWidget(int index) {
        // An index outside the bar throws IndexOutOfBoundsException.
        widgetList.remove(index);
    }

    /**
     * The bar's config with its widgets' configs as "items".
     */
    public JSONObject createJSONConfig(Repository ctx, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(ctx, calculator);
        JSONArray items = new JSONArray();
        for (int i = 0; i < widgetList.size(); i++) {
            // Items go in bar order, each widget giving its own config.
            items.put(getWidget(i).createJSONConfig(ctx, calculator));
        }
        jo.put("items", items);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Clearing on the attributes makes a second read replace the widgets rather than add to
        // them.
        if (reader.isAttr()) {
            widgetList.clear();
        }
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            addWidget(WidgetXmlUtils.readWidget(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < widgetList.size(); i++) {
            WidgetXmlUtils.writeWidget(writer, getWidget(i));
        }
    }

    /**
     * A bar with copies of the widgets, so that changing it leaves this one as it is.
     */
    public Object clone() throws CloneNotSupportedException {
        ToolBar tb = (ToolBar) super.clone();
        // Widgets are cloned one by one; sharing the list would let a change to the copy reach
        // this bar.
        tb.widgetList = new ArrayList();
        for (int i = 0; i < widgetList.size(); i++) {
            tb.widgetList.add(getWidget(i).clone());
        }
        return tb;
    }

    public boolean equals(Object obj) {
        // Equal only with equal widgets in the same order.
        return obj instanceof ToolBar && super.equals(obj) && widgetList.equals(((ToolBar) obj).widgetList);
    }

    public int hashCode() {
        // Uses only the count, so equal bars hash alike.
        return super.hashCode() * 31 + widgetList.size();
    }
}
