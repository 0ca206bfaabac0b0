package com.fr.report.core.expand;

import com.fr.stable.ColumnRow;

/**
 * How one more record is put into an expanded block: how many rows (columns) it takes and where
 * the new copies of each cell go.
 */
public interface InsertStrategy {

    /**
     * The rows (columns) one more record takes.
     *
     * @param extedBound       the expanded block
     * @param boundOfOrigInRel the template cells of the block
     */
    int getInsertCount(Region2 extedBound, Region2 boundOfOrigInRel);

    /**
     * The places of the new copies of one cell.
     *
     * @param ordered          the expanded place of the cell
     * @param template         the template place of the cell
     * @param extedBound       the expanded block
     * @param boundOfOrigInRel the template cells of the block
     */
    ColumnRow[] getInsertPositions(Region2 ordered, Region2 template, Region2 extedBound, Region2 boundOfOrigInRel);
}
