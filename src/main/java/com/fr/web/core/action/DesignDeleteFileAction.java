package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: a signed-in user deletes a file or folder of the environment that no other user has locked.
 */
public class DesignDeleteFileAction implements ActionHandler {

    public String getCMD() {
        return "design_delete_file";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "file_path");
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        if (ac.getUser(id) == null) {
            throw new InvalidUserException("invalid user.");
        }
        synchronized (lock) {
            if (DesignResourceUtils.checkResourceAccess(res, path, ac, id)) {
                WebUtils.printAsString(res, String.valueOf(FRContext.getCurrentEnv().deleteFile(path)));
            }
        }
    }
}
