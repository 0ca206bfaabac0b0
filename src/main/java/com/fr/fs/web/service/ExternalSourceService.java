package com.fr.fs.web.service;

import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The outside sources (scripts and styles) that the platform's web client loads
 * (op=fs_external, cmd=source_list), as the platform registered them.
 */
public class ExternalSourceService extends FSCommandService {

    /**
     * The one command checks no login, so anyone may ask which sources the web client loads.
     */
    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("source_list") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    JSONArray ja = new JSONArray();
                    String[] files = StableFactory.getFSFiles4WebClient();
                    // A null list from the factory answers an empty array; otherwise the list's
                    // order is kept.
                    for (int i = 0; files != null && i < files.length; i++) {
                        ja.put(files[i]);
                    }
                    WebUtils.printAsJSON(res, ja);
                }
            }
    };

    public String actionOP() {
        return "fs_external";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
