/*
 * Builds an edge-detected copy of an image inside an applet. init loads the image, waits for it
 * through a MediaTracker and draws it into an RGB buffer. It then convolves that buffer with a 3x3
 * Laplacian kernel into bimg and converts the result to newImg. paint shows the original and the
 * result side by side, and getResultImage returns newImg, which stays null until init succeeds.
 */
package com.fr.chart.somenouse;

import com.fr.general.FRLogger;
import com.fr.stable.image4j.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JApplet;

/**
 * 对图片做卷积的边缘检测
 */
public class JuanTest extends JApplet
{
    // Edge Detection
    float[] elements = {0.0f, -1.0f, 0.0f, -1.0f, 4.0f, -1.0f, 0.0f, -1.0f, 0.0f};
    Image img; //原始图像
    int w, h;
    MediaTracker mt;

    BufferedImage bimg;
    BufferedImage newImg;


    public void init()
    {
        getContentPane().setLayout(new BorderLayout());

        try
        {
            //读取图像
            img = ImageIO.read(new File("d:/1.png"));

            //创建一个跟踪器跟踪任务
            mt = new MediaTracker(this);
            mt.addImage(img, 0);
            // Blocks until the image has loaded, so the width and height read next are real sizes
            // rather than -1.
            mt.waitForAll();

            //获取图像的宽度和高度
            w = img.getWidth(this);
            h = img.getHeight(this);

            // ConvolveOp.filter works on BufferedImage, so the loaded Image is first drawn into
            // this RGB buffer.
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            Graphics2D g2d = image.createGraphics();
            g2d.drawImage(img, 0, 0, this);
            bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            Kernel kernel = new Kernel(3, 3, elements);
            // Kernel weights are 4 in the centre, -1 on the four side neighbours and 0 in the
            // corners, summing to 0. A flat area of value 100 gives 4*100 - 4*100 = 0, so only
            // brightness changes survive. EDGE_NO_OP copies the one-pixel border unfiltered.
            ConvolveOp co = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
            co.filter(image, bimg);
            newImg = ImageUtil.change2Image(bimg);

        }
        catch (Exception e)
        {
            // Any failure is only logged and leaves newImg null.
            FRLogger.getLogger().error("Error In Test");
        }

    }

    public Image getResultImage()
    {
        return newImg;
    }

    public void paint(Graphics g)
    {

        Graphics2D g2d = (Graphics2D) g;

        g2d.drawImage(img, 0, 0, w, h, this);
        // The filtered image is drawn at x = w, directly right of the original, and both are drawn
        // at w by h.
        g2d.drawImage(newImg, w, 0, w, h, this);

    }
}
