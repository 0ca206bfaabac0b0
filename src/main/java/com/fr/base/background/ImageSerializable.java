package com.fr.base.background;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * Carries an Image through Java serialization as PNG bytes.
 */
public class ImageSerializable implements Serializable {
    private transient Image image;

    public ImageSerializable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * The default fields go first, then the image as PNG bytes; readObject reads them in that same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // Width and height are at least 1 because BufferedImage rejects 0. An image not yet
            // loaded reports -1 and so becomes a 1x1 picture.
            int w = Math.max(image.getWidth(null), 1);
            int h = Math.max(image.getHeight(null), 1);
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            bi.getGraphics().drawImage(image, 0, 0, null);
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", bo);
        out.writeObject(bo.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        // ImageIO.read gives null when no reader knows the bytes, and that leaves image null.
        image = ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
