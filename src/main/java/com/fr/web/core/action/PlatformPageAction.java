/*
 * Serves the fr_platform page. The requester is authenticated and only a root authentication may
 * continue. For permitted users it gathers the fr_username parameter, the client IP (replaced by
 * localhost for a local address) and the server's printer names. It then disables caching and
 * renders the embedded platform form with these values.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.general.FArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Platform主页面.
 */
public class PlatformPageAction extends BaseService {

    @Override
    public String actionOP() {
        return "fr_platform";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // action is called before the permission test, so the vote deals with the response for
        // denied requests as well, and then processing stops.
        PrivilegeVote pv = checkPlatformPermission(req);
        pv.action(req, res);
        if (!pv.isPermitted()){
            return;
        }
        Map map = new HashMap();
        String userIP = WebUtils.getIpAddr(req);
        // A local client address is shown as the word localhost rather than the raw IP.
        if (WebUtils.isLocalHost(userIP)) {
            userIP = "localhost";
        }
        map.put("username", WebUtils.getHTTPRequestParameter(req, "fr_username"));
        map.put("userip", userIP);
        // The printer names are those of the server machine, serialized through FArray for the
        // form.
        map.put("printerlist", new FArray(BaseUtils.getSystemPrinterNameArray()).toString());
        // Expires 0 together with the no-cache headers keeps browsers from reusing the page.
        res.setDateHeader("Expires", 0);
        res.setHeader("Cache-Control", "no-cache");
        res.setHeader("Pragma", "no-cache");
        ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/frplatform.frm", map));
    }

    /**
     * There are three outcomes: no authentication gives MP_AUTH_ERROR, a root authentication gives
     * SUCCESS, and any other gives MP_AUTH_PLATFORM_ERROR.
     */
    private PrivilegeVote checkPlatformPermission(HttpServletRequest req) {
        PrivilegeManager.getInstance().getAuthenticationProvider();
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        if (authentication == null) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        } else if (authentication.isRoot()) {
            return PrivilegeVoteImpls.SUCCESS;
        } else {
            return PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR;
        }
    }
}
