package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post (job title) that users hold in departments.
 */
public class Post extends DAOBean {
    private String postname;
    private String description;

    public Post() {
    }

    /**
     * Refers to a post by id alone; name and description stay null.
     */
    public Post(long id) {
        setId(id);
    }

    public Post(String postname, String description) {
        this.postname = postname;
        this.description = description;
    }

    public String getPostname() {
        return postname;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // The name goes out under "text", as for modules.
        return new JSONObject().put("id", getId()).put("text", postname).put("description", description);
    }
}
