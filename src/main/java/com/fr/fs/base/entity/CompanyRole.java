package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company role: a post in a department. Users who hold that post there have its privileges.
 */
public class CompanyRole extends DAOBean {
    /**
     * Both ids are -1 until set.
     */
    private long postId = -1;
    private long departmentId = -1;
    private String description;

    public CompanyRole() {
    }

    /**
     * The department comes before the post here, the reverse of the field order.
     */
    public CompanyRole(long departmentId, long postId, String description) {
        this.departmentId = departmentId;
        this.postId = postId;
        this.description = description;
    }

    public long getPostId() {
        return postId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // "type" is "company", which tells these apart from custom roles, marked "custom".
        return new JSONObject().put("id", getId()).put("departmentid", departmentId).put("postid", postId)
                .put("description", description).put("type", "company");
    }
}
