package com.fr.fs.adhoc;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad hoc report that a user made and saved under his name.
 */
public class ADHOCReportNode extends DAOBean {
    private static final String ICON = "fs-adhoc-icon";
    /**
     * This is -1 until a user is set.
     */
    private long userid = -1;
    private String reportname;
    private String reportpath;

    public ADHOCReportNode() {
    }

    public ADHOCReportNode(long userid, String reportname, String reportpath) {
        this.userid = userid;
        this.reportname = reportname;
        this.reportpath = reportpath;
    }

    public long getUserid() {
        return userid;
    }

    public String getICON() {
        return ICON;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // The JSON holds the id, the report name as "text" and the path; the user id is left out.
        return new JSONObject().put("id", getId()).put("text", reportname).put("reportpath", reportpath);
    }
}
