package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.FRFont;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.report.core.PaintUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import org.json.JSONException;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;

/**
 * Writes one cell of a report as a table cell (td): its style as css and its shown value.
 */
public abstract class CellHtmlWriter {

    protected Repository repo;
    protected int reportIndex;
    protected ReportSettingsProvider reportSettings;

    protected CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
    }

    public Repository getRepository() {
        return repo;
    }

    /**
     * The td of the cell, sized width x height pixels; col and row are its place in the report.
     */
    public Tag cell2Tag(CellElement cell, int col, int row, int width, int height) {
        Tag td = new Tag("td");
        // The id joins column, row and report index with dashes, e.g. column 3, row 7, report 0
        // gives "3-7-0", so the same place in two reports gets two ids.
        td.attr("id", col + "-" + row + "-" + reportIndex);
        // A cell with no style is written with the default style, so the steps below never see a
        // null style.
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        // The style's css is set first; the later steps add their own attributes and css to the
        // same td.
        writeStyle(td, style);
        dealWithCellAttr(td, cell, col, row);
        writeHyperlinks(td, cell);
        writeContent(td, cell, style, width, height);
        return td;
    }

    /**
     * The cell's hyperlinks, run by the browser's FR.doHyperlink when the td is clicked.
     */
    protected void writeHyperlinks(Tag td, CellElement cell) {
        NameJavaScriptGroup group = cell.getNameHyperlinkGroup();
        if (group == null || group.size() == 0) {
            return;
        }
        try {
            // FR.doHyperlink gets the click event (event, or window.event where that is the only
            // one) and the links written as script.
            td.attr("onclick", "FR.doHyperlink(event ||window.event," + BaseUtils.writeJSLinkContent(group, repo) + ")");
            td.css("cursor", "pointer");
        } catch (JSONException e) {
            // A group that cannot be written as JSON is logged, and the td gets neither onclick
            // nor the pointer cursor.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Whatever a kind of writer adds to the td (widgets, tree nodes, links).
     */
    protected void dealWithCellAttr(Tag td, CellElement cell, int col, int row) {
    }

    protected void writeContent(Tag td, CellElement cell, Style style, int width, int height) {
        if (cell.getValue() instanceof Painter) {
            // a value that draws itself (a computed chart): shown as its image at the cell's size
            PaintUtils.paintTag((Painter) cell.getValue(), repo, width, height, style, td);
            return;
        }
        // The show value, when there is one, wins over the value.
        String text = valueText(cell.getShowValue() == null ? cell.getValue() : cell.getShowValue(), style);
        // An empty text adds no div, leaving the td empty.
        if (text.length() == 0) {
            return;
        }
        td.sub(new Tag("div").cls("cell-text").sub(text));
    }

    /**
     * The text of a value, through the style's format when it has one that takes the value.
     */
    public static String valueText(Object value, Style style) {
        // A null value is shown as empty text.
        if (value == null) {
            return "";
        }
        Format format = style == null ? null : style.getFormat();
        if (format != null) {
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // the format does not take this kind of value: fall back to its text
            }
        }
        return value.toString();
    }

    protected void writeStyle(Tag td, Style style) {
        FRFont font = style.getFRFont();
        if (font != null) {
            td.css("font-family", font.getName());
            td.css("font-size", font.getSize() + "pt");
            // The font style is a set of bit flags, so bold and italic are tested one by one and
            // can both be written.
            if ((font.getStyle() & Font.BOLD) != 0) {
                td.css("font-weight", "bold");
            }
            if ((font.getStyle() & Font.ITALIC) != 0) {
                td.css("font-style", "italic");
            }
            // Black text is not written as a colour.
            if (font.getForeground() != null && !Color.black.equals(font.getForeground())) {
                td.css("color", toColor(font.getForeground()));
            }
        }
        // Any other alignment writes no text-align and keeps the browser's own.
        switch (style.getHorizontalAlignment()) {
            case Style.ALIGN_LEFT:
                td.css("text-align", "left");
                break;
            case Style.ALIGN_RIGHT:
                td.css("text-align", "right");
                break;
            case Style.ALIGN_CENTER:
                td.css("text-align", "center");
                break;
            default:
                break;
        }
        // Only top and bottom are written as such; every other vertical alignment is written as
        // middle.
        switch (style.getVerticalAlignment()) {
            case Style.VERTICAL_TOP:
                td.css("vertical-align", "top");
                break;
            case Style.VERTICAL_BOTTOM:
                td.css("vertical-align", "bottom");
                break;
            default:
                td.css("vertical-align", "middle");
                break;
        }
        // Only wrap-text cells may wrap; every other text style keeps the text on one line.
        if (style.getTextStyle() != Style.TEXTSTYLE_WRAPTEXT) {
            td.css("white-space", "nowrap");
        }
        // Zero or negative padding writes no padding css.
        if (style.getPaddingLeft() > 0) {
            td.css("padding-left", style.getPaddingLeft() + "px");
        }
        if (style.getPaddingRight() > 0) {
            td.css("padding-right", style.getPaddingRight() + "px");
        }
        // Only a plain colour background becomes css; other kinds of background are not written
        // here.
        if (style.getBackground() instanceof ColorBackground) {
            td.css("background-color", toColor(((ColorBackground) style.getBackground()).getColor()));
        }
        border(td, "top", style.getBorderTop(), style.getBorderTopColor());
        border(td, "left", style.getBorderLeft(), style.getBorderLeftColor());
        border(td, "bottom", style.getBorderBottom(), style.getBorderBottomColor());
        border(td, "right", style.getBorderRight(), style.getBorderRightColor());
    }

    private void border(Tag td, String side, int line, Color color) {
        // A line of 0 or less means no border; any other line is drawn 1px solid, whatever its
        // kind, black when it has no colour.
        if (line <= 0) {
            return;
        }
        td.css("border-" + side, "1px solid " + toColor(color == null ? Color.black : color));
    }

    protected static String toColor(Color color) {
        // The mask drops the alpha byte and the hex is padded to six digits, e.g. blue 0x0000FF
        // gives "ff", then "#0000ff".
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }
}
