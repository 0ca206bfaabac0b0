package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Finds each row's parent from its mark alone: the parent is the row whose mark is the longest
 * proper prefix of it (as with level codes 01, 0101, 010101).
 */
class AutoParentBuilder {
    private DataModel dataModel;
    private int markField;
    private String[] marks;

    void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
        // Changing the model or the field drops the marks already read, so the next lookup reads
        // them again.
        this.marks = null;
    }

    void setMarkField(int markField) {
        this.markField = markField;
        this.marks = null;
    }

    /**
     * The parent mark of the row, or null for a top-level row.
     */
    String getParentId(int row) throws TableDataException {
        // Scans every mark for each row and returns the parent's mark, not its row. With marks 01,
        // 0101 and 010101, the parent of 010101 is 0101; without 0101 it would be 01. An equal
        // mark is no proper prefix, so duplicates are not each other's parent.
        initMarks();
        String mark = marks[row];
        if (mark == null) {
            return null;
        }
        String parent = null;
        for (int i = 0; i < marks.length; i++) {
            String m = marks[i];
            if (m != null && m.length() < mark.length() && mark.startsWith(m)
                    && (parent == null || m.length() > parent.length())) {
                parent = m;
            }
        }
        return parent;
    }

    private void initMarks() throws TableDataException {
        if (marks != null) {
            return;
        }
        int count = dataModel.getRowCount();
        marks = new String[count];
        for (int i = 0; i < count; i++) {
            Object value = dataModel.getValueAt(i, markField);
            marks[i] = value == null ? null : value.toString();
        }
    }
}
