/*
 * Handles the "write_privilege_map" remote design command by running the registered privilege
 * filter on the request and writing whether it denied access to the response as "true" or "false".
 * If access was denied and the "id" parameter resolves to a controller user, it then copies
 * request parameters into the shared static PrivilegeFilterManager.remoteWebPreview map. The
 * response is closed before that map is written.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WritePrivilegeMapCMD extends RemoteDesignBase {
    /**
     * 操作CMD
     */
    public String getCMD() {
        return "write_privilege_map";
    }

    /**
     * 调用自定义的方法,参数请求,回应,动作控制器
     */
    public void process(HttpServletRequest req, HttpServletResponse res,
                             ActionContext controller, Object obj) throws Exception {
        // Stays false if the filter throws, so an error reads as "not denied".
        boolean preview = false;
        try {
            //权限过滤未通过时改为true
            PrivilegeVote privilegeVote = PrivilegeFilterRegister.doPrivilegeFilter(req);
            // A null vote counts as permitted.
            preview = privilegeVote != null && !privilegeVote.isPermitted();
        } catch (Exception e) {
            // Only the message is logged; the response is still written below.
            FRContext.getLogger().error(e.getMessage());
        }

        PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
        printWriter.print(preview);
        printWriter.flush();
        printWriter.close();

        // only a signed-in designer's preview is kept
        if(preview && controller.getUser(WebUtils.getHTTPRequestParameter(req, "id")) != null){
            String key = WebUtils.getHTTPRequestParameter(req, "key");

            String value = WebUtils.getHTTPRequestParameter(req, "value");

            // 获取当前用户名
            String username = WebUtils.getHTTPRequestParameter(req, "current_user");

            // 获取当前用户密码
            String password = WebUtils.getHTTPRequestParameter(req, "current_password");

            // A repeated key overwrites the earlier value, and the fixed "current_user" and
            // "current_password" entries are replaced on every such call.
            PrivilegeFilterManager.remoteWebPreview.put(key, value);
            PrivilegeFilterManager.remoteWebPreview.put("current_user", username);
            PrivilegeFilterManager.remoteWebPreview.put("current_password", password);
        }
    }

    public void processWithoutObject(HttpServletRequest req, HttpServletResponse res, ActionContext action) throws Exception {
        // Passes null as the object, which process never reads.
        process(req, res, action, null);
    }

}
