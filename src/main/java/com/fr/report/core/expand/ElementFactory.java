/*
 * Default factory for expansion elements: plain CellBodies, PageCellElement cells and
 * DefaultBlockElement blocks. Subclasses swap the element types by overriding these methods.
 */
package com.fr.report.core.expand;

/**
 * Factory to create ReportElement.
 *
  */
public class ElementFactory {    
    
    public CellBody createReport(CellStyle cellStyle, CellStyle guiAttr) {
        return new CellBody(cellStyle, guiAttr);
    }
    
    /**
     * A body for appended copies of cells, with their parents.
     */
    public CellBody createBody(CellLink leftParent, CellLink upParent) {
        // Built through createReport, so a subclass's body type is used here too.
        CellBody body = createReport(null, null);
        body.setLeftParent(leftParent);
        body.setUpParent(upParent);
        return body;
    }

    public ExpandCell createCellElement(Object value, CellBody report) {
        return new PageCellElement(value, report);
    }
    
    public BlockElement createBlockElement(int[] size, Object value, CellBody report) {
        return new DefaultBlockElement(size, value, report);
    }    
}
