package com.fr.privilege.ui;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs in through a page of the user's, at loginPath.
 */
public class CustomLogin implements LoginUI {

    private String loginPath;

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void showLogin(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A blank path falls back to the server's own page, so a cleared setting still shows a
        // login.
        if (StringUtils.isBlank(loginPath)) {
            new EmbeddedLogin().showLogin(req, res);
        } else {
            // The response must not be committed yet. A relative path is resolved against the
            // request's URL.
            res.sendRedirect(loginPath);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "LoginPath".equals(reader.getTagName())) {
            loginPath = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A blank path is not written and reads back as null, which means the embedded page.
        if (StringUtils.isNotBlank(loginPath)) {
            writer.startTAG("LoginPath").textNode(loginPath).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
