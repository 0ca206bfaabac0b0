package com.fr.form.ui;

import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of a toolbar or a cell: a text; what it does is given by its type and listeners.
 */
public class Button extends Widget {
    private String text;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The type the browser builds this widget as.
     */
    public String getXType() {
        return "button";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[]{EVENT_CLICK};
    }

    public JSONObject createJSONConfig(Repository ctx, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(ctx, calculator);
        // No "text" key is sent for a null text.
        if (text != null) {
            jo.put("text", text);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Text comes from the Text child; without one it keeps its value.
        if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
            text = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No Text element for a null text, so reading back leaves text null.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Button && super.equals(obj)
                && com.fr.general.ComparatorUtils.equals(text, ((Button) obj).text);
    }

    public int hashCode() {
        // Text is left out, so buttons that differ only in text hash alike, which equals allows.
        return super.hashCode();
    }
}
