package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;

/**
 * The base of the read-only cells of an executed (paged) sheet: a value, a style and the
 * attributes the template cell gave it; subclasses keep the place.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {

    /**
     * Only subclasses, which keep the place, are made.
     */
    protected AbstractPageCellElement() {
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        // Uses the same attribute keys as a template cell, so an attribute put under a template
        // key is found here.
        return TemplateCellElementAttribute.NAME_HYPERLINK;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return TemplateCellElementAttribute.GUI;
    }

    protected CellElementAttribute getPageAttr() {
        return TemplateCellElementAttribute.PAGE;
    }

    /**
     * Values are saved as they stand, with no conversion.
     */
    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }

    /**
     * A result cell does not expand again.
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }
}
