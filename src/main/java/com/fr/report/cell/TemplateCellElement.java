package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;

/**
 * A cell of a template: besides the common cell attributes it holds how it expands, its widget
 * its insert policy and the Present its value is shown through.
 */
public interface TemplateCellElement extends CellElement, WidgetAttrElem, DynamicAttrElem {

    /**
     * Only the setter for the expand attribute is declared here.
     */
    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    /**
     * Decides what this cell holds in a row inserted on web write; see CellInsertPolicyAttr.
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();

    void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
