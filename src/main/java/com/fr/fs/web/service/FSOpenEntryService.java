package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens an entry of any kind for the logged-in user (op=fs_open, cmd=entry_open, type and id):
 * answers where the entry opens, when he may open it.
 */
public class FSOpenEntryService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("entry_open") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // The type comes from the request and drives both the lookup and the privilege
                    // check; a missing type is -1.
                    Entry entry = FSMainService.openableEntry(req, res, (int) longParam(req, "type", -1));
                    if (entry != null) {
                        JSONObject jo = entry.createJSONConfig();
                        // The answer is the entry's config plus the url where it shows, built on
                        // this servlet's URL.
                        jo.put("url", entry.createShowURL(WebUtils.createServletURL(req)));
                        WebUtils.printAsJSON(res, jo);
                    }
                }
            }
    };

    public String actionOP() {
        return "fs_open";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
