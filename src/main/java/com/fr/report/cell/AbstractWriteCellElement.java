package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.stable.Constants;

/**
 * The base of the editable cells of an executed write sheet: the value, the value before the
 * first edit, the deleted state of its record and the widget it is edited with.
 */
public abstract class AbstractWriteCellElement extends AbstractWidgetCellElement implements WriteCellElement {
    /**
     * INIT_NULL marks that no original was taken yet, apart from a null original. Being transient,
     * the field is null, not INIT_NULL, after Java deserialization.
     */
    private transient Object oriValue = Constants.INIT_NULL;
    /**
     * True when the record this cell belongs to is deleted.
     */
    private boolean del;
    private boolean colDel;
    /** what the present shows for the value, set after the value was computed; null for none */
    private Object presentValue;

    protected AbstractWriteCellElement() {
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public boolean isColDel() {
        return colDel;
    }

    public void setColDel(boolean colDel) {
        this.colDel = colDel;
    }

    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    public Present getPresent() {
        // Null when no present is set.
        return (Present) optionalAttributes.get(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        putAttr(TemplateCellElementAttribute.PRESENT, present);
    }

    /**
     * A result cell does not expand again.
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return TemplateCellElementAttribute.NAME_HYPERLINK;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return TemplateCellElementAttribute.GUI;
    }

    protected CellElementAttribute getPageAttr() {
        return TemplateCellElementAttribute.PAGE;
    }

    protected CellElementAttribute getWidgetAttr() {
        return TemplateCellElementAttribute.WIDGET;
    }

    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }
}
