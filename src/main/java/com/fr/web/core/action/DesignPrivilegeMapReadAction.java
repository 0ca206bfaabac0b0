package com.fr.web.core.action;

import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: reads back a value that write_privilege_map stored.
 */
public class DesignPrivilegeMapReadAction implements ActionHandler {

    public String getCMD() {
        return "read_privilege_map";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String key = WebUtils.getHTTPRequestParameter(req, "key");
        // the stored password is never sent back
        Object value = "current_password".equals(key) ? null : PrivilegeFilterManager.remoteWebPreview.get(key);
        // A missing key, a key with no value and current_password all answer an empty string.
        WebUtils.printAsString(res, value == null ? "" : value.toString());
    }
}
