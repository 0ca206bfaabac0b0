/*
 * Handles the "fs_png" command without a session by passing the request and response to
 * PngImageHelper.writePng with the flag false.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PngImageAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PngImageHelper.writePng(request, response, false);
    }

    @Override
    public String getCMD() {
        return "fs_png";
    }

}
