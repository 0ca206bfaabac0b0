package com.fr.form.main;

import com.fr.form.ui.DataControl;
import com.fr.form.ui.Widget;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;

/**
 * Works out the values of the data widgets of a form, for the browser.
 */
public class FormConfig {

    /**
     * Created when the class loads; the one instance holds no state.
     */
    private static FormConfig instance = new FormConfig();

    private FormConfig() {
    }

    public static FormConfig getInstance() {
        return instance;
    }

    /**
     * The value of the widget, {NAME: value}; empty for a widget that holds no data.
     * @param widget     the widget
     * @param calculator the calculator
     * @return the value
     */
    public JSONObject dealWithWidgetData(Widget widget, Calculator calculator) {
        JSONObject jo = new JSONObject();
        addWidgetData(widget, calculator, jo);
        return jo;
    }

    /**
     * The values of the form's widgets that are named, {NAME: value, ...}.
     * @param form       the form
     * @param names      the widgets' names
     * @param calculator the calculator
     * @return the values
     */
    public JSONObject dealWithWidgetData(Form form, JSONArray names, Calculator calculator) throws JSONException {
        JSONObject jo = new JSONObject();
        // A null form gives an empty object. A name with no widget adds nothing, and a repeated
        // name writes the same key again.
        for (int i = 0; form != null && i < names.length(); i++) {
            addWidgetData(form.getWidgetByName(names.getString(i)), calculator, jo);
        }
        return jo;
    }

    private void addWidgetData(Widget widget, Calculator calculator, JSONObject jo) {
        // A null widget or one that is not a DataControl adds nothing.
        if (widget instanceof DataControl) {
            DataControl control = (DataControl) widget;
            // The control passes itself as the control and sends no browser values, so only
            // defaults count.
            control.createValueResult(control, calculator, jo, new JSONObject());
        }
    }
}
