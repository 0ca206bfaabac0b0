package com.fr.report.core.expand;

import com.fr.report.cell.cellattr.CellGUIAttr;

import java.io.Serializable;

/**
 * A look shared by every cell that one template cell expands into: its Style or its GUI
 * attribute, kept once instead of once a copy. As a GUI attribute it answers what the wrapped
 * GUI attribute says (the defaults when it wraps none).
 */
public class CellStyle extends CellGUIAttr implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Either a Style or a CellGUIAttr (or null); only a CellGUIAttr makes the GUI getters below
     * delegate.
     */
    private Object attr;

    public CellStyle(Object attr) {
        this.attr = attr;
    }

    public Object getAttr() {
        return attr;
    }

    /**
     * Null for a Style or null attr, so each getter falls back to the CellGUIAttr defaults of this
     * object itself.
     */
    private CellGUIAttr gui() {
        return attr instanceof CellGUIAttr ? (CellGUIAttr) attr : null;
    }

    public int getAdjustMode() {
        return gui() == null ? super.getAdjustMode() : gui().getAdjustMode();
    }

    public boolean isShowAsImage() {
        return gui() == null ? super.isShowAsImage() : gui().isShowAsImage();
    }

    public boolean isShowAsHTML() {
        return gui() == null ? super.isShowAsHTML() : gui().isShowAsHTML();
    }

    public boolean isShowAsDownload() {
        return gui() == null ? super.isShowAsDownload() : gui().isShowAsDownload();
    }

    public boolean isPreviewContent() {
        return gui() == null ? super.isPreviewContent() : gui().isPreviewContent();
    }

    public boolean isPrintContent() {
        return gui() == null ? super.isPrintContent() : gui().isPrintContent();
    }

    public boolean isPrintBackground() {
        return gui() == null ? super.isPrintBackground() : gui().isPrintBackground();
    }

    /**
     * Like the other getters: the wrapped attribute's tooltip, else the default one.
     */
    public String getTooltipText() {
        return gui() == null ? super.getTooltipText() : gui().getTooltipText();
    }
}
