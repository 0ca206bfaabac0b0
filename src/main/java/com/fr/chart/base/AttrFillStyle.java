package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colours series are filled with, in order.
 */
public class AttrFillStyle implements XMLable {

    public static final String XML_TAG = "AttrFillStyle";

    private List colors = new ArrayList();

    public AttrFillStyle() {
    }

    public AttrFillStyle(Color[] colors) {
        // A null array throws NullPointerException.
        this.colors.addAll(Arrays.asList(colors));
    }

    public int getColorSize() {
        return colors.size();
    }

    public Color getColorIndex(int index) {
        // index must lie below getColorSize(), or IndexOutOfBoundsException is thrown.
        return (Color) colors.get(index);
    }

    public void addColor(Color color) {
        colors.add(color);
    }

    public Color[] getColors() {
        return (Color[]) colors.toArray(new Color[colors.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ColorList".equals(reader.getTagName())) {
            // A ColorList replaces the colors held rather than adding to them.
            colors.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "OColor".equals(r.getTagName())) {
                        // true keeps the alpha from the top byte of colvalue, which matches
                        // getRGB() in writeXML. A missing colvalue gives 0, fully transparent
                        // black.
                        colors.add(new Color(r.getAttrAsInt("colvalue", 0), true));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).startTAG("ColorList");
        for (int i = 0; i < colors.size(); i++) {
            writer.startTAG("OColor").attr("colvalue", ((Color) colors.get(i)).getRGB()).end();
        }
        // Closes ColorList, then AttrFillStyle.
        writer.end().end();
    }

    public boolean equals(Object obj) {
        // Equal when the same colors stand in the same order.
        return obj instanceof AttrFillStyle && ((AttrFillStyle) obj).colors.equals(colors);
    }

    public int hashCode() {
        return colors.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrFillStyle cloned = (AttrFillStyle) super.clone();
        // A new list lets the clone's colors change independently. The Color objects themselves
        // are shared.
        cloned.colors = new ArrayList(colors);
        return cloned;
    }
}
