/*
 * Answers the "connections_get" command with an HTML table that lists each data connection with a
 * checkbox. The checkbox's data-tt-connection-<authority name> attributes record which authorities
 * hold a data-source privilege on that connection. The table is built in full and printed as one
 * string before the writer is closed.
 */
package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allow;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConnectionsListCMD extends ActionNoSessionCMD {
	/**
	 * Pixel widths of the connection column and the checkbox column.
	 */
	private static final int dataSourceColWidth = 140;
	private static final int allColWidth = 60;

	public void actionCMD(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		Tag table = new Tag("table").attr("id", "example-advanced");
		Tag thead = new Tag("thead");
		Tag trh = new Tag("tr");
		Tag dsth = new Tag("th").sub("数据连接").css("width", dataSourceColWidth + "px");
		Tag allth = new Tag("th").sub("全部").css("width", allColWidth + "px");
		table.sub(thead.sub(trh.sub(dsth).sub(allth)));

		Tag tableBody = new Tag("tbody");
		table.sub(tableBody);

		Iterator it = DatasourceManager.getInstance()
				.getConnectionNameIterator();
		// Numbers the rows from 1 as their data-tt-id.
		int i = 0;
		while (it.hasNext()) {
			i++;
			Tag tr = new Tag("tr").attr("data-tt-id", i+"");
			tableBody.sub(tr);

			String conName = (String) it.next();
			Tag td = new Tag("td").sub(new Tag("span").cls("file").sub(conName));
			tr.sub(td);

			// The connection name is kept on the checkbox so the client can tell rows apart.
			Tag input = new Tag("input").attr("type", "checkbox").attr(
					"connection", conName);
			markAuthorities(input, conName);
			tr.sub(new Tag("td").sub(input));
		}
		PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
		pw.println(table.toString());
		pw.flush();
		pw.close();
	}

	/**
	 * Authorities are fetched again for every connection. For an authority "admin" whose
	 * allocation's DS privileges contain conName, the input gets data-tt-connection-admin="true";
	 * authorities without it get no attribute.
	 */
	private void markAuthorities(Tag input, String conName) throws Exception {
		Authority[] authorities = PrivilegeManager.getInstance()
				.getAuthenticationProvider().listAuthorities();
		for (int i = 0; i < authorities.length; i++) {
			Authority authority = authorities[i];
			if (Allow.getAllocation(authority.getName()).getDSPrivilege().contains(conName)) {
				input.attr("data-tt-connection-" + authority.getName(), "true");
			}
		}
	}

	public String getCMD() {
		return "connections_get";
	}
}
