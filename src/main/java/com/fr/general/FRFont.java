package com.fr.general;

import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Font;

/**
 * A font with the text's colour, underline style and strikethrough.
 */
public class FRFont extends Font {
    private static final String DEFAULT_NAME = "SimSun";
    private static final int DEFAULT_SIZE = 12;

    private final Color foreground;
    /** 0 none, 1 single, 6 double (other values as the caller defines them) */
    private final int underline;
    private final boolean strikethrough;

    private FRFont(Font font, Color foreground, int underline, boolean strikethrough) {
        // Font(Font) copies the name, style, size and attributes of font.
        super(font);
        // A null colour becomes black, so foreground is never null; equals and hashCode rely on
        // that.
        this.foreground = foreground == null ? Color.black : foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    /**
     * SimSun, plain, 12 points, black.
     */
    public static FRFont getInstance() {
        return getInstance(DEFAULT_NAME, Font.PLAIN, DEFAULT_SIZE);
    }

    public static FRFont getInstance(String name, int style, float size) {
        // The font is made at 1 point and then derived to size, since the constructor takes whole
        // points and deriveFont keeps sizes like 10.5.
        return new FRFont(new Font(name, style, 1).deriveFont(size), Color.black, 0, false);
    }

    /**
     * The font as an FRFont: itself if it is one, else black, not underlined nor struck.
     */
    public static FRFont getInstance(Font font) {
        if (font instanceof FRFont) {
            // The same instance is returned, with its colour, underline and strikethrough kept.
            return (FRFont) font;
        }
        return new FRFont(font, Color.black, 0, false);
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    /**
     * FRFont is immutable: each apply returns a new font and leaves this one unchanged.
     */
    public FRFont applyForeground(Color color) {
        return new FRFont(this, color, underline, strikethrough);
    }

    public FRFont applyUnderline(int underlineStyle) {
        return new FRFont(this, foreground, underlineStyle, strikethrough);
    }

    public FRFont applyStrikethrough(boolean strike) {
        return new FRFont(this, foreground, underline, strike);
    }

    /**
     * The same font with its point size turned into pixels at the resolution (dots per inch).
     */
    public FRFont applyResolutionNP(int resolution) {
        // The new size is the size times resolution, divided by points per inch. Colour, underline
        // and strikethrough carry over.
        return new FRFont(deriveFont(getSize2D() * resolution / UNIT.PT_PER_INCH), foreground, underline, strikethrough);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FRFont) || !super.equals(obj)) {
            return false;
        }
        FRFont f = (FRFont) obj;
        return foreground.equals(f.foreground) && underline == f.underline && strikethrough == f.strikethrough;
    }

    public int hashCode() {
        // Strikethrough is not hashed; fonts that differ only in strikethrough share a hash, and
        // equal fonts still hash alike.
        return super.hashCode() ^ foreground.hashCode() ^ underline;
    }
}
