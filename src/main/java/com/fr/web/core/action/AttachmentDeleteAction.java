package com.fr.web.core.action;

import com.fr.cache.AttachmentSource;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forgets the attachments whose ids the request names, joined by ".".
 */
public class AttachmentDeleteAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String ids = WebUtils.getHTTPRequestParameter(req, "id");
        // Without an "id" parameter nothing is removed. No answer body is written in either case.
        if (ids != null) {
            // split takes a regular expression, so the dot is escaped: "a1.b2" removes a1 and b2.
            String[] array = ids.split("\\.");
            for (int i = 0; i < array.length; i++) {
                AttachmentSource.removeAttachment(array[i]);
            }
        }
    }

    public String getCMD() {
        return "ah_delete";
    }
}
