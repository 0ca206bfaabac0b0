/*
 * Factory variant that supplies CellReportImpl bodies, PlainCellElement cells and
 * WriteBlockElement blocks; the inherited createBody then also yields a CellReportImpl.
 */
package com.fr.report.core.expand;

/**
 * Factory to create ReportElement.
 *
  */
public class ReportElementFactory extends ElementFactory{
    
    public CellBody createReport(CellStyle cellStyle, CellStyle guiAttr){
        return new CellReportImpl(cellStyle, guiAttr);
    }
    
    public ExpandCell createCellElement(Object value, CellBody report){
        return new PlainCellElement(value, report);
    }
    
    public BlockElement createBlockElement(int[] size, Object value, CellBody report){
        return new WriteBlockElement(size, value, report);
    }
}
