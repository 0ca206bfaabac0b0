package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: a signed-in user renames a file or folder of the environment that no other user has locked.
 */
public class RenameFileAction implements ActionHandler {

    public String getCMD() {
        return "design_rename_file";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String oldPath = WebUtils.getHTTPRequestParameter(req, "old_path");
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        if (ac.getUser(id) == null) {
            throw new InvalidUserException("invalid user.");
        }
        synchronized (lock) {
            String newPath = WebUtils.getHTTPRequestParameter(req, "new_path");
            if (DesignResourceUtils.checkResourceAccess(res, oldPath, ac, id)
                    && DesignResourceUtils.checkResourceAccess(res, newPath, ac, id)) {
                boolean done = FRContext.getCurrentEnv().renameFile(oldPath, newPath);
                WebUtils.printAsString(res, String.valueOf(done));
            }
        }
    }
}
