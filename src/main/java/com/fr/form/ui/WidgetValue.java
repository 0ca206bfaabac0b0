package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default value of a data widget: a plain value, a formula, or a column of a data set.
 */
public class WidgetValue implements XMLable {

    public static final String XML_TAG = "widgetValue";

    /** A parameter named in a formula: "$" and the name. */
    private static final Pattern PARAMETER = Pattern.compile("\\$([\\p{L}_][\\p{L}\\p{N}_]*)");

    private Object value;

    public WidgetValue() {
    }

    /**
     * @param value a plain value, a Formula or a DataBinding
     */
    public WidgetValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * What the value is worked out from, for one widget.
     */
    public static class WidgetValueInfo {
        private String widgetName;
        private boolean multipleSelection;
        private boolean removeRepeat;

        public WidgetValueInfo(String widgetName, boolean multipleSelection, boolean removeRepeat) {
            this.widgetName = widgetName;
            this.multipleSelection = multipleSelection;
            this.removeRepeat = removeRepeat;
        }

        public String getWidgetName() {
            return widgetName;
        }

        public boolean isMultipleSelection() {
            return multipleSelection;
        }

        public boolean isRemoveRepeat() {
            return removeRepeat;
        }
    }

    /**
     * The widget's value: the one the browser sent in controlConf under the widget's upper-cased
     * name if any, else the formula's result, else the bound column's first value (all of them,
     * as an FArray, for a widget that selects several; without repeats when it removes them),
     * else the plain value.
     * @param info       the widget
     * @param calculator the calculator
     * @param controlConf the values the browser sent, or null
     * @return the value, or null
     */
    public Object createAttrResult(WidgetValueInfo info, Calculator calculator, JSONObject controlConf) {
        String name = info == null ? null : info.getWidgetName();
        // A value the browser sent under the upper-cased name wins over the formula, the binding
        // and the plain value. A null or empty name skips this step.
        if (controlConf != null && name != null && name.length() > 0 && controlConf.has(name.toUpperCase())) {
            try {
                // If reading it fails, the error is logged and the value is worked out as if
                // nothing had been sent.
                return controlConf.get(name.toUpperCase());
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (value instanceof Formula) {
            try {
                // If the formula fails, null is returned, not the plain value.
                return calculator.eval((Formula) value);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        if (value instanceof DataBinding) {
            List values;
            try {
                values = ((DataBinding) value).getValues(calculator);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
            // A widget that selects several always gets an FArray, even an empty one, never null.
            if (info != null && info.isMultipleSelection()) {
                // LinkedHashSet drops repeats and keeps first-seen order, so [b, a, b] becomes [b,
                // a].
                return new FArray(info.isRemoveRepeat() ? new ArrayList(new LinkedHashSet(values)) : values);
            }
            // A single-value widget takes the first bound value; no values gives null.
            return values.isEmpty() ? null : values.get(0);
        }
        return value;
    }

    /**
     * Adds the widget's value to its config as "value", when it has one.
     * @param jo         the widget's config
     * @param calculator the calculator
     */
    public void createJSONConfig(JSONObject jo, Calculator calculator) throws JSONException {
        // With no info and no browser values, a binding gives only its first value.
        Object result = createAttrResult(null, calculator, null);
        if (result != null) {
            // An FArray, as a formula may return, is put in as its string form.
            jo.put("value", result instanceof FArray ? result.toString() : result);
        }
    }

    /**
     * The parameters the value's formula names, without "$".
     * @param calculator the calculator
     * @return the names
     */
    public String[] getDependence(Calculator calculator) {
        if (!(value instanceof Formula) || ((Formula) value).getContent() == null) {
            // This is never null; a value with no formula content has no dependences.
            return new String[0];
        }
        // Each name is kept once, in first-seen order, so "$a+$b*$a" gives ["a", "b"].
        LinkedHashSet names = new LinkedHashSet();
        Matcher m = PARAMETER.matcher(((Formula) value).getContent());
        while (m.find()) {
            names.add(m.group(1));
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void readXML(XMLableReader reader) {
        // Only an "O" child element holds the value; other children are ignored.
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            value = BaseXMLUtils.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null value still writes an empty widgetValue element, which reads back as null.
        if (value != null) {
            BaseXMLUtils.writeObject(writer, value);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetValue wv = (WidgetValue) super.clone();
        // Only XMLable values are cloned; any other value is shared by both copies.
        if (value instanceof XMLable) {
            wv.value = ((XMLable) value).clone();
        }
        return wv;
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetValue && ComparatorUtils.equals(value, ((WidgetValue) obj).value);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
