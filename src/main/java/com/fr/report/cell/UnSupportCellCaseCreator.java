package com.fr.report.cell;

/**
 * The creator of sheets whose cells come whole from an executed template: they make no case of
 * their own, so cell-by-cell structure changes are not supported.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

    /**
     * The creator holds no state, so one instance serves every such sheet.
     */
    private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

    private UnSupportCellCaseCreator() {
    }

    public static UnSupportCellCaseCreator getInstance() {
        return INSTANCE;
    }

    /**
     * Always false: callers must not try cell-by-cell structure changes through this creator.
     */
    public boolean isSupported() {
        return false;
    }
}
