package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A role defined by the manager, given to users one by one.
 */
public class CustomRole extends DAOBean {
    private String rolename;
    private String description;

    public CustomRole() {
    }

    public CustomRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // "type" is "custom", which tells these apart from company roles, marked "company".
        return new JSONObject().put("id", getId()).put("rolename", rolename).put("description", description)
                .put("type", "custom");
    }

    /**
     * This shows the role name, which is null when none was given.
     */
    public String toString() {
        return rolename;
    }
}
