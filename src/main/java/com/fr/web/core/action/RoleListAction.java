/*
 * Handles "get_pl_roles", writing a JSON array with one object per role allocation from the
 * authority control filter. Each object holds the role name and, under "esTask", the paths of its
 * Excel submit tasks.
 */
package com.fr.web.core.action;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleListAction extends ActionNoSessionCMD {

    public RoleListAction() {
        super();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	PrintWriter writer = WebUtils.createPrintWriter(res);
    	JSONArray rolesAO = new JSONArray();
    	PrivilegeManager.getInstance();
    	AuthorityControlFilter authControlFilter = AuthorityRoleDAOManager
				.getAuthControlFilter(false);
		// Without a control filter the reply is an empty array "[]" rather than an error.
		if (authControlFilter != null) {
			Iterator iterator = AuthorityRoleDAOManager.authorityAllocationIterator(authControlFilter);
			while(iterator.hasNext()){
				// Each entry's value is cast to AuthorityAllocation, and the role name is taken
				// from that allocation's authority rather than from the map key.
				Map.Entry entry = (Map.Entry)iterator.next();
				AuthorityAllocation allo = (AuthorityAllocation)entry.getValue();
				rolesAO.put(buildRole(allo.getAuthority().getName(), allo));
			}
		}
    	writer.print(rolesAO.toString());
        writer.flush();
        writer.close();
    }
    
    private JSONObject buildRole(String roleName, AuthorityAllocation allo) throws Exception{
    	JSONObject jo = new JSONObject();
    	jo.put("roleName", roleName);
    	JSONArray ja = new JSONArray();
    	Allocation realAllo = allo.getAllocation();
    	for(int index=0; index<realAllo.getExcelSubmitCount(); index++){
    		// Drops the first character of each task path, for example "/a/b" becomes "a/b". An
    		// empty path would throw StringIndexOutOfBoundsException and abort the whole reply.
    		ja.put(realAllo.getExcelSubmit(index).getPath().substring(1));
    	}
    	jo.put("esTask", ja);
    	return jo;
    }

	public String getCMD() {
        return "get_pl_roles";
	}
}
