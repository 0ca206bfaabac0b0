/*
 * Handles "design_create_file" by asking the current environment to create the file named in the
 * file_path parameter, then writes the boolean outcome back as UTF-8 text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateFileAction implements ActionHandler {

    public CreateFileAction() {

    }

    /**
     * 返回命令
     *
     * @return 命令
     */
    public String getCMD() {
        return "design_create_file";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object obj) throws Exception {
        String jsonFilePath = WebUtils.getHTTPRequestParameter(req, "file_path");
        boolean createFileBoolean = FRContext.getCurrentEnv().createFile(jsonFilePath);
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        // The whole response body is "true" or "false"; the path itself is not echoed back.
        pw.print(createFileBoolean);
        pw.flush();
        pw.close();
    }

}
