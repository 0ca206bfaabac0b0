package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The logged-in user's favorites, for the mobile client (op=fs_mobile_favorite):
 * cmd=favorite_list, cmd=favorite_add (type, id of the entry), cmd=favorite_delete (id).
 */
public class FSMobileFavoriteService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("favorite_list") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // Each favorite command needs a login; without one only the error is answered.
                    Long userID = requireUser(req, res);
                    if (userID != null) {
                        WebUtils.printAsJSON(res, UserControl.getInstance().getFavoriteNodesInfo(userID.longValue()));
                    }
                }
            },
            new FSCMD("favorite_add") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID != null) {
                        int type = (int) longParam(req, "type", -1);
                        // A missing type or id becomes -1.
                        long entryID = longParam(req, "id", -1);
                        // A favorite is added only for an entry the user may open. Otherwise id is
                        // -1 and success is false.
                        long id = UserControl.getInstance().hasEntryPrivilege(userID.longValue(), type, entryID)
                                ? UserControl.getInstance().addFavoriteNode(userID.longValue(), type, entryID) : -1;
                        WebUtils.printAsJSON(res, new JSONObject().put("id", id).put("success", id >= 0));
                    }
                }
            },
            new FSCMD("favorite_delete") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID != null) {
                        // Deletes by the favorite's id for this user; success is what
                        // deleteFavoriteNode returns.
                        boolean done = UserControl.getInstance().deleteFavoriteNode(userID.longValue(), longParam(req, "id", -1));
                        WebUtils.printAsJSON(res, new JSONObject().put("success", done));
                    }
                }
            }
    };

    public String actionOP() {
        return "fs_mobile_favorite";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
