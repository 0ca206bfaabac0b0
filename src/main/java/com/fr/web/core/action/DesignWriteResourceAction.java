package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: a signed-in user writes the request body to a file of the environment that no other user has locked.
 */
public class DesignWriteResourceAction implements ActionHandler {

    public String getCMD() {
        return "design_write_resource";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // An unknown id is refused before the lock is taken or any file is touched.
        if (ac.getUser(id) == null) {
            throw new InvalidUserException("invalid user.");
        }
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        synchronized (lock) {
            // When refused, checkResourceAccess has already written the reason, so "true" must not
            // follow.
            if (!DesignResourceUtils.checkResourceAccess(res, path, ac, id)) {
                return;
            }
            InputStream in = req.getInputStream();
            OutputStream out = FRContext.getCurrentEnv().writeBean(path, null);
            try {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The file stream is closed even when the copy fails. The exception then
                // propagates and "true" is not written.
                out.close();
            }
        }
        WebUtils.printAsString(res, "true");
    }
}
