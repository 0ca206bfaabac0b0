package com.fr.report.core.expand;

/**
 * A writable block: a value cell spanning size[0] columns and size[1] rows.
 */
public class WriteBlockElement extends ValueCell implements BlockElement {
    private static final long serialVersionUID = 1L;

    private int[] size;

    /**
     * size must hold at least two entries, columns then rows; the array is kept as given, not
     * copied.
     */
    public WriteBlockElement(int[] size, Object value, CellBody report) {
        super(value, report);
        this.size = size;
        setColumnSpan(size[0]);
        setRowSpan(size[1]);
    }

    public int[] getSize() {
        return size;
    }
}
