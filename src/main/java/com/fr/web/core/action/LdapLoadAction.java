package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the LDAP authentication settings, under the names that au_ldap_save takes (all but the
 * system password); an empty object when another kind of authentication is set.
 */
public class LdapLoadAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        AuthenticationProvider provider = PrivilegeManager.getInstance().getAuthenticationProvider();
        // Any other provider, or none, gives an empty object.
        if (provider instanceof LDAPAuthenticationProvider) {
            LDAPAuthenticationProvider ldap = (LDAPAuthenticationProvider) provider;
            jo.put("url", ldap.getUrl());
            jo.put("searchBase", ldap.getSearchBase());
            jo.put("suffix", ldap.getPrincipalSuffix());
            // Only the system user name is sent; the system password is never put in the object.
            jo.put("sysUser", ldap.getSystemUsername());
            jo.put("authen", ldap.getAuthentication());
            jo.put("context", ldap.getContextFactory());
            // Values are sent as the provider holds them, with no defaults filled in.
            jo.put("referral", ldap.getReferral());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "au_ldap_load";
    }
}
