/*
 * Handles "ac_preivew_format" by formatting a sample value for preview and writing the resulting
 * text straight into the response.
 */
package com.fr.web.core.action;

import com.fr.data.core.FormatField;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 格式化预览操作
 */
public class FormatPreviewAction extends ActionNoSessionCMD {


    public FormatPreviewAction() {
        super();
    }

    /**
     * 获取命令.
     *
     * @return 命令
     */
    public String getCMD() {
        return "ac_preivew_format";
    }


    /**
     * 执行命令.
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        // "formatContents" must be a decimal integer; Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric value, before anything is written.
        String contentspos = WebUtils.getHTTPRequestParameter(req, "formatContents");
        String formatText = WebUtils.getHTTPRequestParameter(req, "formatText");
        // The parsed integer and the format text are both handed to the FormatField singleton, and
        // its result is printed unchanged.
        out.print(new String(FormatField.getInstance().getFormatValue(Integer.parseInt(contentspos), formatText)));

        out.flush();
        out.close();
    }
}
