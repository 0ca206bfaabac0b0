package com.fr.report.core.expand;

import com.fr.stable.ColumnRow;

/**
 * Puts new records of a block that expands down below the block, moving the rows under it down:
 * each record takes as many rows as the template cells of the block.
 */
public class DownAppender implements InsertStrategy {

    private boolean recordAdded;
    private int count;
    private SheetHost host;

    /**
     * @param recordAdded whether the new records are counted as added records (else they only
     *                    make room, as for a local append shown before it is submitted)
     * @param count       how many records to put
     * @param host        the sheet whose cells move
     */
    public DownAppender(boolean recordAdded, int count, SheetHost host) {
        this.recordAdded = recordAdded;
        // At least one record is always put, even for a count of zero or less.
        this.count = Math.max(1, count);
        this.host = host;
    }

    public boolean isRecordAdded() {
        return recordAdded;
    }

    /**
     * The rows of the new records; the rows after the block move to make room for them.
     */
    public int getInsertCount(Region2 extedBound, Region2 boundOfOrigInRel) {
        // Example: a block of 3 template rows and count 2 takes 6 rows.
        int amount = boundOfOrigInRel.getHeight() * count;
        if (host.getCellGrid() != null) {
            // The rows move here, so each call moves them again; getInsertPositions then fills the
            // rows freed after the old block end.
            host.getCellGrid().insertRows(extedBound.endRow + 1, amount);
        }
        return amount;
    }

    public ColumnRow[] getInsertPositions(Region2 ordered, Region2 template, Region2 extedBound, Region2 boundOfOrigInRel) {
        int start = extedBound.endRow + 1;
        int step = boundOfOrigInRel.getHeight();
        // Example: block ending at row 9, 3 template rows, the cell 1 row below the block's first
        // template row: count 2 puts copies at rows 11 and 14.
        int offset = template.startRow - boundOfOrigInRel.startRow;
        ColumnRow[] res = new ColumnRow[count];
        for (int k = 0; k < count; k++) {
            res[k] = ColumnRow.valueOf(ordered.startColumn, start + k * step + offset);
        }
        return res;
    }
}
