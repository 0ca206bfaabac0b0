package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.page.module.PageModule;
import com.fr.report.core.expand.layer.LayerReport;
import com.fr.report.ResultReport;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.OLDPIX;
import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.chwriter.PageCellWriter;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A result of 3 pages (one tall row per page) is paged, shown as HTML, exported to xls and xlsx (one sheet);
 * or page by page to sheets of xls and xlsx; an xls and an xlsx made with POI are read back as workbooks.
 */
public class PageExportTest {

    private ResultWorkBook result() throws Exception {
        new PageModule().init();
        WorkSheet sheet = new WorkSheet();
        for (int i = 0; i < 3; i++) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, i, "row" + (i + 1)));
            // Each row is 700 OLDPIX high, tall enough that no two rows share a page, so 3 rows
            // give 3 pages.
            sheet.setRowHeight(i, new OLDPIX(700));
        }
        WorkBook book = new WorkBook();
        book.addReport("Sheet1", sheet);
        return book.execute(new HashMap());
    }

    @Test
    public void pagesAreShownAndExported() throws Exception {
        ResultWorkBook result = result();
        PageSetProvider pages = ((ResultReport) result.getReport(0)).generateReportPageSet(null).traverse4Export();
        assertEquals(3, pages.size());
        for (int i = 0; i < 3; i++) {
            ReportPageProvider page = pages.getPage(i);
            Tag root = new Tag("div");
            Repository repo = new RepositoryDeal(null, null, 96);
            HTMLConverter converter = new HTMLConverter(page, new PageCellWriter(repo, 0, page.getReportSettings(), false), repo);
            converter.setParentTag(root);
            converter.convert();
            // Page i shows the text of row i + 1.
            assertTrue(root.toHtml().contains(">row" + (i + 1) + "<"));
        }

        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        new ExcelExporter().export(xls, result);
        check(new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())));
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        new Excel2007Exporter().export(xlsx, result);
        check(new XSSFWorkbook(new ByteArrayInputStream(xlsx.toByteArray())));
    }

    /** A cell's border colours reach xls (nearest palette colour) and xlsx (the colour itself). */
    @Test
    public void borderColoursAreExported() throws Exception {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(0, 0, "boxed");
        // The borders are given top, bottom, left, right, each of width 1, as the assertions below
        // read them back.
        ce.setStyle(com.fr.base.Style.getInstance().deriveBorder(1, java.awt.Color.BLUE, 1, java.awt.Color.RED,
                1, java.awt.Color.GREEN, 1, java.awt.Color.BLACK));
        sheet.addCellElement(ce);
        WorkBook book = new WorkBook();
        book.addReport("Sheet1", sheet);
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        new ExcelExporter().export(xls, book.execute(new HashMap()));
        org.apache.poi.ss.usermodel.CellStyle cs = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()))
                .getSheetAt(0).getRow(0).getCell(0).getCellStyle();
        assertEquals(org.apache.poi.hssf.util.HSSFColor.BLUE.index, cs.getTopBorderColor());
        assertEquals(org.apache.poi.hssf.util.HSSFColor.RED.index, cs.getBottomBorderColor());
        // java.awt.Color.GREEN is (0, 255, 0), which the xls palette holds as BRIGHT_GREEN; HSSF's
        // GREEN is a darker shade.
        assertEquals(org.apache.poi.hssf.util.HSSFColor.BRIGHT_GREEN.index, cs.getLeftBorderColor());
        assertEquals(org.apache.poi.hssf.util.HSSFColor.BLACK.index, cs.getRightBorderColor());
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        // The book is executed again, so the xlsx export gets its own result.
        new Excel2007Exporter().export(xlsx, book.execute(new HashMap()));
        XSSFCellStyle xs = new XSSFWorkbook(new ByteArrayInputStream(xlsx.toByteArray())).getSheetAt(0).getRow(0).getCell(0).getCellStyle();
        // xlsx keeps the exact colours as ARGB hex, with alpha FF.
        assertEquals("FF0000FF", xs.getTopBorderXSSFColor().getARGBHex());
        assertEquals("FFFF0000", xs.getBottomBorderXSSFColor().getARGBHex());
        assertEquals("FF00FF00", xs.getLeftBorderXSSFColor().getARGBHex());
    }

    @Test
    public void pagesAreExportedAsSheets() throws Exception {
        ResultWorkBook result = result();
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        // Page-to-sheet export makes sheets Page1 to Page3, each holding its page's one row.
        new PageToSheetExcelExporter(null).export(xls, result);
        checkPageSheets(new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())));
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        // Each export here is given a new result().
        new PageToSheetExcel2007Exporter(null).export(xlsx, result());
        checkPageSheets(new XSSFWorkbook(new ByteArrayInputStream(xlsx.toByteArray())));

        // paged export keeps the pages of a report in its one sheet
        ByteArrayOutputStream paged = new ByteArrayOutputStream();
        new PageExcelExporter(null).export(paged, result());
        check(new HSSFWorkbook(new ByteArrayInputStream(paged.toByteArray())));
    }

    @Test
    public void layerReportsGoPageByPageToOneSheet() throws Exception {
        ResultWorkBook result = result();
        final ResultReport plain = (ResultReport) result.getReport(0);
        final LayerReport layer = new LayerReport();
        // The plain result's cells are added to a layered report, and its rows get the same 700
        // OLDPIX heights.
        for (java.util.Iterator it = ((ElementCase) plain).cellIterator(); it.hasNext();) {
            layer.addCellElement((CellElement) it.next());
        }
        for (int i = 0; i < 3; i++) {
            layer.setRowHeight(i, new OLDPIX(700));
        }
        // The book holds the plain report as "Sheet1" and the layered one as "Big", in that order.
        ResultWorkBook book = new PageRWorkBook() {{
            addReport("Sheet1", plain);
            addReport("Big", layer);
        }};

        // a layered report sends the book to the large-data export: each report one sheet
        ByteArrayOutputStream paged = new ByteArrayOutputStream();
        new PageExcelExporter(null).export(paged, book);
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(paged.toByteArray()));
        // "Big" is one sheet holding all three rows, in order, at rows 0 to 2.
        assertEquals(2, wb.getNumberOfSheets());
        assertEquals("Big", wb.getSheetName(1));
        for (int i = 0; i < 3; i++) {
            assertEquals("row" + (i + 1), wb.getSheetAt(1).getRow(i).getCell(0).getStringCellValue());
        }

        // page-to-sheet export leaves the layered report out
        ByteArrayOutputStream sheets = new ByteArrayOutputStream();
        new PageToSheetExcelExporter(null).export(sheets, book);
        checkPageSheets(new HSSFWorkbook(new ByteArrayInputStream(sheets.toByteArray())));
    }

    /** one sheet per page, named by its number, holding that page's row */
    private static void checkPageSheets(Workbook wb) {
        assertEquals(3, wb.getNumberOfSheets());
        for (int i = 0; i < 3; i++) {
            assertEquals("Page" + (i + 1), wb.getSheetName(i));
            // On its own sheet, each page's row is at row 0.
            assertEquals("row" + (i + 1), wb.getSheetAt(i).getRow(0).getCell(0).getStringCellValue());
        }
    }

    private static void check(Workbook wb) {
        assertEquals(1, wb.getNumberOfSheets());
        assertEquals("Sheet1", wb.getSheetName(0));
        for (int i = 0; i < 3; i++) {
            assertEquals("row" + (i + 1), wb.getSheetAt(0).getRow(i).getCell(0).getStringCellValue());
        }
    }

    @Test
    public void xlsAndXlsxAreImported() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Data");
        sheet.createRow(0).createCell(0).setCellValue("name");
        sheet.getRow(0).createCell(1).setCellValue(42);
        // a cell with a border at its bottom only
        org.apache.poi.hssf.usermodel.HSSFCellStyle bottom = wb.createCellStyle();
        // A thin border is read back as style 1; the sides with no border are 0.
        bottom.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
        sheet.getRow(0).getCell(1).setCellStyle(bottom);
        // The region covers rows 1 to 2 and columns 0 to 1, so A2 becomes a 2 × 2 cell holding the
        // value.
        sheet.addMergedRegion(new CellRangeAddress(1, 2, 0, 1));
        sheet.createRow(1).createCell(0).setCellValue("merged");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);

        WorkBook book = new ExcelReportImporter().generateWorkBookByStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, book.getReportCount());
        ElementCase ec = (ElementCase) book.getReport(0);
        // getCellElement takes the column first, then the row, so (1, 0) is B1.
        assertEquals("name", ec.getCellElement(0, 0).getValue());
        assertEquals(42, ((Number) ec.getCellElement(1, 0).getValue()).intValue());
        assertEquals(1, ec.getCellElement(1, 0).getStyle().getBorderBottom());
        assertEquals(0, ec.getCellElement(1, 0).getStyle().getBorderLeft());
        CellElement merged = ec.getCellElement(0, 1);
        assertEquals("merged", merged.getValue());
        assertEquals(2, merged.getColumnSpan());
        assertEquals(2, merged.getRowSpan());
        // a merged cell answers only at its first place
        assertNull(((com.fr.report.ECReport) book.getReport(0)).getCellValue(1, 2));

        // the same through xlsx, with a bold font and a decimal number
        XSSFWorkbook x = new XSSFWorkbook();
        XSSFSheet xs = x.createSheet("Data");
        XSSFFont bold = x.createFont();
        bold.setBold(true);
        XSSFCellStyle boldStyle = x.createCellStyle();
        boldStyle.setFont(bold);
        xs.createRow(0).createCell(0).setCellValue("name");
        xs.getRow(0).getCell(0).setCellStyle(boldStyle);
        xs.getRow(0).createCell(1).setCellValue(2.5);
        xs.addMergedRegion(new CellRangeAddress(1, 2, 0, 1));
        xs.createRow(1).createCell(0).setCellValue("merged");
        // An empty cell is written inside the region, at B2.
        xs.getRow(1).createCell(1);
        out = new ByteArrayOutputStream();
        x.write(out);

        book = new Excel2007ReportImporter().generateWorkBookByStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, book.getReportCount());
        ec = (ElementCase) book.getReport(0);
        assertEquals("name", ec.getCellElement(0, 0).getValue());
        assertTrue(ec.getCellElement(0, 0).getStyle().getFRFont().isBold());
        // B1 has no style of its own, so its font is not bold.
        assertFalse(ec.getCellElement(1, 0).getStyle().getFRFont().isBold());
        // A delta of 0 holds because 2.5 is exact in binary.
        assertEquals(2.5, ((Number) ec.getCellElement(1, 0).getValue()).doubleValue(), 0);
        merged = ec.getCellElement(0, 1);
        assertEquals("merged", merged.getValue());
        assertEquals(2, merged.getColumnSpan());
        assertEquals(2, merged.getRowSpan());
        // the covered cell of the region is not added again
        assertNull(((com.fr.report.ECReport) book.getReport(0)).getCellValue(1, 1));
    }
}
