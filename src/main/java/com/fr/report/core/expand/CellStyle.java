package com.fr.report.core.expand;

import java.io.Serializable;

/**
 * A look shared by every cell that one template cell expands into: its Style or its GUI
 * attribute, kept once instead of once a copy.
 */
public class CellStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object attr;

    public CellStyle(Object attr) {
        this.attr = attr;
    }

    public Object getAttr() {
        return attr;
    }
}
