package com.fr.report.core.expand;

/**
 * A read-only block: a page cell spanning size[0] columns and size[1] rows.
 */
public class DefaultBlockElement extends PageCellElement implements BlockElement {
    private static final long serialVersionUID = 1L;

    private int[] size;

    public DefaultBlockElement(int[] size, Object value, CellBody report) {
        super(value, report);
        this.size = size;
        // size needs at least two entries, columns first, then rows; the array is kept as given.
        setColumnSpan(size[0]);
        setRowSpan(size[1]);
    }

    public int[] getSize() {
        return size;
    }
}
