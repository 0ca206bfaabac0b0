package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * The touch client's entry list (op=fs_touch, cmd=touch_entries): the entries of a folder that
 * the logged-in user may see, each with the URL that opens it.
 */
public class FSTouchService extends FSCommandService {

    /**
     * One array and one command object serve every request, so the command must keep no state
     * between calls.
     */
    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("touch_entries") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    // Nothing is printed for a null user.
                    if (userID == null) {
                        return;
                    }
                    JSONArray ja = new JSONArray();
                    // Without an id parameter, -1 is passed as the folder id.
                    List entries = EntryControl.getInstance().getChildren4User(userID.longValue(), longParam(req, "id", -1));
                    for (int i = 0; i < entries.size(); i++) {
                        Entry entry = (Entry) entries.get(i);
                        JSONObject jo = entry.createJSONConfig();
                        // Every entry's url is built on the servlet URL of this request.
                        jo.put("url", entry.createShowURL(WebUtils.createServletURL(req)));
                        ja.put(jo);
                    }
                    WebUtils.printAsJSON(res, ja);
                }
            }
    };

    public String actionOP() {
        return "fs_touch";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
