package com.fr.base;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 text of bytes and of images.
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return data == null ? "" : java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        // A null text gives an empty array, not null. Only leading and trailing blanks are
        // trimmed; the basic decoder throws IllegalArgumentException on a line break or other
        // blank inside the text.
        return text == null ? new byte[0] : java.util.Base64.getDecoder().decode(text.trim());
    }

    /**
     * Encodes an image in the given format ("png", "jpg"...).
     */
    public static String encode(Image image, String format) throws IOException {
        if (image == null) {
            return "";
        }
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // getWidth(null) and getHeight(null) return -1 while the size is not yet known, and
            // BufferedImage rejects a size under 1, so such an image becomes 1x1.
            bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, format, out);
        return encode(out.toByteArray());
    }
}
