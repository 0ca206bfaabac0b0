package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * How a cell looks: font, background, alignment, rotation, borders and the format of its value.
 * A style is not changed after it is made: each derive method returns a new style.
 */
public class Style implements Cloneable, Serializable {
    public static final String XML_TAG = "Style";

    /**
     * These numbers are written to and read from the XML as they are, so changing one changes how
     * saved styles read.
     */
    public static final int ALIGN_LEFT = 2;
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_RIGHT = 4;
    public static final int VERTICAL_TOP = 1;
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_BOTTOM = 3;

    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;
    public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
    public static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;

    public static final int VERTICALTEXT = 1;
    public static final int HORIZONTALTEXT = 0;

    public static final int DEFAULT_PADDING = 2;

    /** Image layouts: as it is, centered, tiled, stretched to the cell. */
    public static final int IMAGE_DEFAULT = 0;
    public static final int IMAGE_CENTER = 1;
    public static final int IMAGE_TILED = 2;
    public static final int IMAGE_EXTEND = 3;

    /** The style of a cell that sets none. */
    public static final Style DEFAULT_STYLE = new Style();

    private FRFont frFont;
    private Background background;
    private int horizontalAlignment = ALIGN_LEFT;
    private int verticalAlignment = VERTICAL_CENTER;
    private int rotation;
    private int imageLayout = IMAGE_DEFAULT;
    private int verticalText = HORIZONTALTEXT;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    private Format format;
    private int borderTop;
    private int borderLeft;
    private int borderBottom;
    private int borderRight;
    private Color borderTopColor = Color.BLACK;
    private Color borderLeftColor = Color.BLACK;
    private Color borderBottomColor = Color.BLACK;
    private Color borderRightColor = Color.BLACK;

    /**
     * Starts with the font FRFont.getInstance() gives and the field defaults below.
     */
    protected Style() {
        this.frFont = FRFont.getInstance();
    }

    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    public static Style getInstance(FRFont font) {
        return DEFAULT_STYLE.deriveFRFont(font);
    }

    public static Style getInstance(FRFont font, int horizontalAlignment, int verticalAlignment) {
        return DEFAULT_STYLE.deriveFRFont(font).deriveHorizontalAlignment(horizontalAlignment)
                .deriveVerticalAlignment(verticalAlignment);
    }

