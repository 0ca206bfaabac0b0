/*
 * Logs a user in without needing an existing session. It builds an authentication from the
 * platform's session authorities or from username and password request parameters, and checks it
 * with the configured provider. On success it starts a session holding the result, then hands off
 * to redirectAfterLogin. That method chooses between an HTTP redirect, a JSON body with the target
 * URL, a JSON status, or a success page. The choice depends on fr_from, the configured forward
 * URL, and whether the user is root or the provider is LDAP.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录本地工程
 */
public class  LoginAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        AuthenticationProvider provider = PrivilegeManager.getInstance().getAuthenticationProvider();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        HttpSession session = req.getSession(true);
        Authority[] authorities = PlatformUtils.createSessionAuthorities(req, res);
        Authentication authentication = null;
        // Authorities from the platform are wrapped directly in a FreeAuthentication, so no
        // credentials are read.
        if (authorities.length > 0) {
            authentication = new FreeAuthentication(authorities);
        } else {
            // "username" wins, and "fr_username" is read only when it is empty; the password
            // parameters follow the same rule.
            String userName = WebUtils.getHTTPRequestParameter(req, "username");
            if (StringUtils.isEmpty(userName)) {
                userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
            }

            String password = WebUtils.getHTTPRequestParameter(req, "password");
            if (StringUtils.isEmpty(password)) {
                password = WebUtils.getHTTPRequestParameter(req, "fr_password");
            }

            // An empty user name still yields an authentication with no authorities, which is
            // passed to the provider like any other.
            if (StringUtils.isEmpty(userName)) {
                authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(userName, password);
            }
        }

        try {
            if (!provider.authenticate(authentication)) {
                writeShowError(req, writer);
                return;
            }
        } catch (Exception exception) {
            // A provider exception becomes the JSON error only when the request carries a
            // non-empty showError; otherwise it propagates to the caller.
            if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "showError"))) {
                writeShowError(req, writer);
                return;
            } else {
                throw exception;
            }
        }

        // The session is replaced only for credential logins and only after success, so a failed
        // attempt leaves the old session intact.
        if (authorities.length == 0) {
            session.invalidate();
            session = req.getSession(true);
        }
        // Authorities are reread from the authentication, because the platform array is empty for
        // credential logins.
        authorities = authentication.getAuthorities();
        PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader((String) authentication.getPrincipal(), PlatformUtils.obtainAuthority(authorities)), session, res);
        session.setAttribute("fr_authentication_key", authentication);
        session.setAttribute("fr_isroot", authentication.isRoot());
        redirectAfterLogin(req, res, writer, CodeUtils.cjkEncode(WebUtils.getHTTPRequestParameter(req, "fr_from")), authentication.isRoot(), provider instanceof LDAPAuthenticationProvider);
    }

    /**
     * Closes the writer, so nothing more can be sent on this response.
     */
    protected void writeShowError(HttpServletRequest req, PrintWriter writer) {
        writer.print("{\"resError\":\"showError\"}");
        writer.flush();
        writer.close();
    }

    protected void redirectAfterLogin(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String from, boolean isRoot, boolean isLdap) throws Exception {
        // the browser is sent back only to a page of this server
        if (!"false".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__")) && !WebUtils.isOnThisServer(req, from)) {
            from = StringUtils.EMPTY;
        }
        // The && binds tighter than the ||, so any target containing "ecp" enters this branch even
        // without a forward URL. A blank target, or one equal to the request URL plus
        // "?op=fr_platform", enters only when a forward URL is set.
        if ((StringUtils.isBlank(from) || from.equals(new StringBuffer().append(req.getRequestURL().toString()).append("?op=fr_platform").toString()))
                && StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl()) || from.indexOf("ecp") != -1) {
            // Other users get a success status with no URL to follow.
            if (isRoot || isLdap) {
                if (from.indexOf("ecp") == -1) {
                    // An "ecp" target is kept as it is rather than replaced by the forward URL.
                    from = TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl());
                }
            } else {
                writer.print("{\"status\":\"success\",\"resError\":\"showError\"}");
                writer.flush();
                writer.close();
                return;
            }
        }

        if (StringUtils.isNotBlank(from)) {
            // With __redirect__ set to "false", the target is returned as JSON for the client to
            // follow.
            if ("false".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
                writer.print(new StringBuffer().append("{\"status\":\"success\",\"url\":\"").append(from).append("\"}").toString());
                writer.flush();
                writer.close();
            } else {
                res.sendRedirect(from);
            }
        } else {
            // Without any target, the login success page is rendered with no template values.
            WebUtils.writeOutTemplate("/com/fr/web/platform/html/loginSuc.html", res, Collections.EMPTY_MAP);
        }
    }

    public String getCMD() {
        return "ah_login";
    }
}
