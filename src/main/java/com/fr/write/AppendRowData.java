package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * What appending a row to a writable report did: the cell appended at, the expand direction, how
 * many rows were inserted, and the first field-editor cell of the new row.
 */
public class AppendRowData {
    /**
     * A plain holder: fields that are never set stay null or 0. Nothing here checks that the
     * values agree with each other or with the report.
     */
    private ColumnRow appendCell;
    private int director;
    private int insertRowCount;
    private ColumnRow feCell;

    public ColumnRow getAppendCell() {
        return appendCell;
    }

    public void setAppendCell(ColumnRow appendCell) {
        this.appendCell = appendCell;
    }

    public int getDirector() {
        return director;
    }

    public void setDirector(int director) {
        this.director = director;
    }

    public int getInsertRowCount() {
        return insertRowCount;
    }

    public void setInsertRowCount(int insertRowCount) {
        this.insertRowCount = insertRowCount;
    }

    public ColumnRow getFeCell() {
        return feCell;
    }

    public void setFeCell(ColumnRow feCell) {
        this.feCell = feCell;
    }
}
