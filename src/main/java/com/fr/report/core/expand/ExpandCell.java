package com.fr.report.core.expand;

import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * A cell of an executed sheet that knows the template cell (its CellBody) it was expanded from.
 */
public interface ExpandCell extends ResultCellElement {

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
}
