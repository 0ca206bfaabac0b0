package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.ECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;

/**
 * What the Excel importers build: a template workbook with a worksheet per imported sheet,
 * holding template cells.
 */
public class TemplateBookAdapter {

    private WorkBook book;

    /**
     * The (new, empty) workbook the sheets go into.
     */
    public FineBook getBookInstance() {
        // One workbook per adapter, made on first use and shared by every sheet.
        if (book == null) {
            book = new WorkBook();
        }
        return book;
    }

    /**
     * A new worksheet, added to the workbook under the sheet's name.
     */
    public ECReport getChildReportInstance(String name) {
        // Each call adds a new sheet. A repeated name is not checked, and a null name becomes
        // "sheet" and the sheet's place.
        WorkSheet sheet = new WorkSheet();
        // the sheet's own settings, which the importer fills from the Excel sheet's print setup
        sheet.setReportSettings(new ReportSettings());
        ((WorkBook) getBookInstance()).addReport(name, sheet);
        return sheet;
    }

    /**
     * A new cell of value at column, row with its spans, added to report.
     */
    public CellElement addNewCellElement(ECReport report, int column, int row, int columnSpan, int rowSpan, Object value) {
        // The report must be a WorkSheet, as made by getChildReportInstance.
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(column, row, columnSpan, rowSpan, value);
        ((WorkSheet) report).addCellElement(cell);
        return cell;
    }
}
