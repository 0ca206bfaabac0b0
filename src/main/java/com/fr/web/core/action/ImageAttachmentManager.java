package com.fr.web.core.action;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Keeps the images that sessions put on their pages as PNG attachments, fetched by id through
 * op=fr_attach&cmd=ah_image.
 */
public class ImageAttachmentManager {

    private static final ImageAttachmentManager INSTANCE = new ImageAttachmentManager();

    private long count = 0;

    private ImageAttachmentManager() {
    }

    public static ImageAttachmentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Encodes the image as PNG and keeps it under a new id.
     *
     * @return the attachment kept
     */
    public Attachment addImage(Image image) {
        BufferedImage buffered = toBufferedImage(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            // The IOException's message is passed on as an unchecked exception.
            throw new IllegalStateException(e.getMessage());
        }
        Attachment attach = new Attachment(nextID(), "image", "image.png", out.toByteArray(),
                buffered.getWidth(), buffered.getHeight());
        AttachmentSource.putAttachment(attach);
        return attach;
    }

    /**
     * Synchronized so that two images never get the same count. The time prefix gives ids like
     * "IMG" + millis + "_3".
     */
    private synchronized String nextID() {
        count++;
        return "IMG" + System.currentTimeMillis() + "_" + count;
    }

    private static BufferedImage toBufferedImage(Image image) {
        // A BufferedImage is used as it is, without being redrawn.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // ImageIcon loads the image fully, so its width and height are known before drawing.
        Image loaded = new ImageIcon(image).getImage();
        // A size that is still unknown (-1) or is 0 becomes 1, because BufferedImage needs both
        // sides above 0.
        int w = Math.max(1, loaded.getWidth(null));
        int h = Math.max(1, loaded.getHeight(null));
        BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(loaded, 0, 0, null);
        g.dispose();
        return buffered;
    }
}
