package com.fr.web.core.excel;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Excel submit task: a name and the write report (path under reportlets) that uploaded Excel
 * files are written through.
 */
public class ExcelSubmitTask extends DAOBean {
    private String name;
    private String reportPath;
    private String description;

    public ExcelSubmitTask() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Takes the task's settings that the browser sent: name, reportpath, description.
     */
    public void parseJSON(JSONObject jo) {
        // optString keeps the current value for a missing key, so a JSON with only some keys
        // changes only those fields.
        name = jo.optString("name", name);
        reportPath = jo.optString("reportpath", reportPath);
        description = jo.optString("description", description);
    }

    public JSONObject createJSON() throws JSONException {
        // description is never null in the JSON; a missing one is written as an empty string.
        return new JSONObject().put("id", getId()).put("name", name)
                .put("reportpath", reportPath).put("description", description == null ? "" : description);
    }
}
