package com.fr.report.web;

import java.awt.Color;

/**
 * The settings of the write (fill in) panel.
 */
public class WebWrite extends WebContent {
    private Color selectedColor;
    /**
     * The unload check starts on, so leaving the page asks first unless this is turned off.
     */
    private boolean unloadCheck = true;
    private boolean sheetAtTop;

    public WebWrite() {
    }

    /**
     * The background of the selected cell, or null for the browser's default.
     */
    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * The selected cell's background as a css colour, or null.
     */
    public String getColor() {
        if (selectedColor == null) {
            return null;
        }
        // The mask drops the alpha byte. toHexString drops leading zeros, so they are padded back.
        // Color(0, 0, 255) masks to 0xFF, which gives "ff" and then "#0000ff".
        String hex = Integer.toHexString(selectedColor.getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * Whether leaving the page asks first when there are unsubmitted changes.
     */
    public boolean isUnloadCheck() {
        return unloadCheck;
    }

    public void setUnloadCheck(boolean unloadCheck) {
        this.unloadCheck = unloadCheck;
    }

    /**
     * Whether the sheet tabs are shown above the report instead of below it.
     */
    public boolean isSheetAtTop() {
        return sheetAtTop;
    }

    public void setSheetAtTop(boolean sheetAtTop) {
        this.sheetAtTop = sheetAtTop;
    }
}
