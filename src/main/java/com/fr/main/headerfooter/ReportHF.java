package com.fr.main.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.ReportHFProvider;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The header or footer of a report page, as a template keeps it (a Header or Footer element of
 * its ReportAttrSet, class="com.fr.main.headerfooter.ReportHF"): a left, a centre and a right part,
 * each a row of items (texts, the page number, the number of pages, dates, times, images) that a
 * new line item breaks into lines. Each page paints it with its own numbers.
 */
public class ReportHF implements ReportHFProvider, XMLable {

    /**
     * The positions index PART_TAGS and pick the list. Both writeXML loops run from LEFT to RIGHT,
     * so the values must stay 0, 1 and 2, in this order.
     */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private static final String[] PART_TAGS = {"Left", "Center", "Right"};

    private Background background;
    private boolean printBackground;
    /**
     * Each list holds only Item objects; paint, getHFContent and writeXML cast every element to
     * Item. A NEW_LINE item ends one line and starts the next.
     */
    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public ReportHF() {
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background back) {
        this.background = back;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public void addLeftText(String text, FRFont fontColor) {
        addLeftText(leftList.size(), text, fontColor);
    }

    /**
     * The item goes in at that index, so the index must lie between 0 and the list's size. The
     * one-argument form appends.
     */
    public void addLeftText(int index, String text, FRFont fontColor) {
        leftList.add(index, new Item(Item.TEXT, text, fontColor, null));
    }

    public void addCenterText(String text, FRFont fontColor) {
        addCenterText(centerList.size(), text, fontColor);
    }

    public void addCenterText(int index, String text, FRFont fontColor) {
        centerList.add(index, new Item(Item.TEXT, text, fontColor, null));
    }

    public void addRightText(String text, FRFont fontColor) {
        addRightText(rightList.size(), text, fontColor);
    }

    public void addRightText(int index, String text, FRFont fontColor) {
        rightList.add(index, new Item(Item.TEXT, text, fontColor, null));
    }

    public void addLeftPageNumber(FRFont fontColor) {
        addLeftPageNumber(leftList.size(), fontColor);
    }

    public void addLeftPageNumber(int index, FRFont fontColor) {
        leftList.add(index, new Item(Item.PAGE_NUMBER, null, fontColor, null));
    }

    public void addCenterPageNumber(FRFont fontColor) {
        addCenterPageNumber(centerList.size(), fontColor);
    }

    public void addCenterPageNumber(int index, FRFont fontColor) {
        centerList.add(index, new Item(Item.PAGE_NUMBER, null, fontColor, null));
    }

    public void addRightPageNumber(FRFont fontColor) {
        addRightPageNumber(rightList.size(), fontColor);
    }

    public void addRightPageNumber(int index, FRFont fontColor) {
        rightList.add(index, new Item(Item.PAGE_NUMBER, null, fontColor, null));
    }

    public void addLeftNumberOfPage(FRFont fontColor) {
        addLeftNumberOfPage(leftList.size(), fontColor);
    }

    public void addLeftNumberOfPage(int index, FRFont fontColor) {
        leftList.add(index, new Item(Item.NUMBER_OF_PAGE, null, fontColor, null));
    }

    public void addCenterNumberOfPage(FRFont fontColor) {
        addCenterNumberOfPage(centerList.size(), fontColor);
    }

    public void addCenterNumberOfPage(int index, FRFont fontColor) {
        centerList.add(index, new Item(Item.NUMBER_OF_PAGE, null, fontColor, null));
    }

    public void addRightNumberOfPage(FRFont fontColor) {
        addRightNumberOfPage(rightList.size(), fontColor);
    }

    public void addRightNumberOfPage(int index, FRFont fontColor) {
        rightList.add(index, new Item(Item.NUMBER_OF_PAGE, null, fontColor, null));
    }

    public void addLeftNewLine() {
        addLeftNewLine(leftList.size());
    }

    public void addLeftNewLine(int index) {
        leftList.add(index, new Item(Item.NEW_LINE, null, null, null));
    }

    public void addCenterNewLine() {
        addCenterNewLine(centerList.size());
    }

    public void addCenterNewLine(int index) {
        centerList.add(index, new Item(Item.NEW_LINE, null, null, null));
    }

    public void addRightNewLine() {
        addRightNewLine(rightList.size());
    }

    public void addRightNewLine(int index) {
        rightList.add(index, new Item(Item.NEW_LINE, null, null, null));
    }

    public void addLeftImage(Image img) {
        addLeftImage(leftList.size(), img);
    }

    public void addLeftImage(int index, Image img) {
        // The value must be an Image, because paintLine and getHFContent cast it to Image.
        leftList.add(index, new Item(Item.IMAGE, img, null, null));
    }

    public void addCenterImage(Image img) {
        addCenterImage(centerList.size(), img);
    }

    public void addCenterImage(int index, Image img) {
        centerList.add(index, new Item(Item.IMAGE, img, null, null));
    }

    public void addRightImage(Image img) {
        addRightImage(rightList.size(), img);
    }

    public void addRightImage(int index, Image img) {
        rightList.add(index, new Item(Item.IMAGE, img, null, null));
    }

    public void addLeftDate(FRFont fontColor, DateFormat dtf) {
        addLeftDate(leftList.size(), fontColor, dtf);
    }

    public void addLeftDate(int index, FRFont fontColor, DateFormat dtf) {
        // A null format falls back to the default date format. Either way the date is taken from
        // the clock each time the item is painted.
        leftList.add(index, new Item(Item.DATE, null, fontColor, dtf));
    }

    public void addCenterDate(FRFont fontColor, DateFormat dtf) {
        addCenterDate(centerList.size(), fontColor, dtf);
    }

    public void addCenterDate(int index, FRFont fontColor, DateFormat dtf) {
        centerList.add(index, new Item(Item.DATE, null, fontColor, dtf));
    }

    public void addRightDate(FRFont fontColor, DateFormat dtf) {
        addRightDate(rightList.size(), fontColor, dtf);
    }

    public void addRightDate(int index, FRFont fontColor, DateFormat dtf) {
        rightList.add(index, new Item(Item.DATE, null, fontColor, dtf));
    }

    public void addLeftTime(FRFont fontColor, DateFormat dtf) {
        addLeftTime(leftList.size(), fontColor, dtf);
    }

    public void addLeftTime(int index, FRFont fontColor, DateFormat dtf) {
        // A null format falls back to the default time format.
        leftList.add(index, new Item(Item.TIME, null, fontColor, dtf));
    }

    public void addCenterTime(FRFont fontColor, DateFormat dtf) {
        addCenterTime(centerList.size(), fontColor, dtf);
    }

    public void addCenterTime(int index, FRFont fontColor, DateFormat dtf) {
        centerList.add(index, new Item(Item.TIME, null, fontColor, dtf));
    }

    public void addRightTime(FRFont fontColor, DateFormat dtf) {
        addRightTime(rightList.size(), fontColor, dtf);
    }

    public void addRightTime(int index, FRFont fontColor, DateFormat dtf) {
        rightList.add(index, new Item(Item.TIME, null, fontColor, dtf));
    }

    /**
     * Paints the background (in the browser, or printed when printBackground is set) and the three
     * parts in zone: the left part from its left edge, the centre part centred, the right part
     * ending at its right edge, each line under the one before. The page number shown is
     * pageIndex, which the pages already count from the report's first page number.
     */
    public void paint(Graphics2D graphics2D, Rectangle2D zone, int pageIndex,
                      int totalPageNumber, int printerWidth, int printerHeight,
                      boolean isBS, int firstPageNumber) {
        // The background shows in the browser every time, but on paper only when printBackground
        // is set. It is painted before the parts so that the text lies on top.
        if (background != null && (isBS || printBackground)) {
            background.paint(graphics2D, zone);
        }
        paintPart(graphics2D, zone, leftList, LEFT, pageIndex, totalPageNumber);
        paintPart(graphics2D, zone, centerList, CENTER, pageIndex, totalPageNumber);
        paintPart(graphics2D, zone, rightList, RIGHT, pageIndex, totalPageNumber);
    }

    private static void paintPart(Graphics2D g, Rectangle2D zone, List items, int position, int page, int total) {
        // Lines stack down from the top of the zone. Each part starts there, so the three parts
        // share the same top.
        double y = zone.getY();
        List line = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            if (item.kind == Item.NEW_LINE) {
                // A new line closes the current line even when it is empty. For example, [A,
                // newLine, newLine, B] paints "A", then a blank line as high as the default font,
                // then "B".
                y = paintLine(g, zone, line, position, y, page, total);
                line.clear();
            } else {
                line.add(item);
            }
        }
        // Items after the last new line still form a line. A part that ends with a new line adds
        // no blank line after it.
        if (!line.isEmpty()) {
            paintLine(g, zone, line, position, y, page, total);
        }
    }

