package com.fr.fs.web.service;

import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The mobile client's main requests (op=fs_mobile_main): cmd=getentries lists a folder's entries
 * that the logged-in user may see; cmd=device_info echoes the device the client says it is
 * (macaddress, devname).
 */
public class FSMobileMainService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("getentries") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID != null) {
                        // The same listing as the main page's, for the folder given by id; a
                        // missing id asks for -1.
                        WebUtils.printAsJSON(res, FSMainService.entries4User(userID.longValue(), longParam(req, "id", -1)));
                    }
                }
            },
            new FSCMD("device_info") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // No login is checked. The device is built from the client's own parameters
                    // and echoed as JSON parsed from its toString(), which must therefore be JSON
                    // text.
                    FMobileDeviceInfo info = new FMobileDeviceInfo(param(req, "macaddress"), param(req, "devname"), false);
                    WebUtils.printAsJSON(res, new JSONObject(info.toString()));
                }
            }
    };

    public String actionOP() {
        return "fs_mobile_main";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
