/*
 * Answers whether the requesting user may design a given report. It converts the report path into
 * a folder and a file path, collects the names of the user's authorities, and checks both against
 * Allow. The plain text "true" or "false" is written back in UTF-8.
 */
package com.fr.web.core.action;

import com.fr.privilege.allocation.Allow;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  判断文件夹和报表的权限
 */
public class DesignFileFolderAllowCMD implements ActionHandler {
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext controller, Object lock) throws Exception {
        // Backslashes become slashes, so "reports\\sub\\a.cpt" becomes "reports/sub/a.cpt".
        // Everything before the first slash is then dropped: here the first slash is at index 7
        // and the last at 11, giving file "/sub/a.cpt".
        String path = WebUtils.getHTTPRequestParameter(req, "report_path").replace('\\', "/".charAt(0));
        boolean creatable = true;

        int index_of_first_separator = path.indexOf("/");
        int index_of_last_separator = path.lastIndexOf("/");

        String file = path.substring(index_of_first_separator);

        // With one slash, as in "reports/a.cpt", the folder is "/root/". Otherwise it is the span
        // between the first and last slash, for example "/sub", with a leading slash ensured.
        String folder = (index_of_last_separator == index_of_first_separator) ? "/root/" : StringUtils.perfectStart(path.substring(index_of_first_separator, index_of_last_separator), "/") ;

        // This lookup by the request's id must come before the no-argument getUser() calls that
        // read the authorities.
        controller.getUser(WebUtils.getHTTPRequestParameter(req, "id"));
        int len_auths = controller.getUser().getAuthorities().length;
        String[] auths = new String[len_auths];
        for (int i = 0; i < len_auths; i++) {
            auths[i] = controller.getUser().getAuthorities()[i].getName();
        }
        // The file check runs only when the folder check returns 1. Any other result from either
        // check makes the answer false.
        Allow al = new Allow(auths);
        // 1 表示允许
        if (al.allowFileFolderDesign(folder) != 1) {
            creatable = false;
        } else {
            int acc = al.allowDesign(file);
            if (acc != 1) {
                creatable = false;
            }
        }

        // The body is only the boolean text, with no JSON wrapper.
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(creatable);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "design_filefolder_allow";
    }
}
