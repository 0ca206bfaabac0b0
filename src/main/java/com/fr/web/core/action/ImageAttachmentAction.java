package com.fr.web.core.action;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the image posted as the request's body as an attachment and answers its config.
 */
public class ImageAttachmentAction extends ActionNoSessionCMD {
    /**
     * Shared by all requests. It is read and increased only inside the static synchronized
     * createAttachment, so ids never repeat while the server runs.
     */
    private static long count = 0;

    public static synchronized Attachment createAttachment(String type, String filename, byte[] bytes) {
        // Width and height are given as 0.
        return createAttachment(type, filename, bytes, 0, 0);
    }

    public static synchronized Attachment createAttachment(String type, String filename, byte[] bytes, int width, int height) {
        // Ids run attach_1, attach_2 and so on, and start again from 1 when the class is loaded
        // again.
        Attachment attachment = new Attachment("attach_" + (++count), type, filename, bytes, width, height);
        AttachmentSource.putAttachment(attachment);
        return attachment;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The whole body is read into memory before it is kept, whatever its size.
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        String filename = WebUtils.getHTTPRequestParameter(req, "filename");
        // Without a filename the attachment is named attach.png, whatever the image's type.
        Attachment attachment = createAttachment("image", StringUtils.isBlank(filename) ? "attach.png" : filename,
                out.toByteArray());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(attachment.toConfig().toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ah_image_attach";
    }
}
