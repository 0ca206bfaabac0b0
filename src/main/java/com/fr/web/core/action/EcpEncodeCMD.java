/*
 * Handles "ecp_encode". When the "pwd" parameter passes the format check, it becomes the
 * encryption key, every file under the reportlet folder is encoded, and the reply is "success". A
 * rejected value gets a localized error text instead.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.Inter;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpEncodeCMD implements ActionCMD {
    @Override
    public String getCMD() {
        return "ecp_encode";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String pwd = BaseUtils.getHTTPRequestParameter(req, "pwd");
        if (validatePassword(pwd)) {
            XMLEncryptUtils.setKEY(pwd);
            encodeAllAndRespond(res);
        } else {
            writeResponse(Inter.getLocText("ECP_error_input"), res);
        }
    }

    /**
     * Accepts only 6 to 16 ASCII letters or digits: "abc123" passes, while "abc12" (five
     * characters) and "abc-123" fail.
     */
    protected boolean validatePassword(String pwd) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,16}");
        return pattern.matcher(pwd).matches();
    }

    /**
     * Encoding runs inside the request, so "success" is written only after encodeAllFile returns.
     */
    protected void encodeAllAndRespond(HttpServletResponse response) {
        FRContext.getLogger().info(Inter.getLocText("ECP_start_encode"));
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
        try {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.write("success");
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }
    }

    protected void writeResponse(String value, HttpServletResponse response) {
        try {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.write(value);
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }
    }
}
