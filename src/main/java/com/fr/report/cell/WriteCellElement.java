package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell of an executed sheet that can be filled in: it keeps the value it had before it was
 * edited, and whether its record (row or column) was deleted.
 */
public interface WriteCellElement extends ResultCellElement, WidgetAttrElem, PresentValueElem {

    /**
     * The value before the first edit; Constants.INIT_NULL while the cell is unedited.
     */
    Object getOriValue();

    void setOriValue(Object oriValue);

    /**
     * True once the cell's row or column was deleted; isColDel tells which of the two it was.
     */
    boolean isDel();

    void setDel(boolean del);

    /**
     * True when the record deleted is a column rather than a row.
     */
    boolean isColDel();

    void setColDel(boolean colDel);

    Present getPresent();

    void setPresent(Present present);
}
