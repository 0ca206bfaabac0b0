package com.fr.web.platform;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.stable.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters an entry or a schedule task passes to its template, by name; a value that
 * starts with "=" is a formula. Kept as JSON text ([{"name":..,"value":..},..]).
 */
public class TransmitParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    private List parameters = new ArrayList();

    public TransmitParameters() {
    }

    public static TransmitParameters parseJSON(JSONArray ja) throws JSONException {
        TransmitParameters tps = new TransmitParameters();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            String name = jo.getString("name");
            String value = jo.optString("value", "");
            tps.parameters.add(new Parameter(name, value.startsWith("=") ? (Object) new Formula(value) : value));
        }
        return tps;
    }

    /**
     * The parameters of the JSON text, none for a blank one.
     */
    public static TransmitParameters parseString(String text) throws JSONException {
        return StringUtils.isBlank(text) ? new TransmitParameters() : parseJSON(new JSONArray(text));
    }

    public JSONArray toJSONArray() throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < parameters.size(); i++) {
            Parameter p = (Parameter) parameters.get(i);
            JSONObject jo = new JSONObject();
            jo.put("name", p.getName());
            Object value = p.getValue();
            jo.put("value", value instanceof Formula ? ((Formula) value).getContent() : (value == null ? "" : value.toString()));
            ja.put(jo);
        }
        return ja;
    }

    public Parameter[] getParameters() {
        return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
    }

    public String toString() {
        return toJSONArray().toString();
    }
}
