package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * Splits the range of map values into even segments, each with a shade of the main colour
 * (lightest for the lowest values).
 */
public class MapHotAreaColor implements XMLable {

    public static final String XML_TAG = "MapHotAreaColor";

    private int areaNumber = 5;
    private Color mainColor = new Color(0x1F5FA8);
    private double minValue = 0;
    private double maxValue = 100;

    public int getAreaNumber() {
        return areaNumber;
    }

    public void setAreaNumber(int areaNumber) {
        // At least one segment, so segment() never divides by zero and initColor never returns an
        // empty array.
        this.areaNumber = Math.max(1, areaNumber);
    }

    public Color getMainColor() {
        return mainColor;
    }

    public void setMainColor(Color mainColor) {
        this.mainColor = mainColor;
    }

    public void refreshMinMax(double min, double max) {
        // Arguments given in either order are accepted.
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
    }

    /**
     * One colour per segment, from light to the main colour.
     */
    public Color[] initColor() {
        Color[] colors = new Color[areaNumber];
        for (int i = 0; i < areaNumber; i++) {
            // f runs from 0.25 to 1. With 5 areas it is 0.25, 0.4375, 0.625, 0.8125, 1.
            double f = areaNumber == 1 ? 1 : 0.25 + 0.75 * i / (areaNumber - 1);
            colors[i] = new Color(mix(mainColor.getRed(), f), mix(mainColor.getGreen(), f), mix(mainColor.getBlue(), f));
        }
        return colors;
    }

    private static int mix(int c, double f) {
        // f = 1 gives the channel itself and f = 0 gives white. With channel 31 and f = 0.25: 255
        // - 224*0.25 = 199.
        return (int) Math.round(255 - (255 - c) * f);
    }

    private double segment() {
        return (maxValue - minValue) / areaNumber;
    }

    /**
     * The segment value falls in.
     */
    public int getColorsIndex(double value) {
        // When max equals min every value goes to the last, darkest segment.
        if (segment() <= 0) {
            return areaNumber - 1;
        }
        int index = (int) Math.floor((value - minValue) / segment());
        // Out-of-range values clamp to the first or last segment. value == max computes areaNumber
        // and is clamped to the last.
        return Math.max(0, Math.min(areaNumber - 1, index));
    }

    /**
     * The range of segment i, "from-to".
     */
    public String getLabelWithInt(int i) {
        double from = minValue + segment() * i;
        // The last segment ends exactly at max. Ends are rounded to two decimals: 0..100 in 3
        // areas gives "33.33-66.67" for i = 1.
        double to = i == areaNumber - 1 ? maxValue : minValue + segment() * (i + 1);
        return Utils.doubleToString(Math.round(from * 100) / 100.0) + "-" + Utils.doubleToString(Math.round(to * 100) / 100.0);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setAreaNumber(reader.getAttrAsInt("areaNumber", 5));
            // Only areaNumber and mainColor are stored; min and max come from refreshMinMax. The
            // colour is read with its alpha.
            mainColor = new Color(reader.getAttrAsInt("mainColor", mainColor.getRGB()), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("areaNumber", areaNumber).attr("mainColor", mainColor.getRGB()).end();
    }

    /**
     * min and max are not compared; hashCode uses areaNumber only, which stays consistent with
     * this.
     */
    public boolean equals(Object obj) {
        return obj instanceof MapHotAreaColor && ((MapHotAreaColor) obj).areaNumber == areaNumber
                && ((MapHotAreaColor) obj).mainColor.equals(mainColor);
    }

    public int hashCode() {
        return areaNumber;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
