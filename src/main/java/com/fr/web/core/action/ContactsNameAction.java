/*
 * Writes the contacts read from the email manager's configured table data straight to the
 * response, then flushes and closes the writer.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import org.json.JSONArray;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * email联系人
 */
public class ContactsNameAction implements ActionCMD {
    @Override
	public String getCMD() {
        return "get_contacts_name";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray arr = new JSONArray();
        // The result is printed through its string form, so the body is whatever getContactsFromTD
        // renders.
        writer.print(ConfigManager.getInstance().getEmailManager().getContactsFromTD());
        writer.flush();
        writer.close();
    }
}
