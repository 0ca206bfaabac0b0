package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the authentication of a request.
 */
public class AuthenticationFactory {

    private AuthenticationFactory() {
    }

    /**
     * The authentication that the session got at login, or else the one of the request's
     * fr_username and fr_password as the authentication provider accepts it.
     *
     * @return the authentication, null when there is none or the provider turns it down
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        // With false, a request that has no session does not get a new one.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object auth = session.getAttribute("fr_authentication_key");
            // An authentication stored at login wins over any fr_username and fr_password on the
            // request.
            if (auth instanceof Authentication) {
                return (Authentication) auth;
            }
        }
        String userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
        // Without a user name the provider is not asked at all.
        if (StringUtils.isEmpty(userName)) {
            return null;
        }
        String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        Authentication authentication = new UsernamePasswordAuthentication(userName, password);
        try {
            // The provider fills in the authorities and the outcome on the object that is
            // returned.
            if (PrivilegeManager.getInstance().getAuthenticationProvider().authenticate(authentication)) {
                return authentication;
            }
        } catch (Exception e) {
            // a wrong password or an unreachable provider: no authentication
        }
        return null;
    }
}
