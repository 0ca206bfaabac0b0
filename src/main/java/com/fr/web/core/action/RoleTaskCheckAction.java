/*
 * Answers es_check_role with a JSON object describing the current user's rights. It always holds
 * isRoot and plEditable. For non-root users it also holds roleTask, the Excel submit task paths
 * granted to any of the user's authorities. plEditable is true only when the configured
 * authentication provider lists no authorities. If the request carries no authentication, nothing
 * at all is written to the response.
 */
package com.fr.web.core.action;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleTaskCheckAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        if (authentication == null) {
            return;
        }
        // authentication is already known to be non-null here, so isRoot equals
        // authentication.isRoot().
        boolean isRoot = authentication != null && authentication.isRoot();
        jo.put("isRoot", isRoot);
        boolean plEditable = true;

        // A provider that lists its own authorities (a non-empty array) turns plEditable false; a
        // null or empty array keeps it true.
        Authority[] pAs = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();
        if (pAs != null && pAs.length > 0) {
            plEditable = false;
        }
        jo.put("plEditable", plEditable);

        if (!isRoot) {
            // 检查普通用户角色任务
            putRoleTasks(jo, authentication);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * 查询普通用户角色任务
     */
    private void putRoleTasks(JSONObject jo, Authentication authentication) throws Exception {
        JSONArray ja = new JSONArray();
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (filter == null || authentication == null) {
            jo.put("roleTask", ja);
            return;
        }


        // Authority names are copied into a plain array for the ArrayUtils.contains lookups below.
        Authority[] authorities = authentication.getAuthorities();
        String[] ss = new String[authorities.length];
        for (int i = 0; i < authorities.length; i++) {
            ss[i] = authorities[i].getName();
        }

        // Each element is a map entry whose value is an AuthorityAllocation; the keys are not
        // used.
        Iterator it = AuthorityRoleDAOManager.authorityAllocationIterator(filter);
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            AuthorityAllocation authorityAllocation = (AuthorityAllocation) entry.getValue();
            if (ArrayUtils.contains(ss, authorityAllocation.getAuthority().getName())) {
                Allocation alc = authorityAllocation.getAllocation();
                for (int i = 0; i < alc.getExcelSubmitCount(); i++) {
                    String path = alc.getExcelSubmit(i).getPath();
                    // The first character of each path is dropped, so /sales/a.cpt becomes
                    // sales/a.cpt. A path granted through two matching authorities appears twice.
                    ja.put(path.substring(1));
                }
            }
        }
        jo.put("roleTask", ja);
    }

    @Override
    public String getCMD() {
        return "es_check_role";
    }
}