    /**
     * A shallow copy: font, background, format and colors are the same objects in both styles, so
     * they must not be changed through either.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since Style implements Cloneable. The exception is wrapped only
            // because clone declares it.
            throw new RuntimeException(e);
        }
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Style deriveFRFont(FRFont font) {
        Style s = copy();
        s.frFont = font;
        return s;
    }

    public Background getBackground() {
        return background;
    }

    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Style deriveHorizontalAlignment(int a) {
        Style s = copy();
        s.horizontalAlignment = a;
        return s;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Style deriveVerticalAlignment(int a) {
        Style s = copy();
        s.verticalAlignment = a;
        return s;
    }

    public int getRotation() {
        return rotation;
    }

    public Style deriveRotation(int rotation) {
        Style s = copy();
        s.rotation = rotation;
        return s;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public Style deriveImageLayout(int imageLayout) {
        Style s = copy();
        s.imageLayout = imageLayout;
        return s;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public Style deriveVerticalText(int verticalText) {
        Style s = copy();
        s.verticalText = verticalText;
        return s;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public Style deriveTextStyle(int textStyle) {
        Style s = copy();
        s.textStyle = textStyle;
        return s;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Sets both sides together; each derive call copies the whole style once.
     */
    public Style derivePadding(int left, int right) {
        Style s = copy();
        s.paddingLeft = left;
        s.paddingRight = right;
        return s;
    }

    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * Parameters come in the order top, bottom, left, right, not in the order of the fields.
     */
    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    /**
     * Writes the style as a Style element.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Attributes come first; readStyle takes them all in its single isAttr call.
        writer.startTAG(XML_TAG).attr("horizontal_alignment", horizontalAlignment)
                .attr("vertical_alignment", verticalAlignment).attr("textStyle", textStyle)
                .attr("verticalText", verticalText).attr("rotation", rotation).attr("imageLayout", imageLayout)
                .attr("paddingLeft", paddingLeft).attr("paddingRight", paddingRight);
        // Only date and decimal formats are saved. Any other format, such as TextFormat, is
        // written as none and reads back with no format.
        if (format instanceof SimpleDateFormat) {
            writer.startTAG("Format").attr("class", "date").textNode(((SimpleDateFormat) format).toPattern()).end();
        } else if (format instanceof DecimalFormat) {
            writer.startTAG("Format").attr("class", "number").textNode(((DecimalFormat) format).toPattern()).end();
        }
        // A null font writes no FRFont element, so it reads back as the default style's font.
        if (frFont != null) {
            writer.startTAG("FRFont").attr("name", frFont.getName()).attr("style", frFont.getStyle())
                    .attr("size", (double) frFont.getSize2D());
            if (frFont.getForeground() != null) {
                // getRGB includes alpha, and reading uses hasAlpha true, so alpha survives. Opaque
                // black is written as -16777216.
                writer.attr("foreground", frFont.getForeground().getRGB());
            }
            writer.attr("underline", frFont.getUnderline()).attr("strikethrough", frFont.isStrikethrough());
            writer.end();
        }
        // Only a color background with a color is saved; any other background reads back as none.
        if (background instanceof ColorBackground && ((ColorBackground) background).getColor() != null) {
            writer.startTAG("Background").attr("name", "ColorBackground")
                    .attr("color", ((ColorBackground) background).getColor().getRGB()).end();
        }
        // Border is always written, even empty; only sides with a non-zero style go inside it.
        writer.startTAG("Border");
        writeBorder(writer, "Top", borderTop, borderTopColor);
        writeBorder(writer, "Bottom", borderBottom, borderBottomColor);
        writeBorder(writer, "Left", borderLeft, borderLeftColor);
        writeBorder(writer, "Right", borderRight, borderRightColor);
        // The first end closes Border, the second closes Style.
        writer.end();
        writer.end();
    }

    private static void writeBorder(XMLPrintWriter writer, String tag, int style, Color color) {
        if (style != 0) {
            // A missing color is written as black, the same default that reading uses.
            writer.startTAG(tag).attr("style", style).attr("color", color == null ? Color.BLACK.getRGB() : color.getRGB()).end();
        }
    }

    /**
     * Reads the Style element the reader stands on.
     */
    public static Style readStyle(XMLableReader reader) {
        // Starts from the default style, so any element or attribute that is absent keeps its
        // default value.
        final Style s = DEFAULT_STYLE.copy();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    // The fallbacks here are the same as the field defaults.
                    s.horizontalAlignment = reader.getAttrAsInt("horizontal_alignment", ALIGN_LEFT);
                    s.verticalAlignment = reader.getAttrAsInt("vertical_alignment", VERTICAL_CENTER);
                    s.textStyle = reader.getAttrAsInt("textStyle", TEXTSTYLE_WRAPTEXT);
                    s.verticalText = reader.getAttrAsInt("verticalText", HORIZONTALTEXT);
                    s.rotation = reader.getAttrAsInt("rotation", 0);
                    s.imageLayout = reader.getAttrAsInt("imageLayout", IMAGE_DEFAULT);
                    s.paddingLeft = reader.getAttrAsInt("paddingLeft", DEFAULT_PADDING);
                    s.paddingRight = reader.getAttrAsInt("paddingRight", DEFAULT_PADDING);
                    return;
                }
                String tag = reader.getTagName();
                if ("Format".equals(tag)) {
                    String cls = reader.getAttrAsString("class", null);
                    String pattern = reader.getElementValue();
                    if (pattern != null) {
                        // Any class other than "date", including none, reads as a DecimalFormat. A
                        // pattern that the format rejects throws IllegalArgumentException.
                        s.format = "date".equals(cls) ? (Format) new SimpleDateFormat(pattern) : new DecimalFormat(pattern);
                    }
                } else if ("FRFont".equals(tag)) {
                    // Missing attributes fall back to the name, style and size shown here.
                    FRFont f = FRFont.getInstance(reader.getAttrAsString("name", "SimSun"),
                            reader.getAttrAsInt("style", 0), (float) reader.getAttrAsDouble("size", 12));
                    String fg = reader.getAttrAsString("foreground", null);
                    if (fg != null) {
                        // Read as a string and parsed as a signed decimal int, the form getRGB
                        // writes. Any other text throws NumberFormatException.
                        f = f.applyForeground(new Color(Integer.parseInt(fg), true));
                    }
                    s.frFont = f.applyUnderline(reader.getAttrAsInt("underline", 0))
                            .applyStrikethrough(reader.getAttrAsBoolean("strikethrough", false));
                } else if ("Background".equals(tag)) {
                    if ("ColorBackground".equals(reader.getAttrAsString("name", null))) {
                        // A missing color gives -1: all bits set, which is opaque white.
                        s.background = ColorBackground.getInstance(new Color(reader.getAttrAsInt("color", -1), true));
                    }
                } else if ("Border".equals(tag)) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            // Border's own attribute pass also comes here and is skipped.
                            if (!reader.isChildNode()) {
                                return;
                            }
                            String t = reader.getTagName();
                            int style = reader.getAttrAsInt("style", 0);
                            // A missing color gives opaque black, matching what writeBorder writes
                            // for null.
                            Color color = new Color(reader.getAttrAsInt("color", Color.BLACK.getRGB()), true);
                            if ("Top".equals(t)) {
                                s.borderTop = style;
                                s.borderTopColor = color;
                            } else if ("Bottom".equals(t)) {
                                s.borderBottom = style;
                                s.borderBottomColor = color;
                            } else if ("Left".equals(t)) {
                                s.borderLeft = style;
                                s.borderLeftColor = color;
                            } else if ("Right".equals(t)) {
                                s.borderRight = style;
                                s.borderRightColor = color;
                            }
                        }
                    });
                }
            }
        });
        return s;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares every field that a style holds.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Style)) {
            return false;
        }
        Style o = (Style) obj;
        return horizontalAlignment == o.horizontalAlignment && verticalAlignment == o.verticalAlignment
                && rotation == o.rotation && imageLayout == o.imageLayout && verticalText == o.verticalText && textStyle == o.textStyle
                && paddingLeft == o.paddingLeft && paddingRight == o.paddingRight
                && borderTop == o.borderTop && borderLeft == o.borderLeft
                && borderBottom == o.borderBottom && borderRight == o.borderRight
                && ComparatorUtils.equals(borderTopColor, o.borderTopColor)
                && ComparatorUtils.equals(borderLeftColor, o.borderLeftColor)
                && ComparatorUtils.equals(borderBottomColor, o.borderBottomColor)
                && ComparatorUtils.equals(borderRightColor, o.borderRightColor)
                && ComparatorUtils.equals(frFont, o.frFont)
                && ComparatorUtils.equals(background, o.background)
                && ComparatorUtils.equals(format, o.format);
    }

    public int hashCode() {
        // Uses only fields that equals also compares, so equal styles hash alike. With left,
        // center, rotation 0 and a null font: 2 * 31 + 0 + 0 = 62.
        return horizontalAlignment * 31 + verticalAlignment * 7 + rotation + (frFont == null ? 0 : frFont.hashCode());
    }
}
