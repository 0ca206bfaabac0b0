package com.fr.chart.chartglyph;

import java.io.Serializable;

/**
 * One entry of a legend: an icon and its label.
 */
public class LegendItem implements Serializable {

    private String label;
    /**
     * Null when the item has no icon; LegendGlyph then draws only the label.
     */
    private LineMarkerIcon lineMarkerIcon;

    public LegendItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public LineMarkerIcon getLineMarkerIcon() {
        return lineMarkerIcon;
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }
}
