package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports a result workbook to an Excel 2007 (xlsx) file, a sheet per report.
 */
public class Excel2007Exporter extends ExcelExporter {

    /**
     * ExcelExporter builds this class by reflection through the List constructor, so that
     * constructor must stay.
     */
    public Excel2007Exporter() {
        this(null);
    }

    public Excel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * Overrides export without the size check, so ExcelExporter's hand-off to this class never
     * comes back to itself.
     */
    public void export(OutputStream oStream, ResultWorkBook wbk, boolean preservePageProvider) throws Exception {
        if (wbk == null) {
            throw new Exception("Report can not be null!");
        }
        XSSFWorkbook workbook = new XSSFWorkbook();
        List excelIndexList = new ArrayList();
        List resultWorkbookIndexList = new ArrayList();
        List reports = new ArrayList();
        exportBook(wbk, workbook, excelIndexList, resultWorkbookIndexList, reports, preservePageProvider);
        finishBook(workbook, excelIndexList, resultWorkbookIndexList, reports);
        workbook.write(oStream);
        oStream.flush();
    }

    /**
     * This is an overload for XSSFWorkbook, not an override of the HSSFWorkbook version, so the
     * call in export resolves here.
     */
    protected void exportBook(ResultWorkBook wbk, XSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList,
                              List reports, boolean preservePageProvider) throws Exception {
        exportReports(wbk, workbook, excelIndexList, resultWorkbookIndexList, reports);
    }
}
