package com.fr.web.core.action;

import com.fr.general.FArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Tells who is logged in in the session: {"login", "username", "isRoot", "roles"}.
 */
public class AuthStateAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Asking does not create a session.
        HttpSession session = req.getSession(false);
        Object auth = session == null ? null : session.getAttribute("fr_authentication_key");
        JSONObject jo = new JSONObject();
        // When login is false, the other fields are left out.
        jo.put("login", auth instanceof Authentication);
        if (auth instanceof Authentication) {
            String userName = PrivilegeInfoSessionMananger.getCurrentUserName(session);
            jo.put("username", userName == null ? "" : userName);
            jo.put("isRoot", ((Authentication) auth).isRoot());
            JSONArray roles = new JSONArray();
            FArray authorities = PrivilegeInfoSessionMananger.getCurrentAuthorities(session);
            // Null authorities give an empty roles array, not a missing one.
            for (int i = 0; authorities != null && i < authorities.length(); i++) {
                roles.put(authorities.elementAt(i));
            }
            jo.put("roles", roles);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ah_state";
    }
}
