package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.general.Background;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.action.ImageAttachmentManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes backgrounds and images into the HTML of a page: a colour becomes CSS, anything else is
 * painted into a PNG attachment that the page fetches by URL (op=fr_attach&cmd=ah_image).
 */
public class BaseHTMLWriterUtils {

    /**
     * No instances; every member is static.
     */
    private BaseHTMLWriterUtils() {
    }

    /**
     * Puts the background on the tag: a colour background as background-color, others (or any
     * when asImage) as a background-image of the given size.
     */
    public static void writeBackground(Tag tag, Background background, Dimension size, boolean asImage, Repository repo) {
        if (tag == null || background == null) {
            return;
        }
        // When asImage is set, even a colour background is painted into an image rather than
        // written as CSS.
        if (!asImage && background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            if (color != null) {
                tag.css("background-color", toCSSColor(color));
            }
            return;
        }
        // Every call adds a new attachment, so the same background written twice gives two image
        // URLs.
        String url = imageURL(paint(background, size), repo);
        tag.css("background-image", "url(" + url + ")").css("background-repeat", "no-repeat");
    }

    /**
     * The background as the browser client reads it: {"color": "#rrggbb"} for a colour, or
     * {"url": image URL} for anything else; empty for no background.
     */
    public static JSONObject jsonBackground(Background background, Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (background == null) {
            return jo;
        }
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            if (color != null) {
                jo.put("color", toCSSColor(color));
            }
            return jo;
        }
        // The JSON carries no size, so non-colour backgrounds are always painted at 100 by 100
        // pixels.
        jo.put("url", imageURL(paint(background, new Dimension(100, 100)), repo));
        return jo;
    }

    /**
     * An img tag of the image at the size, fetched from the attachments.
     */
    public static Tag createImageTag4RepoWithoutCheckVml(Image image, Dimension size, Repository repo) {
        Tag img = new Tag("img").attr("src", imageURL(image, repo));
        if (size != null) {
            img.css("width", size.width + "px").css("height", size.height + "px");
        }
        return img;
    }

    /**
     * An img tag of a transparent image at the size (used to keep a box its size).
     */
    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository repo) {
        // A null size, or a side below 1, becomes 1, since BufferedImage refuses a zero or
        // negative width or height.
        int w = size == null ? 1 : Math.max(1, size.width);
        int h = size == null ? 1 : Math.max(1, size.height);
        return createImageTag4RepoWithoutCheckVml(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), new Dimension(w, h), repo);
    }

    private static BufferedImage paint(Background background, Dimension size) {
        int w = size == null ? 1 : Math.max(1, size.width);
        int h = size == null ? 1 : Math.max(1, size.height);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The background is painted over the whole image, and the graphics are disposed before the
        // image is handed on.
        background.paint(g, new Rectangle2D.Double(0, 0, w, h));
        g.dispose();
        return image;
    }

    private static String imageURL(Image image, Repository repo) {
        Attachment attach = ImageAttachmentManager.getInstance().addImage(image);
        HttpServletRequest req = repo == null ? null : repo.getHttpServletReques();
        // Without a request the URL is only "?op=fr_attach&cmd=ah_image&id=...", which the browser
        // resolves against the page's own address.
        String servlet = req == null ? "" : BaseUtils.createServletURL(req);
        return servlet + "?op=fr_attach&cmd=ah_image&id=" + attach.getID();
    }

    private static String toCSSColor(Color color) {
        // Masking drops the alpha and padding keeps six digits: Color(0, 0, 255) gives "ff",
        // written as "#0000ff".
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }
}
