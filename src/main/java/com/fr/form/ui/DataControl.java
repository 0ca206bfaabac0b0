package com.fr.form.ui;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * A widget whose value is data: it has a default value and sends its value to the browser.
 */
public interface DataControl {

    /**
     * The default value, or null.
     */
    WidgetValue getWidgetValue();

    /**
     * Sets the default value that getWidgetValue returns.
     */
    void setWidgetValue(WidgetValue widgetValue);

    /**
     * Puts the control's value (and the data it needs to show it) into jo under its name.
     * @param controlAttr the control
     * @param calculator  the calculator
     * @param jo          where the value goes
     * @param controlConf the values the browser sent
     */
    void createValueResult(DataControl controlAttr, Calculator calculator, JSONObject jo, JSONObject controlConf);

    /**
     * The kinds of default value the control takes.
     */
    int[] getValueType();

    /**
     * The data the browser shows in the control (for a tree, its nodes), for the request.
     * @param sessionID the session of the page
     * @param c         the calculator
     * @param request   the request, with the control's own parameters
     * @return the data
     */
    JSONArray createJSONData(SessionIDInfor sessionID, Calculator c, HttpServletRequest request) throws Exception;
}
