/*
 * Handles the "au_tabledata_save" command. It builds a table-data based authentication provider
 * from request parameters, installs it on the privilege manager singleton, and writes that manager
 * out as a resource of the current environment. It then replies with the localized
 * "Saved_successfully" text. The provider is installed before the manager is written, so the saved
 * resource carries the new settings.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 身份认证配置保存
 */

public class AuthenticationSaveCMD extends ActionNoSessionCMD {

    /**
     * 操作
     *
     * @param req 请求
     * @param res 回应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Order matters: the manager must already hold the new provider when writeResource writes
        // it out, or the old settings would be saved.
        applyAuthenticationProvider(req, res);
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(Inter.getLocText("Saved_successfully"));
        writer.flush();
        writer.close();
    }

    /**
     * 获取cmd
     *
     * @return cmd
     */
    public String getCMD() {
        return "au_tabledata_save";
    }


    /**
     * 应用AuthenticationProvider
     *
     * @param req 请求
     * @param res 回应
     */
    public void applyAuthenticationProvider(HttpServletRequest req, HttpServletResponse res) {
        // Because it is public, this can also be called on its own to change the live provider
        // without writing the configuration.
        AuthenticationProvider authenticationProvider = buildAuthenticationProvider(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(authenticationProvider);
    }

    /**
     * 根据提交数据构建AuthenticationProvider
     *
     * @param req 请求
     * @param res 回应
     * @return AuthenticationProvider 认证提供器
     */
    private AuthenticationProvider buildAuthenticationProvider(HttpServletRequest req, HttpServletResponse res) {
        DaoAuthenticationProvider authenticationProvider = new DaoAuthenticationProvider();

        try {
            // The values go straight into the config objects the new provider already owns. The
            // user config gets the table name, the user field and the password field. The role
            // config gets the table name, the user field and, in its authenticationField slot, the
            // role column.
            DaoAuthenticationProvider.UserConfig userConfig = authenticationProvider.getUserConfig();
            userConfig.tableDataName = WebUtils.getHTTPRequestParameter(req, "up_tabledata");
            userConfig.usernameField = WebUtils.getHTTPRequestParameter(req, "up_user");
            userConfig.authenticationField = WebUtils.getHTTPRequestParameter(req, "up_password");
            DaoAuthenticationProvider.RoleConfig roleConfig = authenticationProvider.getRoleConfig();
            roleConfig.tableDataName = WebUtils.getHTTPRequestParameter(req, "ur_tabledata");
            roleConfig.usernameField = WebUtils.getHTTPRequestParameter(req, "ur_user");
            roleConfig.authenticationField = WebUtils.getHTTPRequestParameter(req, "ur_role");
            ((ClassPasswordValidator) authenticationProvider.getPasswordValidator()).setClassName(WebUtils.getHTTPRequestParameter(req, "pd_class"));
        } catch (Exception e) {
            // Any failure is only logged. The provider, filled up to the failing step, is still
            // returned, installed and saved.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return authenticationProvider;
    }
}