    /**
     * Paints one line of items from y down; returns the y under it (an empty line is as high as
     * the default font).
     */
    private static double paintLine(Graphics2D g, Rectangle2D zone, List line, int position, double y, int page, int total) {
        double width = 0;
        FontMetrics plain = g.getFontMetrics(FRFont.getInstance());
        // A non-empty line starts from 0, so only the fonts and images on it set its height.
        int ascent = line.isEmpty() ? plain.getAscent() : 0;
        int descent = line.isEmpty() ? plain.getDescent() : 0;
        for (int i = 0; i < line.size(); i++) {
            Item item = (Item) line.get(i);
            if (item.kind == Item.IMAGE) {
                Image image = (Image) item.value;
                width += image.getWidth(null);
                // An image stands on the baseline, so its whole height counts as ascent and none
                // as descent.
                ascent = Math.max(ascent, image.getHeight(null));
            } else {
                FontMetrics fm = g.getFontMetrics(item.getFont());
                width += fm.stringWidth(item.getText(page, total));
                ascent = Math.max(ascent, fm.getAscent());
                descent = Math.max(descent, fm.getDescent());
            }
        }
        double x = position == LEFT ? zone.getX() : position == CENTER ? zone.getCenterX() - width / 2 : zone.getMaxX() - width;
        double baseline = y + ascent;
        for (int i = 0; i < line.size(); i++) {
            Item item = (Item) line.get(i);
            if (item.kind == Item.IMAGE) {
                Image image = (Image) item.value;
                g.drawImage(image, (int) x, (int) baseline - image.getHeight(null), null);
                x += image.getWidth(null);
            } else {
                String text = item.getText(page, total);
                g.setFont(item.getFont());
                g.setColor(item.getFont().getForeground());
                g.drawString(text, (float) x, (float) baseline);
                // The advance uses the font just set, which is the same font the line was measured
                // with.
                x += g.getFontMetrics().stringWidth(text);
            }
        }
        return baseline + descent;
    }

