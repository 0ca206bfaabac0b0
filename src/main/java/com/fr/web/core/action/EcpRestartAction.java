/*
 * Picks the page for the encryption restart command: the encode page while no key is set,
 * otherwise the re-entry page.
 */
package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpRestartAction implements ActionCMD {
    @Override
    public String getCMD() {
        return "ecp_re_start";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse response, String sessionID)
            throws Exception {
        if (StringUtils.isEmpty(XMLEncryptUtils.getKEY())) {
            // Both templates are rendered with an empty parameter map.
            WebUtils.writeOutTemplate("/com/fr/cpt/ecp_encode.html", response, new HashMap<String, Object>());
        } else {
            WebUtils.writeOutTemplate("/com/fr/cpt/ecp_re.html", response, new HashMap<String, Object>());

        }

    }
}
