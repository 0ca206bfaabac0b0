/*
 * Saves authority roles sent as a JSON array in "auth_role", each item having a "text" name and a
 * "value" payload. When "__editable__" is "true", the roles are compared by name with "init_role"
 * and split into adds, updates and removals. Otherwise all allocations are cleared and every role
 * is added again. doEnd then runs on the same control filter. The reply is JSON with success and
 * reinit; any exception is logged and success is set to false.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreRoleCMD extends ActionNoSessionCMD {
	public String getCMD() {
		return "pe_store_role";
	}

	public void actionCMD(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws Exception {
		// A single filter is passed to every DAO call below and closed by doEnd.
		AuthorityControlFilter controlFilter = AuthorityRoleDAOManager
				.getAuthControlFilter(true);
		boolean reinit = false;
		boolean success = true;
		try {
			String authRole = WebUtils.getHTTPRequestParameter(
					httpServletRequest, "auth_role");
			String initRole = WebUtils.getHTTPRequestParameter(
					httpServletRequest, "init_role");
			String editable = WebUtils.getHTTPRequestParameter(
					httpServletRequest, "__editable__");

			JSONArray authRoleJO = new JSONArray(authRole);
			if ("true".equals(editable)) {
				List add = new ArrayList();
				List update = new ArrayList();
				List remove = new ArrayList();
				// Starts as the initial role names; names matched below are removed, so what
				// remains are roles that were dropped.
				Set set = new HashSet();
				if (initRole != null) {
					JSONArray initRoleJO = new JSONArray(initRole);
					for (int i = 0; i < initRoleJO.length(); i++) {
						set.add(initRoleJO.getJSONObject(i).getString("text"));
					}
				}

				for (int i = 0; i < authRoleJO.length(); i++) {
					JSONObject j = authRoleJO.getJSONObject(i);
					// With initial A,B and sent B,C, C is added, B is updated and A is removed.
					boolean isNew = !set.remove(j.getString("text"));
					if (isNew)
						add.add(j);
					else {
						update.add(j);
					}
				}
				for (Iterator it = set.iterator(); it
						.hasNext();) {
					Object o = it.next();
					remove.add(o);
				}

				for (int i = 0; i < add.size(); i++) {
					JSONObject t = (JSONObject) add.get(i);
					String name = t.getString("text");
					Allocation allocation = new Allocation();
					// A value that is not an array gives an empty allocation.
					Object authValueObj = t.get("value");
					JSONArray authValueJO = authValueObj instanceof JSONArray ? (JSONArray) authValueObj
							: new JSONArray();
					fillAllocation(authValueJO, allocation);

					Authority authority = new Authority(name);
					AuthorityRoleDAOManager.addAuthorityRole(controlFilter,
							authority, allocation, true, false);
				}

				for (int i = 0; i < update.size(); i++) {
					JSONObject t = (JSONObject) update.get(i);
					String name = t.getString("text");
					Allocation al = new Allocation();
					Object authValueObj = t.get("value");
					JSONArray authValueJO = authValueObj instanceof JSONArray ? (JSONArray) authValueObj
							: new JSONArray();
					fillAllocation(authValueJO, al);

					AuthorityAllocation aa = AuthorityRoleDAOManager
							.getAuthorityAllocation(controlFilter, name);
					// A role to update that cannot be found sets reinit instead of failing the
					// request.
					if (aa == null)
						reinit = true;
					else {
						aa.setAllocation(al);
					}
				}

				for (int i = 0; i < remove.size(); i++) {
					String name = (String) remove.get(i);
					// A failed removal also sets reinit.
					if (!AuthorityRoleDAOManager.removeAuthorityRole(
							controlFilter, new Authority(name), false))
						reinit = true;
				}
			} else {
				// Without edit mode the sent array replaces all existing roles.
				AuthorityRoleDAOManager.clearAuthorityAllocation(controlFilter,
						false);
				for (int i = 0; i < authRoleJO.length(); i++) {
					JSONObject j = authRoleJO.getJSONObject(i);
					String name = j.getString("text");

					Object authValueObj = j.get("value");
					JSONArray authValueJO = authValueObj instanceof JSONArray ? (JSONArray) authValueObj
							: new JSONArray();
					Allocation allocation = new Allocation();
					fillAllocation(authValueJO, allocation);
					AuthorityRoleDAOManager.addAuthorityRole(controlFilter,
							new Authority(name), allocation, true, false);
				}
			}
			// Skipped when anything above throws, since the catch is reached first.
			AuthorityRoleDAOManager.doEnd(controlFilter);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			success = false;
		}
		PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
		JSONObject send = new JSONObject();
		send.put("success", success);
		send.put("reinit", reinit);
		send.write(pw);
		pw.flush();
		pw.close();
	}

	/**
	 * Element 0 of the array lists files with view, write and design flags; element 1 lists
	 * connections. For example
	 * [[{"path":"a.cpt","view":1,"write":0,"design":1}],[{"text":"db1","ds":1}]] grants view and
	 * design on a.cpt and a data-source privilege on db1. Elements that are missing or are not
	 * arrays are skipped.
	 */
	private void fillAllocation(JSONArray array, Allocation al)
			throws Exception {
		if ((array.length() > 0)
				&& ((array.get(0) instanceof JSONArray))) {
			JSONArray fileA = (JSONArray) array.get(0);
			for (int j = 0; j < fileA.length(); j++) {
				JSONObject file = fileA.getJSONObject(j);
				if (file.getInt("view") == 1) {
					al.addView(new FileFrag(file.getString("path"), false));
				}
				if (file.getInt("write") == 1) {
					al.addWrite(new FileFrag(file.getString("path"), false));
				}
				if (file.getInt("design") == 1) {
					al.addDesign(new FileFrag(file.getString("path"), false));
				}
			}
		}
		if ((array.length() > 1)
				&& ((array.get(1) instanceof JSONArray))) {
			JSONArray conA = (JSONArray) array.get(1);
			for (int j = 0; j < conA.length(); j++) {
				JSONObject con = conA.getJSONObject(j);
				// Connection entries with a non-empty path add no privilege; only entries without
				// a path, or with an empty one, and with ds equal to 1 do.
				if ((!con.has("path"))
						|| (!StringUtils.isNotEmpty(con.getString("path")))) {
					if (con.getInt("ds") == 1)
						al.addDSPrivilege(con.getString("text"));
				}
			}
		}
	}
}
