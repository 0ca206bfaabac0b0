/*
 * Saves LDAP authentication settings for the au_ldap_save command. A new LDAP provider is filled
 * from eight request parameters and installed on the privilege manager singleton. The whole
 * privilege manager is then written back as a resource, and a localized success text is returned.
 * If a setter throws, the exception is only logged, and the provider as built so far is still
 * installed and saved.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LDAP认证配置保存逻辑.
 */
public class LdapSaveAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The provider is installed before the write, so the saved privilege manager already holds
        // the new settings.
        applyLdapProvider(req, res);
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "au_ldap_save";
    }

    private void applyLdapProvider(HttpServletRequest req, HttpServletResponse res){
        AuthenticationProvider provider = createLdapProvider(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(provider);
    }

    /**
     * Always returns a new provider. The parameters are applied in order, so a setter that throws
     * leaves every later field unset by this method.
     */
    private AuthenticationProvider createLdapProvider(HttpServletRequest req, HttpServletResponse res){
        LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();

        try {
            provider.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
            provider.setSearchBase(WebUtils.getHTTPRequestParameter(req, "searchBase"));
            provider.setPrincipalSuffix(WebUtils.getHTTPRequestParameter(req, "suffix"));
            provider.setSystemUsername(WebUtils.getHTTPRequestParameter(req, "sysUser"));
            provider.setSystemPassword(WebUtils.getHTTPRequestParameter(req, "sysPassword"));
            provider.setAuthentication(WebUtils.getHTTPRequestParameter(req, "authen"));
            provider.setContextFactory(WebUtils.getHTTPRequestParameter(req, "context"));
            provider.setReferral(WebUtils.getHTTPRequestParameter(req, "referral"));
        } catch (Exception e){
            // The exception is logged rather than rethrown, so actionCMD still saves and reports
            // success.
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return provider;
    }
}
