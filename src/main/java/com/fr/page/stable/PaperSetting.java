package com.fr.page.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.page.PaperSettingProvider;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * The paper of a report: its size, margins and orientation (0 portrait, 1 landscape).
 */
public class PaperSetting implements PaperSettingProvider {

    public static final String XML_TAG = "PaperSetting";

    private PaperSize paperSize = new PaperSize();
    private Margin margin = new Margin();
    private int orientation = 0;

    public PaperSetting() {
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Sets the paper of pageFormat to this size (in points) and its imageable area inside the
     * margins. A positive totalWidth or totalHeight (the content size) widens the paper to hold it.
     */
    public PageFormat modifyPageFormat(PageFormat pageFormat, INCH totalWidth, INCH totalHeight) {
        // The caller's PageFormat is left as it was; only the clone is changed.
        PageFormat pf = (PageFormat) pageFormat.clone();
        double w = toPT(paperSize.getWidth());
        double h = toPT(paperSize.getHeight());
        double l = toPT(margin.getLeft()), r = toPT(margin.getRight());
        double t = toPT(margin.getTop()), b = toPT(margin.getBottom());
        // Content wider than the area inside the margins widens the paper. With 72 pt margins on
        // each side and content 8 in wide (576 pt), the paper becomes at least 720 pt wide.
        if (totalWidth != null && totalWidth.more_than_zero()) {
            w = Math.max(w, toPT(totalWidth) + l + r);
        }
        if (totalHeight != null && totalHeight.more_than_zero()) {
            h = Math.max(h, toPT(totalHeight) + t + b);
        }
        Paper paper = new Paper();
        paper.setSize(w, h);
        // The imageable area is at least 1 pt each way, even when the margins cover the whole
        // paper.
        paper.setImageableArea(l, t, Math.max(w - l - r, 1), Math.max(h - t - b, 1));
        pf.setPaper(paper);
        // Any orientation other than 1 is printed as portrait.
        pf.setOrientation(orientation == 1 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pf;
    }

    private static double toPT(UNIT u) {
        // The length is scaled by its ratio to one inch: u inches gives u * PT_PER_INCH.
        return u.toFU() * (double) UNIT.PT_PER_INCH / new INCH(1f).toFU();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing orientation attribute reads as 0, portrait.
            orientation = reader.getAttrAsInt("orientation", 0);
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (XML_TAG.equals(tag)) {
                // A nested PaperSetting tag is read into this same object.
                reader.readXMLObject(this);
            } else if (PaperSize.XML_TAG.equals(tag)) {
                // A new object is read into, so an instance handed out earlier by getPaperSize
                // does not change.
                paperSize = new PaperSize();
                reader.readXMLObject(paperSize);
            } else if (Margin.XML_TAG.equals(tag)) {
                margin = new Margin();
                reader.readXMLObject(margin);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("orientation", orientation);
        paperSize.writeXML(writer);
        margin.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof PaperSetting && ((PaperSetting) obj).orientation == orientation
                && paperSize.equals(((PaperSetting) obj).paperSize) && margin.equals(((PaperSetting) obj).margin);
    }

    public int hashCode() {
        // + binds tighter than ^, so this is paperSize ^ (margin + orientation).
        return paperSize.hashCode() ^ margin.hashCode() + orientation;
    }

    public Object clone() throws CloneNotSupportedException {
        // Paper size and margin are copied too, so changing the clone does not reach this object.
        PaperSetting c = (PaperSetting) super.clone();
        c.paperSize = (PaperSize) paperSize.clone();
        c.margin = (Margin) margin.clone();
        return c;
    }
}
