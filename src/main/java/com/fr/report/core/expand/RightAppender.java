package com.fr.report.core.expand;

import com.fr.stable.ColumnRow;

/**
 * Puts new records of a block that expands across right of the block, moving the columns after
 * it right: each record takes as many columns as the template cells of the block.
 */
public class RightAppender implements InsertStrategy {

    private boolean recordAdded;
    private int count;
    private SheetHost host;

    /**
     * @param recordAdded whether the new records are counted as added records (else they only
     *                    make room, as for a local append shown before it is submitted)
     * @param count       how many records to put
     * @param host        the sheet whose cells move
     */
    public RightAppender(boolean recordAdded, int count, SheetHost host) {
        this.recordAdded = recordAdded;
        // At least one record is always put, even for a count of zero or less.
        this.count = Math.max(1, count);
        this.host = host;
    }

    public boolean isRecordAdded() {
        return recordAdded;
    }

    /**
     * The columns of the new records; the columns after the block move to make room for them.
     */
    public int getInsertCount(Region2 extedBound, Region2 boundOfOrigInRel) {
        // Example: a block of 2 template columns and count 3 takes 6 columns.
        int amount = boundOfOrigInRel.getWidth() * count;
        if (host.getCellGrid() != null) {
            // The columns move here, so each call moves them again; getInsertPositions then fills
            // the columns freed after the old block end.
            host.getCellGrid().insertColumns(extedBound.endColumn + 1, amount);
        }
        return amount;
    }

    public ColumnRow[] getInsertPositions(Region2 ordered, Region2 template, Region2 extedBound, Region2 boundOfOrigInRel) {
        int start = extedBound.endColumn + 1;
        int step = boundOfOrigInRel.getWidth();
        // Example: block ending at column 5, 2 template columns, the cell in the block's first
        // template column: count 2 puts copies at columns 6 and 8.
        int offset = template.startColumn - boundOfOrigInRel.startColumn;
        ColumnRow[] res = new ColumnRow[count];
        for (int k = 0; k < count; k++) {
            res[k] = ColumnRow.valueOf(start + k * step + offset, ordered.startRow);
        }
        return res;
    }
}
