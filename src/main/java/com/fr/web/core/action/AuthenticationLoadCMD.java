package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the table-data authentication settings, under the names that au_tabledata_save takes;
 * an empty object when another kind of authentication is set.
 */
public class AuthenticationLoadCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        AuthenticationProvider provider = PrivilegeManager.getInstance().getAuthenticationProvider();
        // Any other provider answers an empty object.
        if (provider instanceof DaoAuthenticationProvider) {
            DaoAuthenticationProvider dao = (DaoAuthenticationProvider) provider;
            // These keys have to match the parameter names that au_tabledata_save reads. "up_"
            // holds the user and password table, "ur_" the user and role table.
            jo.put("up_tabledata", dao.getUserConfig().tableDataName);
            jo.put("up_user", dao.getUserConfig().usernameField);
            jo.put("up_password", dao.getUserConfig().authenticationField);
            jo.put("ur_tabledata", dao.getRoleConfig().tableDataName);
            jo.put("ur_user", dao.getRoleConfig().usernameField);
            // The role column is read from the role config's authenticationField.
            jo.put("ur_role", dao.getRoleConfig().authenticationField);
            // pd_class is sent only for a class-based validator and is absent otherwise.
            if (dao.getPasswordValidator() instanceof ClassPasswordValidator) {
                jo.put("pd_class", ((ClassPasswordValidator) dao.getPasswordValidator()).getClassName());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "au_tabledata_load";
    }
}
