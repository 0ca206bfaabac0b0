/*
 * Handles "au_http_save". It installs a new HTTP authentication provider built from the "url"
 * parameter into the privilege manager, writes the manager out through the current environment,
 * and replies with a localized saved message.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpAuthSaveCMD
        extends ActionNoSessionCMD
{

    public HttpAuthSaveCMD()
    {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // The provider is replaced first, so the manager written on the next line already holds
        // it.
        saveHttpAuthentication(request, response);
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }

    public String getCMD()
    {
        return "au_http_save";
    }

    private void saveHttpAuthentication(HttpServletRequest request, HttpServletResponse response)
    {
        AuthenticationProvider pro = createHttpAuthProvider(request, response);
        PrivilegeManager.getInstance().setAuthenticationProvider(pro);
    }

    private AuthenticationProvider createHttpAuthProvider(HttpServletRequest request, HttpServletResponse response)
    {
        HttpAuthenticationProvider pro = new HttpAuthenticationProvider();
        try
        {
            // If reading the parameter throws, the error is logged and the provider is still
            // installed, just without a URL.
            pro.setUrl(WebUtils.getHTTPRequestParameter(request, "url"));
        }
        catch (Exception exp)
        {
            FRContext.getLogger().error(exp.getMessage(), exp);
        }
        return pro;
    }
}
