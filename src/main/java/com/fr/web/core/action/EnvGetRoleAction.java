/*
 * Returns, as a JSON array of objects holding a "name" key, the data connection names that the
 * user given by currentUsername and currentPwd may see. It extends SaveResourceAction only to
 * reuse collectRolePrivileges. Other users are authenticated freely when no name is given,
 * otherwise by name and password. Connections whose names appear in the collected set are left
 * out.
 */
package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvGetRoleAction extends SaveResourceAction {
    public EnvGetRoleAction() {

    }

    public String getCMD() {
        return "env_get_role";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object obj) throws Exception {
        JSONArray ja =  new JSONArray();
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        String loginName = WebUtils.getHTTPRequestParameter(req, "currentUsername");
        String password = WebUtils.getHTTPRequestParameter(req, "currentPwd");
        // A login name equal to the root manager name skips the whole block, so that user gets an
        // empty array.
        if(!ComparatorUtils.equals(privilegeManager.getRootManagerName(), loginName)) {
            AbstractCommonAuthentication authentication;
            if(StringUtils.isEmpty(loginName)){
                authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(loginName, password);
            }

            // Connection names gathered from the user's roles' allocations; any name in this set
            // is excluded below.
            HashSet hasNoPrivDB = collectRolePrivileges(privilegeManager, authentication);
            DatasourceManager dsrMgr = DatasourceManager.getInstance();
            for(Iterator iterator = dsrMgr.getConnectionNameIterator(); iterator.hasNext();) {
                String dsName = (String)iterator.next();
                if(!hasNoPrivDB.contains(dsName)) {
                    JSONObject jo = new JSONObject();
                    jo.put("name", dsName);
                    ja.put(jo);
                }
            }
        }
        // The array is always written, as "[]" when nothing was added.
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(ja.toString());
        pw.flush();
        pw.close();
    }
}
