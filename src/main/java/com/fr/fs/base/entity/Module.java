package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module of the platform's manager (users, reports, settings, a plate...), in a tree by parent id.
 */
public class Module extends DAOBean {
    private String name;
    private String src;
    private String icon;
    private long sortindex;
    /**
     * Stays -1 unless given through the constructor; there is no setter.
     */
    private long parentId = -1;

    public Module() {
    }

    public Module(String name, String src, String icon, long sortindex, long parentId) {
        this.name = name;
        this.src = src;
        this.icon = icon;
        this.sortindex = sortindex;
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    /**
     * Where the module's page is: "emb:..." names a page built into the platform.
     */
    public String getSrc() {
        return src;
    }

    public long getSortindex() {
        return sortindex;
    }

    public long getParentId() {
        return parentId;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // The list's reader depends on these keys: the name goes out as "text" and the parent id
        // as "pId".
        return new JSONObject().put("id", getId()).put("text", name).put("src", src).put("icon", icon)
                .put("sortindex", sortindex).put("pId", parentId);
    }
}
