package com.fr.report.cell;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * An element that floats over the cells: it is placed at a cell and an offset in that cell, and
 * has its own size, value and style.
 */
public class FloatElement implements XMLable, FCloneable, Serializable {
    public static final String XML_TAG = "FloatElement";

    private String name;
    private Object value;
    /**
     * Never null unless set so; readers go through getStyle.
     */
    private Style style = Style.DEFAULT_STYLE;
    private int column;
    private int row;
    private UNIT leftDistance = UNIT.ZERO;
    private UNIT topDistance = UNIT.ZERO;
    /**
     * A new element has the default size until it is set or read.
     */
    private UNIT width = FU.getInstance(FU.DEFAULT_WIDTH);
    private UNIT height = FU.getInstance(FU.DEFAULT_HEIGHT);
    private NameJavaScriptGroup nameHyperlinkGroup;
    /** Where the element sits in the clipped page it is shown on; null until a page places it. */
    private UNIT leftDistance_inClippedPage;
    private UNIT topDistance_inClippedPage;

    public FloatElement() {
    }

    public FloatElement(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        // A null style reads as the default style, so equals and writeXML treat both alike.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(UNIT leftDistance) {
        this.leftDistance = leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = topDistance;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    /**
     * The hyperlinks of the element, or null.
     */
    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    /**
     * The distance from the left of the clipped page it is shown on; the left distance until a
     * page places it.
     */
    public UNIT getLeftDistance_inClippedPage() {
        return leftDistance_inClippedPage == null ? leftDistance : leftDistance_inClippedPage;
    }

    public void setLeftDistance_inClippedPage(UNIT leftDistance) {
        this.leftDistance_inClippedPage = leftDistance;
    }

    /**
     * The distance from the top of the clipped page it is shown on; the top distance until a
     * page places it.
     */
    public UNIT getTopDistance_inClippedPage() {
        return topDistance_inClippedPage == null ? topDistance : topDistance_inClippedPage;
    }

    public void setTopDistance_inClippedPage(UNIT topDistance) {
        this.topDistance_inClippedPage = topDistance;
    }

    /**
     * The element's value as HTML: a div holding the value's text.
     * @param repository the request's repository
     * @return the tag
     */
    public Tag toTag(Repository repository) {
        Tag tag = new Tag("div");
        tag.css("width", "100%").css("height", "100%");
        // The div fills the element's box; a null value becomes whatever text objectToString gives
        // it.
        return tag.sub(Utils.objectToString(value));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name attribute leaves the name null.
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Location".equals(tagName)) {
                // Missing attributes fall back to 0 and to the default size, so a Location with no
                // width gets the default width.
                column = reader.getAttrAsInt("column", 0);
                row = reader.getAttrAsInt("row", 0);
                // Distances and sizes are kept as FU, the unit writeXML stores them in.
                leftDistance = FU.getInstance(reader.getAttrAsLong("leftDistance", 0));
                topDistance = FU.getInstance(reader.getAttrAsLong("topDistance", 0));
                width = FU.getInstance(reader.getAttrAsLong("width", FU.DEFAULT_WIDTH));
                height = FU.getInstance(reader.getAttrAsLong("height", FU.DEFAULT_HEIGHT));
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                value = BaseXMLUtils.readObject(reader);
            } else if (Style.XML_TAG.equals(tagName)) {
                style = Style.readStyle(reader);
            } else if (NameJavaScriptGroup.XML_TAG.equals(tagName)) {
                nameHyperlinkGroup = new NameJavaScriptGroup();
                reader.readXMLObject(nameHyperlinkGroup);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // An empty name is not written, so it reads back as null.
        if (StringUtils.isNotEmpty(name)) {
            writer.attr("name", name);
        }
        writer.startTAG("Location").attr("column", column).attr("row", row)
                .attr("leftDistance", leftDistance.toFU()).attr("topDistance", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU()).end();
        // A null value is not written and reads back as null.
        if (value != null) {
            BaseXMLUtils.writeObject(writer, value);
        }
        // The default style is left out; getStyle gives it back when the tag is missing.
        if (style != null && style != Style.DEFAULT_STYLE) {
            style.writeXML(writer);
        }
        if (nameHyperlinkGroup != null) {
            nameHyperlinkGroup.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the style, the units and the clipped-page distances with the
        // original; only the value and the hyperlinks are copied below.
        FloatElement fe = (FloatElement) super.clone();
        fe.value = BaseUtils.cloneObject(value);
        if (nameHyperlinkGroup != null) {
            fe.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
        }
        return fe;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FloatElement)) {
            return false;
        }
        FloatElement o = (FloatElement) obj;
        // Sizes are compared in FU, and null and default styles count as equal; the clipped-page
        // distances play no part.
        return ComparatorUtils.equals(name, o.name) && ComparatorUtils.equals(value, o.value)
                && ComparatorUtils.equals(getStyle(), o.getStyle()) && column == o.column && row == o.row
                && leftDistance.toFU() == o.leftDistance.toFU() && topDistance.toFU() == o.topDistance.toFU()
                && width.toFU() == o.width.toFU() && height.toFU() == o.height.toFU()
                && ComparatorUtils.equals(nameHyperlinkGroup, o.nameHyperlinkGroup);
    }

    public int hashCode() {
        // Equal elements have equal names, so this agrees with equals; all unnamed elements hash
        // to 0.
        return name == null ? 0 : name.hashCode();
    }
}
