package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A department; departments form a tree through their parent's id (-1 at the top).
 */
public class Department extends DAOBean {
    private String name;
    private long parentId = -1;
    private String description;

    public Department() {
    }

    /**
     * This sets only the id. The name and description stay null, and the parent stays -1.
     */
    public Department(long id) {
        setId(id);
    }

    public Department(String name, long parentId, String description) {
        this.name = name;
        this.parentId = parentId;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // "pId" carries the parent's id, which is -1 at the top, so the client can build the tree.
        return new JSONObject().put("id", getId()).put("text", name).put("pId", parentId).put("description", description);
    }
}