    /**
     * The items of the left, centre and right parts, one after another, as a paragraph of a PDF
     * document; currentPageNum is the page number shown.
     */
    public Paragraph getHFContent(int numberOfPage, int currentPageNum, int firstPageNumber) {
        Paragraph paragraph = new Paragraph();
        // The three parts are added one after another with no alignment. Only the new line items
        // break the paragraph.
        List[] parts = {leftList, centerList, rightList};
        for (int p = 0; p < parts.length; p++) {
            for (int i = 0; i < parts[p].size(); i++) {
                Item item = (Item) parts[p].get(i);
                if (item.kind == Item.NEW_LINE) {
                    paragraph.add(Chunk.NEWLINE);
                } else if (item.kind == Item.IMAGE) {
                    try {
                        // An image that cannot be converted stops the whole paragraph with an
                        // unchecked exception.
                        paragraph.add(new Chunk(com.lowagie.text.Image.getInstance((Image) item.value, null), 0, 0));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    FRFont font = item.getFont();
                    // The PDF text always uses Helvetica; only the size, style and colour come
                    // from the item's font.
                    paragraph.add(new Chunk(item.getText(currentPageNum, numberOfPage),
                            new Font(Font.HELVETICA, font.getSize2D(), font.getStyle(), font.getForeground())));
                }
            }
        }
        return paragraph;
    }

    public List getLeftList() {
        return leftList;
    }

    /**
     * The list is used as given, and later changes to it show in this header or footer.
     */
    public void setLeftList(List leftList) {
        this.leftList = leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    /**
     * Reads what writeXML wrote: printBackground, a colour background and the Left, Center and
     * Right parts with their items.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass reads only printBackground. Child elements come to this method in
            // later calls.
            printBackground = reader.getAttrAsBoolean("printBackground", false);
            return;
        }
        String tag = reader.getTagName();
        // Only a colour background is read, which matches what writeXML writes. Alpha is kept
        // because getRGB writes the colour as ARGB.
        if ("Background".equals(tag) && "ColorBackground".equals(reader.getAttrAsString("name", null))) {
            background = ColorBackground.getInstance(new Color(reader.getAttrAsInt("color", 0), true));
        }
        for (int p = 0; p < PART_TAGS.length; p++) {
            if (PART_TAGS[p].equals(tag)) {
                final List items = p == LEFT ? leftList : p == CENTER ? centerList : rightList;
                // Clearing first makes reading a part replace its items instead of adding to them.
                items.clear();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only HFElement children become items; any other child element is
                        // ignored.
                        if (reader.isChildNode() && Item.XML_TAG.equals(reader.getTagName())) {
                            items.add(Item.read(reader));
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes the content of the Header or Footer element: printBackground, a colour background
     * and the three parts.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("printBackground", printBackground);
        // Backgrounds of any other kind, and a colour background without a colour, are not
        // written.
        if (background instanceof ColorBackground && ((ColorBackground) background).getColor() != null) {
            writer.startTAG("Background").attr("name", "ColorBackground")
                    .attr("color", ((ColorBackground) background).getColor().getRGB()).end();
        }
        for (int p = LEFT; p <= RIGHT; p++) {
            writeXML(writer, p == LEFT, p);
        }
    }

    /**
     * Writes one part, the one at position (LEFT, CENTER or RIGHT), under its tag; the position
     * alone names the part, isLeft is the same as position == LEFT.
     */
    public void writeXML(XMLPrintWriter xmlPrintWriter, boolean isLeft, int position) {
        List items = position == LEFT ? leftList : position == CENTER ? centerList : rightList;
        // A position outside 0 to 2 fails here with an array index error.
        xmlPrintWriter.startTAG(PART_TAGS[position]);
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.get(i)).write(xmlPrintWriter);
        }
        xmlPrintWriter.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportHF c = (ReportHF) super.clone();
        // The copies get new lists, so adding to or removing from one does not change the other.
        // The items themselves are shared; their fields are final.
        c.leftList = new ArrayList(leftList);
        c.centerList = new ArrayList(centerList);
        c.rightList = new ArrayList(rightList);
        return c;
    }

