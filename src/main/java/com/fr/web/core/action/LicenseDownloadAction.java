/*
 * Handles the ah_lic_download command. It takes an attachment id and fetches that attachment's
 * bytes from the attachment source. It writes those bytes as the license file under
 * WEB-INF/resources in the web application's real path, then calls VT4FR.refreshFuntions. Download
 * headers are set, but the body written is only the text true or false. Any exception turns the
 * answer into false. An id containing a dot, or an id with no attachment, still answers true
 * without writing anything.
 */
package com.fr.web.core.action;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lic下载action.
 */
public class LicenseDownloadAction extends ActionNoSessionCMD {

    public LicenseDownloadAction() {

    }

    /**
     * action操作
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        boolean issuccess = true;
        try {
            String att_id = WebUtils.getHTTPRequestParameter(req, "id");
            // Only ids with no dot go on. "a1b2" splits into one part and proceeds; "a.lic" splits
            // into two and is skipped, leaving issuccess true.
            if (att_id.split("\\.").length == 1) {
                Attachment attachment = AttachmentSource.getAttachment(att_id);

                if (attachment != null) {
                    byte[] imgBytes = attachment.getBytes();

                    res.setHeader("Pragma", "No-cache");
                    res.setHeader("Cache-Control", "max-age=180");
                    String filename = attachment.getFilename();
                    // The filename is encoded for the browser resolved from the request.
                    res.setHeader("Content-disposition",
                            "attachment; filename=" + Browser.resolve(req).getEncodedFileName4Download(filename));

                    res.setContentType("application/x-msdownload");
                    // The target path joins the context's real root with WEB-INF/resources and the
                    // fixed license filename, using the platform file separator. getSession
                    // creates a session if the request has none.
                    String real_path = req.getSession().getServletContext().getRealPath("/");
                    String separator = System.getProperties().getProperty("file.separator");
                    String path = StableUtils.pathJoin(new String[]{real_path,
                            separator + "WEB-INF" + separator + "resources" + separator + "FineReport.lic"});
                    // FileOutputStream truncates any existing file at that path, so the attachment
                    // bytes replace the previous license file.
                    OutputStream tempOut = new FileOutputStream(path);
                    tempOut.write(imgBytes);
                    VT4FR.refreshFuntions();
                    tempOut.flush();
                    tempOut.close();
                }
            }
        } catch (Exception e) {
            // Only the message is logged. The client learns of the failure through the false
            // reply.
            FRLogger.getLogger().error(e.getMessage());
            issuccess = false;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(issuccess + "");
        writer.flush();
        writer.close();
    }

    /**
     * CMD
     *
     * @return 操作名
     */
    public String getCMD() {
        return "ah_lic_download";
    }
}
