package com.fr.report.cell;

import com.fr.general.ComparatorUtils;
import com.fr.report.AnalyECReport;

/**
 * Makes the cells of an edited report sent back by the edit panel: each one is checked against
 * the cell at its place in the session's analysis report.
 */
public class EditCellCaseCreator {

    public EditCellCaseCreator() {
    }

    public CellElement createCellElement() {
        // The cell stands at column 0, row 0 with spans of 1 until its place is read.
        return new EditCellELement();
    }

    /**
     * A cell as the edit panel sent it: a place, a value and a style.
     */
    public static class EditCellELement extends AbstractPageCellElement {
        private int column;
        private int row;
        private int columnSpan = 1;
        private int rowSpan = 1;

        public EditCellELement() {
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumnSpan() {
            return columnSpan;
        }

        public void setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
        }

        public int getRowSpan() {
            return rowSpan;
        }

        public void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        /**
         * Puts the edited value and style into the analysis cell when they differ from what it
         * holds; a place without an analysis cell is left alone.
         */
        public void checkDirtyValueAndStyle(AnalyCellElement target, AnalyECReport report) {
            // An edited place with no analysis cell behind it changes nothing.
            if (target == null) {
                return;
            }
            if (!ComparatorUtils.equals(getValue(), target.getValue())) {
                target.setValue(getValue());
                // The present value was worked out from the old value, so it is cleared to be
                // computed again.
                target.setPresentValue(null);
            }
            // A null edited style keeps the target's style, while a null edited value is copied
            // over.
            if (getStyle() != null && !ComparatorUtils.equals(getStyle(), target.getStyle())) {
                target.setStyle(getStyle());
            }
        }
    }
}