    /**
     * One item of a part: its kind, its value (the text or the image), its font and, for dates
     * and times, its format.
     */
    public static class Item {
        static final String XML_TAG = "HFElement";
        /**
         * The position of each name is its kind number, so the order must match the constants
         * below. Templates store these names.
         */
        static final String[] KINDS = {"text", "pageNumber", "numberOfPage", "newLine", "image", "date", "time"};
        static final int TEXT = 0;
        static final int PAGE_NUMBER = 1;
        static final int NUMBER_OF_PAGE = 2;
        static final int NEW_LINE = 3;
        static final int IMAGE = 4;
        static final int DATE = 5;
        static final int TIME = 6;

        final int kind;
        final Object value;
        final FRFont font;
        final DateFormat format;

        Item(int kind, Object value, FRFont font, DateFormat format) {
            this.kind = kind;
            this.value = value;
            this.font = font;
            this.format = format;
        }

        FRFont getFont() {
            // An item with no font is measured, drawn and exported in the default font.
            return font == null ? FRFont.getInstance() : font;
        }

        /**
         * The text the item shows on a page.
         */
        String getText(int page, int total) {
            if (kind == PAGE_NUMBER) {
                return String.valueOf(page);
            } else if (kind == NUMBER_OF_PAGE) {
                return String.valueOf(total);
            } else if (kind == DATE || kind == TIME) {
                DateFormat f = format != null ? format : kind == DATE ? DateFormat.getDateInstance() : DateFormat.getTimeInstance();
                return f.format(new Date());
            }
            // Text items and any unknown kinds show their value's string, or nothing when the
            // value is null.
            return value == null ? "" : value.toString();
        }

        void write(XMLPrintWriter writer) {
            writer.startTAG(XML_TAG).attr("kind", KINDS[kind]);
            // The font and the format travel together as one Style element; on reading, they are
            // taken back from it.
            if (font != null || format != null) {
                Style.getInstance(font).deriveFormat(format).writeXML(writer);
            }
            if (value != null) {
                BaseXMLUtils.writeObject(writer, value);
            }
            writer.end();
        }

        static Item read(XMLableReader reader) {
            // A missing or unknown kind reads as TEXT.
            final int[] kind = {TEXT};
            final Object[] read = new Object[2];
            for (int k = 0; k < KINDS.length; k++) {
                if (KINDS[k].equals(reader.getAttrAsString("kind", null))) {
                    kind[0] = k;
                }
            }
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && Style.XML_TAG.equals(reader.getTagName())) {
                        read[0] = Style.readStyle(reader);
                    } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        read[1] = BaseXMLUtils.readObject(reader);
                    }
                }
            });
            Style style = (Style) read[0];
            return new Item(kind[0], read[1], style == null ? null : style.getFRFont(),
                    style == null ? null : (DateFormat) style.getFormat());
        }
    }
}
