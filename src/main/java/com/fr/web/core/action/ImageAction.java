/*
 * Streams the bytes of an attachment found by the id parameter, either as base64 text or as
 * PNG-typed binary. On the binary path, a non-GIF image whose attachment has non-zero width and
 * height is redrawn at that size onto a canvas without alpha, unless isAdjust is "false". An
 * unknown id gives an empty body, and a null id writes nothing.
 */
package com.fr.web.core.action;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the image of an attachment to the response.
 */
public class ImageAction extends ActionNoSessionCMD {
    
    public void actionCMD(HttpServletRequest req,
                                  HttpServletResponse res)
        throws Exception {
        String imageId = WebUtils.getHTTPRequestParameter(req, "id");
        
        if (imageId != null) {
            byte[] data = null;
            Attachment attachment = AttachmentSource.getAttachment(imageId);
            if (attachment != null) {
                data = attachment.getBytes();
            }
            
            // An unknown id, or an attachment without bytes, falls back to an empty array, so the
            // response has an empty body instead of failing.
            if (data == null) {
                data = new byte[0];
            }
            
            if ("base64".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
                // Base64 output is ASCII, so ISO-8859-1 yields one byte per character; no content
                // type is set on this path.
                data = Base64.encode(data).getBytes("ISO-8859-1");
            } else {
                res.setContentType("image/png");
                if (isAdjustRequested(req, attachment)) {
                    data = flattenImageOnWhite(data, attachment);//非gif图片求透明底白底
                }
            }
            OutputStream os = res.getOutputStream();
            
            // Write failures and close failures are swallowed in separate blocks, so a failed
            // write still tries to flush and close, and nothing is thrown from here.
            try {
                os.write(data);
            } catch (Exception e) {
            }
            
            try {
                os.flush();
                os.close();
            } catch (Exception e) {
            }
        }
    }

    private boolean isAdjustRequested(HttpServletRequest req, Attachment attachment) {
        if (null == attachment) {
            return false;
        }
        // Both stored dimensions must be non-zero because they become the canvas size in
        // flattenImageOnWhite.
        return !ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isAdjust"), "false") && (attachment.getWidth() != 0 && attachment.getHeight() != 0);
    }

    public String getCMD() {
        return "ah_image";
    }

    //非gif图片求透明底白底
    private byte[] flattenImageOnWhite(byte[] data, Attachment attachment) {
        try {
            String filename = attachment.getFilename();
            // The format is the text after the last dot; for example, "logo.PNG" gives "PNG", and
            // a name with no dot gives the whole name.
            String format = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
            if (!"gif".equalsIgnoreCase(format)) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, 0, data.length));
                //按附件的目标尺寸绘制
                int desWidth = attachment.getWidth();
                int desHeight = attachment.getHeight();
                BufferedImage originImage = GraphHelper.createBufferedImage(desWidth, desHeight, BufferedImage.TYPE_INT_BGR);
                Graphics2D g2d = originImage.createGraphics();
                g2d.setPaint(Color.WHITE);
                GraphHelper.paintImage(g2d, desWidth, desHeight, image, 4, -1, 0, -1, -1);
                //然后写入采用目标文件格式
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // ImageIO.write returns false when no writer handles the format; in that case the
                // input bytes are kept.
                if (ImageIO.write(originImage, format, baos)) {
                    data = baos.toByteArray();
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the unmodified input is returned.
            FRContext.getLogger().error(e.getMessage());
        }
        return data;
    }
}
