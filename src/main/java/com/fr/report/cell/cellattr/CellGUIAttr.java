package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell shows its value: as text, HTML, image or download link, its tooltip and whether it is
 * previewed and printed.
 */
public class CellGUIAttr implements XMLable {
    public static final String XML_TAG = "CellGUIAttr";

    /** Adjust modes: keep size, fit the row height, fit the column width, both. */
    public static final int ADJUST_MODE_NONE = 0;
    public static final int ADJUST_MODE_ROW_HEIGHT = 1;
    public static final int ADJUST_MODE_COLUMN_WIDTH = 2;
    public static final int ADJUST_MODE_BOTH = 3;

    /**
     * The default is to fit the row height, not NONE. readXML and writeXML use the same default,
     * so it never shows up in the XML.
     */
    private int adjustMode = ADJUST_MODE_ROW_HEIGHT;
    private boolean showAsImage;
    private boolean showAsHTML;
    private boolean showAsDownload;
    private boolean previewContent = true;
    private boolean printContent = true;
    private boolean printBackground = true;
    /**
     * Never null: the setter turns null into the empty string, so hashCode and writeXML can use
     * the field without checks.
     */
    private String tooltipText = StringUtils.EMPTY;

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean b) {
        this.showAsImage = b;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean b) {
        this.showAsHTML = b;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public void setShowAsDownload(boolean b) {
        this.showAsDownload = b;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean b) {
        this.previewContent = b;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean b) {
        this.printContent = b;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean b) {
        this.printBackground = b;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        // readXML goes through this setter too, so a Tooltip element with no text also leaves an
        // empty string.
        this.tooltipText = tooltipText == null ? StringUtils.EMPTY : tooltipText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute falls back to the value the field starts with. These defaults
            // must match the conditions in writeXML, which leaves default values out.
            adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_ROW_HEIGHT);
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
            previewContent = reader.getAttrAsBoolean("previewContent", true);
            printContent = reader.getAttrAsBoolean("printContent", true);
            printBackground = reader.getAttrAsBoolean("printBackground", true);
        } else if (reader.isChildNode() && "Tooltip".equals(reader.getTagName())) {
            String t = reader.getElementValue();
            setTooltipText(t);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Only non-default values are written, the same rule as for the flags below.
        if (adjustMode != ADJUST_MODE_ROW_HEIGHT) {
            writer.attr("adjustmode", adjustMode);
        }
        if (showAsImage) {
            writer.attr("showAsImage", true);
        }
        if (showAsHTML) {
            writer.attr("showAsHTML", true);
        }
        if (showAsDownload) {
            writer.attr("showAsDownload", true);
        }
        if (!previewContent) {
            writer.attr("previewContent", false);
        }
        if (!printContent) {
            writer.attr("printContent", false);
        }
        if (!printBackground) {
            writer.attr("printBackground", false);
        }
        // An empty tooltip writes no Tooltip element at all.
        if (StringUtils.isNotEmpty(tooltipText)) {
            writer.startTAG("Tooltip").textNode(tooltipText).end();
        }
        writer.end();
    }

    /**
     * A shallow copy is a full copy here, since every field is a primitive or a String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr o = (CellGUIAttr) obj;
        return adjustMode == o.adjustMode && showAsImage == o.showAsImage && showAsHTML == o.showAsHTML
                && showAsDownload == o.showAsDownload && previewContent == o.previewContent
                && printContent == o.printContent && printBackground == o.printBackground
                && ComparatorUtils.equals(tooltipText, o.tooltipText);
    }

    /**
     * The boolean flags are left out of the hash. They are still compared in equals, so hashing
     * stays consistent with it.
     */
    public int hashCode() {
        return adjustMode * 31 + tooltipText.hashCode();
    }
}
