/*
 * Default filter that decides access from session state rather than role allocations. filter needs
 * an existing session: a root flag stored in it grants everything; otherwise a single "reportlet",
 * or else each entry of the "reportlets" JSON array, goes through checkRolePrivilege. A file
 * listed in the session's no-check hyperlink attribute passes when its recorded time is under
 * twenty minutes old, and any other file passes whenever the request authenticates. The filter
 * keeps no configuration, so its XML read and write do nothing.
 */
package com.fr.privilege.filter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;


public class BasePrivilegeFilter implements PrivilegeFilter {

    /**
     * Twenty minutes in milliseconds, 1,200,000.
     */
    private static final long TIMEOUT = 1000 * 60 * 20;


    public void init4Server() {

    }

    public PrivilegeVote filter(HttpServletRequest req) {
        // getSession(false) never creates a session; without one the vote is MP_ROLE_ERROR.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Boolean isRoot = (Boolean) session.getAttribute("fr_isroot");
            if (isRoot != null && isRoot) {
                return PrivilegeVoteImpls.SUCCESS;
            }
            String filename = BaseUtils.getHTTPRequestParameter(req, "reportlet");
            // A single reportlet decides alone and reportlets is not read.
            if (filename != null) {
                return checkRolePrivilege(session, req, filename);
            }
            boolean isSuccess = true;
            boolean isChecked = false;
            try {
                String param = WebUtils.getHTTPRequestParameter(req, "reportlets");
                // A missing list is a role error here; an empty string reaches the JSON parser,
                // which throws and is caught below.
                if (param == null) {
                    return PrivilegeVoteImpls.MP_ROLE_ERROR;
                }
                JSONArray array = new JSONArray(param);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Iterator iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        PrivilegeVote access = this.checkRolePrivilege(session, req, String.valueOf(obj.get(name)));
                        isChecked = true;
                        if (!access.isPermitted()) {
                            isSuccess = false;
                        }
                    }
                }
            } catch (JSONException e) {
                isSuccess = false;
                FRContext.getLogger().error(e.getMessage());
            }
            // An empty array, a failed entry or bad JSON all end in MP_ROLE_ERROR.
            if (isSuccess && isChecked) {
                return PrivilegeVoteImpls.SUCCESS;
            }
        }
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    /**
     * For a file on the session's hyperlink list, the session user, "op" and the file name are
     * passed to checkAlive, and the returned time is aged against TIMEOUT. Authentication is not
     * tried on that branch, so a non-positive time ends in MP_ROLE_ERROR. Example: a time 25
     * minutes old gives 1,500,000 > 1,200,000, so MP_AUTH_TIMEOUT.
     */
    private PrivilegeVote checkRolePrivilege(HttpSession session, HttpServletRequest req, String filename) {
        NoCheckHyperLinkSessionAttribute noCheckHyperLinkSessionAttr = (NoCheckHyperLinkSessionAttribute) session.getAttribute("fr_nocheck_hyperlinkinfo");
        if (noCheckHyperLinkSessionAttr != null && noCheckHyperLinkSessionAttr.isOneOfTheHyperlinks(filename)) {
            String username = (String) session.getAttribute("fr_username");
            String servletPath = BaseUtils.getHTTPRequestParameter(req, "op");
            long time = noCheckHyperLinkSessionAttr.checkAlive(username, servletPath, filename);
            if (time > 0) {
                if (System.currentTimeMillis() - time <= TIMEOUT) {
                    return PrivilegeVoteImpls.SUCCESS;
                } else {
                    return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
                }
            }
        } else {
            Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
            if ((auth != null) && auth.isAuthenticated()) {
                return PrivilegeVoteImpls.SUCCESS;
            }
        }
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    public int getID() {

        // Identifier of the base filter kind.
        return 0;
    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }
}
