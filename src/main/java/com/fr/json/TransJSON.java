package com.fr.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that is carried to and from the browser as a JSON object.
 */
public interface TransJSON {

    /**
     * The object as a JSON object for the browser.
     */
    public JSONObject createJSON() throws JSONException;

    /**
     * Sets the object from a JSON object from the browser.
     */
    public void parseJSON(JSONObject jo) throws JSONException;
}
