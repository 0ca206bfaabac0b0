package com.fr.report.core.expand;

import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * A cell of an executed sheet that knows the template cell (its CellBody) it was expanded from.
 */
public interface ExpandCell extends ResultCellElement, CellLink {

    public CellBody getReport();

    public void setReport(CellBody report);

    /**
     * The place of the template cell it comes from.
     */
    public ColumnRow getColumnRow();

    public ExpandCell[] getCellElements();

    public void setSequence(int sequence);

    public int getSequence();

    public Object getTemplateValue();

    public boolean isWritable();

    public void addReport(CellBody report);

    public List getReports();

    public void setReports(List reports);

    public void unlinkReport(CellBody report);

    public List getDependencies();

    /** The body the cell was expanded from (the same as getReport). */
    public CellBody getBody();

    /**
     * SheetHost sets it to the record body that links the cell to the parent cells of its own
     * records.
     */
    public void setBody(CellBody body);

    /** Sets the expanded cells this cell expands with (null: the template's). */
    public void setParents(CellLink leftParent, CellLink upParent);

    /** How many expanded cells lie above this one along its left parents. */
    public int getLevel();
}
