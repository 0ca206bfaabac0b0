package com.fr.report.core.expand;

import java.io.Serializable;
import java.util.List;

/**
 * A rectangle of cells given by its first and last column and row (both ends inclusive).
 */
public class Region2 implements Serializable {

    public int startColumn;
    public int startRow;
    public int endColumn;
    public int endRow;
    /**
     * Only instance() sets it; a region from the constructor is never empty, even with its end
     * before its start.
     */
    private boolean empty;

    public Region2(int startColumn, int startRow, int endColumn, int endRow) {
        this.startColumn = startColumn;
        this.startRow = startRow;
        this.endColumn = endColumn;
        this.endRow = endRow;
    }

    /**
     * The empty region, to make unions from.
     */
    public static Region2 instance() {
        // End one before start gives width and height 0.
        Region2 r = new Region2(0, 0, -1, -1);
        r.empty = true;
        return r;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * The smallest region holding this one and all the regions of the list.
     */
    public Region2 union(List regions) {
        // The receiver is never changed; an empty receiver adds nothing and the first usable
        // region of the list starts the result.
        Region2 res = empty ? null : new Region2(startColumn, startRow, endColumn, endRow);
        for (int i = 0; regions != null && i < regions.size(); i++) {
            Region2 r = (Region2) regions.get(i);
            // Null and empty regions add nothing.
            if (r == null || r.empty) {
                continue;
            }
            if (res == null) {
                res = new Region2(r.startColumn, r.startRow, r.endColumn, r.endRow);
            } else {
                // Example: [0,0,1,1] and [3,2,4,5] unite to [0,0,4,5].
                res.startColumn = Math.min(res.startColumn, r.startColumn);
                res.startRow = Math.min(res.startRow, r.startRow);
                res.endColumn = Math.max(res.endColumn, r.endColumn);
                res.endRow = Math.max(res.endRow, r.endRow);
            }
        }
        // Nothing to unite gives a new empty region, never null.
        return res == null ? instance() : res;
    }

    public int getWidth() {
        return endColumn - startColumn + 1;
    }

    public int getHeight() {
        return endRow - startRow + 1;
    }

    public String toString() {
        return "[" + startColumn + "," + startRow + "," + endColumn + "," + endRow + "]";
    }
}
