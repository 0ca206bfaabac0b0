package com.fr.web.core.action;

import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the roles under authority control in the form pe_store_role takes them:
 * [{"text": role, "value": [[{"path", "view", "write", "design"}...], [{"text": connection, "ds": 1}...]]}].
 */
public class RoleLoadCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray roles = new JSONArray();
        // With no filter the answer is an empty array, "[]".
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (filter != null) {
            for (Iterator it = AuthorityRoleDAOManager.authorityAllocationIterator(filter); it.hasNext(); ) {
                // The iterator gives map entries, and the allocation is each entry's value.
                AuthorityAllocation aa = (AuthorityAllocation) ((Map.Entry) it.next()).getValue();
                JSONObject role = new JSONObject();
                role.put("text", aa.getAuthority().getName());
                // A role without an allocation is sent with two empty arrays.
                role.put("value", allocationValue(aa.getAllocation() == null ? new Allocation() : aa.getAllocation()));
                roles.put(role);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(roles.toString());
        writer.flush();
        writer.close();
    }

    private static JSONArray allocationValue(Allocation allocation) {
        // Keyed by path, so a path found in several lists becomes one entry with several flags. A
        // path with view and write gives {"path": p, "view": 1, "write": 1, "design": 0}.
        Map files = new HashMap();
        JSONArray fileArray = new JSONArray();
        for (int i = 0; i < allocation.getViewCount(); i++) {
            fileEntry(files, fileArray, allocation.getView(i).getPath()).put("view", 1);
        }
        for (int i = 0; i < allocation.getWriteCount(); i++) {
            fileEntry(files, fileArray, allocation.getWrite(i).getPath()).put("write", 1);
        }
        for (int i = 0; i < allocation.getDesignCount(); i++) {
            fileEntry(files, fileArray, allocation.getDesign(i).getPath()).put("design", 1);
        }
        JSONArray connections = new JSONArray();
        for (Iterator it = allocation.getDSPrivilege().iterator(); it.hasNext(); ) {
            JSONObject con = new JSONObject();
            con.put("text", it.next());
            con.put("ds", 1);
            connections.put(con);
        }
        JSONArray value = new JSONArray();
        // The order is fixed: files first, then connections, as pe_store_role reads them.
        value.put(fileArray);
        value.put(connections);
        return value;
    }

    private static JSONObject fileEntry(Map files, JSONArray fileArray, String path) {
        JSONObject file = (JSONObject) files.get(path);
        if (file == null) {
            file = new JSONObject();
            file.put("path", path);
            // Every flag starts at 0, so a privilege the role lacks is sent as 0 rather than left
            // out.
            file.put("view", 0);
            file.put("write", 0);
            file.put("design", 0);
            files.put(path, file);
            // Entries keep the order in which their path is first seen: view paths first, then new
            // write paths, then new design paths.
            fileArray.put(file);
        }
        return file;
    }

    public String getCMD() {
        return "pe_load_role";
    }
}
