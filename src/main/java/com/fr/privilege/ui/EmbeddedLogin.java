package com.fr.privilege.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.action.LoginPageCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs in through the server's own login page.
 */
public class EmbeddedLogin implements LoginUI {

    /**
     * A new command is made for each request, so nothing is kept between calls.
     */
    public void showLogin(HttpServletRequest req, HttpServletResponse res) throws Exception {
        new LoginPageCMD().execute(req, res);
    }

    /**
     * This login has no settings, so its XML element stays empty both ways.
     */
    public void readXML(XMLableReader reader) {
        // nothing to read
    }

    public void writeXML(XMLPrintWriter writer) {
        // nothing to write
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
