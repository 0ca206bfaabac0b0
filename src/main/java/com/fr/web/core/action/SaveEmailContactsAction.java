/*
 * Stores the dataset name and the name and address columns for email contacts from request
 * parameters into the shared email manager. It then persists the whole config manager and replies
 * with the plain text "success".
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存邮件联系人的数据库表所在的数据集名称和数据列等信息
 *
 */
public class SaveEmailContactsAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter wr = WebUtils.createPrintWriter(res);
        String res_str = "success";

        EmailManager em = ConfigManager.getInstance().getEmailManager();
        // Values are set exactly as received, including null when a parameter is absent.
        em.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "tabledata"));
        em.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "name_col"));
        em.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "address_col"));

        // Any exception from the write propagates out, so "success" is written only after the
        // configuration was saved.
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

        wr.write(res_str);
        wr.flush();
        wr.close();

    }

    public String getCMD() {
        return "save_email_contacts";
    }

}
