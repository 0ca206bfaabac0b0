package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;

/**
 * How a chart text is drawn: font, rotation and whether it is vertical (align 1).
 */
public class TextAttr implements XMLable {

    public static final String XML_TAG = "TextAttr";

    private FRFont frFont;
    private int rotation = 0;
    private int alignText = 0;

    public TextAttr() {
    }

    public TextAttr(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getAlignText() {
        return alignText;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Missing rotation or alignText reset to 0 rather than keeping the current values.
            rotation = reader.getAttrAsInt("rotation", 0);
            alignText = reader.getAttrAsInt("alignText", 0);
            // Without a font attribute the current font is kept.
            String name = reader.getAttrAsString("font", null);
            if (name != null) {
                // The style defaults to plain and the size to 12.
                frFont = FRFont.getInstance(name, reader.getAttrAsInt("style", Font.PLAIN), reader.getAttrAsInt("size", 12));
                // The colour is read with alpha. A missing colour gives transparent black.
                // applyForeground's result is kept, as it is assigned back.
                frFont = frFont.applyForeground(new Color(reader.getAttrAsInt("color", 0), true));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The attributes go on an Attr child, the only element readXML acts on.
        writer.startTAG("Attr").attr("rotation", rotation).attr("alignText", alignText);
        if (frFont != null) {
            writer.attr("font", frFont.getName()).attr("style", frFont.getStyle()).attr("size", frFont.getSize());
            if (frFont.getForeground() != null) {
                writer.attr("color", frFont.getForeground().getRGB());
            }
        }
        // Closes Attr, then TextAttr.
        writer.end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TextAttr
                && ComparatorUtils.equals(((TextAttr) obj).frFont, frFont)
                && ((TextAttr) obj).rotation == rotation
                && ((TextAttr) obj).alignText == alignText;
    }

    public int hashCode() {
        // The font is left out of the hash, so equal objects still hash alike.
        return rotation * 31 + alignText;
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the font with the original.
        return super.clone();
    }
}
