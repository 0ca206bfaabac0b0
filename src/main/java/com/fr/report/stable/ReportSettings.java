package com.fr.report.stable;

import com.fr.base.background.ColorBackground;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The page settings of a report: paper, page order, shrinking, centering, first page number,
 * background and the heights of header and footer.
 */
public class ReportSettings implements ReportSettingsProvider {

    public static final String XML_TAG = "ReportSettings";

    /** Pages go down the rows first, then across the columns. */
    public static final int PAGE_ORDER_TOP_TO_BOTTOM = 0;
    /** Pages go across the columns first, then down the rows. */
    public static final int PAGE_ORDER_LEFT_TO_RIGHT = 1;

    /** The settings a report without its own uses. */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /**
     * A fresh PaperSetting by default, replaced whole when one is read.
     */
    private PaperSettingProvider paperSetting = new PaperSetting();
    private int pageOrder = PAGE_ORDER_TOP_TO_BOTTOM;
    private int shrinkToFitMode = 0;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    private int firstPageNumber = 1;
    private Background background;
    private boolean previewBackground = true;
    private boolean printBackground = false;
    /**
     * Header and footer take no height unless set.
     */
    private UNIT headerHeight = new INCH(0);
    private UNIT footerHeight = new INCH(0);
    /**
     * Null means no frozen place; it is written only when set.
     */
    private ColumnRow writeFrozenColumnRow;

    public ReportSettings() {
    }

    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow cr) {
        this.writeFrozenColumnRow = cr;
    }

    public void setPaperSetting(PaperSettingProvider ps) {
        this.paperSetting = ps;
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean value) {
        this.horizontalCenterOnPage = value;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean value) {
        this.verticalCenterOnPage = value;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // These defaults match the field initialisers, so missing attributes read back as a
            // new instance has them.
            pageOrder = reader.getAttrAsInt("pageOrder", PAGE_ORDER_TOP_TO_BOTTOM);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenterOnPage", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenterOnPage", false);
            firstPageNumber = reader.getAttrAsInt("firstPageNumber", 1);
            previewBackground = reader.getAttrAsBoolean("previewBackground", true);
            printBackground = reader.getAttrAsBoolean("printBackground", false);
            // Heights are kept as FU, the unit writeXML uses, so they read back unchanged.
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
            String frozen = reader.getAttrAsString("writeFrozenColumnRow", null);
            // A missing attribute leaves no frozen place rather than a default one.
            writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (PaperSetting.XML_TAG.equals(tag)) {
                PaperSetting ps = new PaperSetting();
                reader.readXMLObject(ps);
                paperSetting = ps;
            } else if ("Background".equals(tag) && "ColorBackground".equals(reader.getAttrAsString("name", null))) {
                // The true flag keeps the alpha byte, matching getRGB on write: 0x80FF0000 reads
                // back as half-transparent red.
                background = ColorBackground.getInstance(new Color(reader.getAttrAsInt("color", 0), true));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attributes go out before any child tag, since none can follow a child.
        writer.attr("pageOrder", pageOrder).attr("shrinkToFitMode", shrinkToFitMode)
                .attr("horizontalCenterOnPage", horizontalCenterOnPage)
                .attr("verticalCenterOnPage", verticalCenterOnPage)
                .attr("firstPageNumber", firstPageNumber)
                .attr("previewBackground", previewBackground).attr("printBackground", printBackground)
                .attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU());
        if (writeFrozenColumnRow != null) {
            writer.attr("writeFrozenColumnRow", writeFrozenColumnRow.toString());
        }
        if (paperSetting != null) {
            paperSetting.writeXML(writer);
        }
        // Only a ColorBackground with a colour is written, the one kind readXML restores.
        if (background instanceof ColorBackground && ((ColorBackground) background).getColor() != null) {
            writer.startTAG("Background").attr("name", "ColorBackground")
                    .attr("color", ((ColorBackground) background).getColor().getRGB()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: background, heights and frozen place stay shared with the clone; only the paper
        // is copied.
        ReportSettings rs = (ReportSettings) super.clone();
        if (paperSetting != null) {
            rs.paperSetting = (PaperSettingProvider) paperSetting.clone();
        }
        return rs;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportSettings)) {
            return false;
        }
        ReportSettings o = (ReportSettings) obj;
        return ComparatorUtils.equals(paperSetting, o.paperSetting) && pageOrder == o.pageOrder
                && shrinkToFitMode == o.shrinkToFitMode
                && horizontalCenterOnPage == o.horizontalCenterOnPage
                && verticalCenterOnPage == o.verticalCenterOnPage
                && firstPageNumber == o.firstPageNumber
                && ComparatorUtils.equals(background, o.background)
                && previewBackground == o.previewBackground && printBackground == o.printBackground
                && headerHeight.toFU() == o.headerHeight.toFU() && footerHeight.toFU() == o.footerHeight.toFU()
                && ComparatorUtils.equals(writeFrozenColumnRow, o.writeFrozenColumnRow);
    }

    public int hashCode() {
        // Uses only fields that equals also compares, so equal settings hash alike.
        return (paperSetting == null ? 0 : paperSetting.hashCode()) * 31 + pageOrder * 7 + firstPageNumber;
    }
}
