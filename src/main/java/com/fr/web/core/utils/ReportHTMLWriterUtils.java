package com.fr.web.core.utils;

import com.fr.cache.Attachment;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.action.ImageAttachmentManager;

import java.awt.Image;

import javax.servlet.http.HttpServletRequest;

/**
 * Html helpers of the report writers.
 */
public class ReportHTMLWriterUtils {

    private ReportHTMLWriterUtils() {
    }

    /**
     * Makes the image the tag's background: the image is kept as an attachment of the session's
     * server and the tag's css points at it.
     */
    public static void writeTagBackground(Tag tag, Image image, Repository repo) {
        Attachment attach = ImageAttachmentManager.getInstance().addImage(image);
        HttpServletRequest req = repo == null ? null : repo.getHttpServletReques();
        String servlet = req == null ? "" : req.getContextPath() + req.getServletPath();
        tag.css("background-image", "url(" + servlet + "?op=fr_attach&cmd=ah_image&id=" + attach.getID() + ")");
        tag.css("background-repeat", "no-repeat");
    }
}
