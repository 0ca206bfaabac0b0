package com.fr.report.poly;

import com.fr.base.Formula;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.report.ResultECReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Executing templates: a sheet expands from an HSQLDB data set, a poly sheet runs its blocks.
 */
public class PolyWorkSheetTest {
    /**
     * A database name of its own, so these tables don't meet those of other test classes.
     */
    private static final String URL = "jdbc:hsqldb:mem:engine3";

    /**
     * Run once for the class, since creating the same tables twice on the in-memory database would
     * fail.
     */
    @BeforeClass
    public static void data() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement s = c.createStatement();
        s.execute("CREATE TABLE SALES(REGION VARCHAR(10), AMOUNT INT)");
        s.execute("INSERT INTO SALES VALUES('East', 10), ('West', 5), ('East', 20)");
        s.execute("CREATE TABLE YEARLY(REGION VARCHAR(10), YR INT, AMOUNT INT)");
        // Under ORDER BY REGION, YR, AMOUNT the years run 2020, 2021, 2020, 2020, 2021. The 2020
        // rows of East and West are not neighbours.
        s.execute("INSERT INTO YEARLY VALUES('East', 2020, 10), ('East', 2021, 20), ('West', 2020, 7), ('West', 2021, 1), ('West', 2020, 3)");
        c.close();
    }

    /**
     * Always places the cell in row 0. Callers wanting another row borrow only its expand
     * attribute.
     */
    private static DefaultTemplateCellElement column(int col, String name, byte dir) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(col, 0, new DSColumn("ds", name));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(dir);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    /**
     * A1 groups the regions down, B1 lists the amounts of each, C1 (left parent A1) sums them per
     * region, D1 (left parent B1) doubles each amount.
     */
    private static void fill(com.fr.report.elementcase.TemplateElementCase ec) {
        // ORDER BY REGION, AMOUNT expands these as East 10, East 20, West 5.
        ec.addCellElement(column(0, "REGION", CellExpandAttr.TOP_TO_BOTTOM));
        ec.addCellElement(column(1, "AMOUNT", CellExpandAttr.TOP_TO_BOTTOM));
        // With bonus 1 the East sum is 10 + 20 + 1 = 31 and the West sum is 5 + 1 = 6.
        DefaultTemplateCellElement sum = new DefaultTemplateCellElement(2, 0, new Formula("=SUM(B1) + $bonus"));
        CellExpandAttr attr = new CellExpandAttr();
        // The default left parent is switched off so the given A1 is used. The sum then has one
        // value per region, not per amount.
        attr.setLeftParentDefault(false);
        attr.setLeftParentColumnRow(ColumnRow.valueOf(0, 0));
        sum.setCellExpandAttr(attr);
        ec.addCellElement(sum);
        // With left parent B1 this doubles each amount: East 20 gives 40, West 5 gives 10.
        DefaultTemplateCellElement twice = new DefaultTemplateCellElement(3, 0, new Formula("=B1 * 2"));
        attr = new CellExpandAttr();
        attr.setLeftParentDefault(false);
        attr.setLeftParentColumnRow(ColumnRow.valueOf(1, 0));
        twice.setCellExpandAttr(attr);
        ec.addCellElement(twice);
    }

    private static void putData(WorkBook book) {
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION, AMOUNT"));
    }

    @Test
    public void sheetExpandsGroupsAndComputesFormulas() {
        WorkSheet sheet = new WorkSheet();
        fill(sheet);
        WorkBook book = new WorkBook(sheet);
        putData(book);
        Map params = new HashMap();
        params.put("bonus", Integer.valueOf(1));
        PageWorkBook result = book.execute(params);
        assertEquals(1, result.getReportCount());
        ResultECReport grid = (ResultECReport) result.getResultReport(0);
        // One result row per amount: East 10, East 20, West 5.
        assertEquals(3, grid.getRowCount());
        assertEquals("East", grid.getCellElement(0, 0).getValue());
        assertEquals(10, ((Number) grid.getCellElement(1, 0).getValue()).intValue());
        assertEquals(20, ((Number) grid.getCellElement(1, 1).getValue()).intValue());
        assertEquals(31, ((Number) grid.getCellElement(2, 0).getValue()).intValue());
        // The East sum sits only in the first row of its group. The second row has no cell at all.
        assertEquals(null, grid.getCellElement(2, 1));
        assertEquals("West", grid.getCellElement(0, 2).getValue());
        assertEquals(6, ((Number) grid.getCellElement(2, 2).getValue()).intValue());
        assertEquals(40, ((Number) grid.getCellElement(3, 1).getValue()).intValue());
        assertEquals(10, ((Number) grid.getCellElement(3, 2).getValue()).intValue());
        // each result row comes from template row 0
        assertEquals(0, grid.getRowMappingArray()[2]);
    }

    /**
     * A cross table: regions down (A2), years across (B1), amounts where they meet (B2), totals of
     * each region (C2), of each year (B3) and of all (C3). A year groups all its records, also those
     * that are not next to each other; only the continuum mode groups neighbours alone.
     */
    @Test
    public void crossTableGroupsEqualValuesAndSumsBothWays() {
        // The result has years in columns 1 and 2 and totals in column 3, and East, West and the
        // totals in rows 1 to 3. East totals 10 + 20 = 30, West 3 + 7 + 1 = 11, 2020 totals 10 + 3
        // + 7 = 20, 2021 totals 20 + 1 = 21, and all 41.
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Region"));
        DefaultTemplateCellElement years = column(1, "YR", CellExpandAttr.LEFT_TO_RIGHT);
        sheet.addCellElement(years);
        DefaultTemplateCellElement regions = new DefaultTemplateCellElement(0, 1, new DSColumn("ds", "REGION"));
        // Built at row 1 with its own data column. Only the top-to-bottom expansion is taken from
        // column().
        regions.setCellExpandAttr(column(0, "REGION", CellExpandAttr.TOP_TO_BOTTOM).getCellExpandAttr());
        sheet.addCellElement(regions);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new DSColumn("ds", "AMOUNT")));
        sheet.addCellElement(new DefaultTemplateCellElement(2, 1, new Formula("=SUM(B2)")));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 2, new Formula("=SUM(B2)")));
        sheet.addCellElement(new DefaultTemplateCellElement(2, 2, new Formula("=SUM(B2)")));
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT REGION, YR, AMOUNT FROM YEARLY ORDER BY REGION, YR, AMOUNT"));
        ResultECReport grid = (ResultECReport) book.execute(new HashMap()).getResultReport(0);
        assertEquals(2020, ((Number) grid.getCellElement(1, 0).getValue()).intValue());
        assertEquals(2021, ((Number) grid.getCellElement(2, 0).getValue()).intValue());
        // Only two distinct years, and C1 is empty in the template, so nothing lands at (3, 0).
        assertEquals(null, grid.getCellElement(3, 0));
        assertEquals("West", grid.getCellElement(0, 2).getValue());
        assertEquals(20, ((Number) grid.getCellElement(2, 1).getValue()).intValue());
        assertEquals(30, ((Number) grid.getCellElement(3, 1).getValue()).intValue());
        assertEquals(1, ((Number) grid.getCellElement(2, 2).getValue()).intValue());
        assertEquals(11, ((Number) grid.getCellElement(3, 2).getValue()).intValue());
        assertEquals(20, ((Number) grid.getCellElement(1, 3).getValue()).intValue());
        assertEquals(21, ((Number) grid.getCellElement(2, 3).getValue()).intValue());
        assertEquals(41, ((Number) grid.getCellElement(3, 3).getValue()).intValue());

        // The template's own DSColumn is changed in place and the same book is executed again. In
        // data order the years change 2020, 2021, 2020, 2021, which gives four columns with 2020
        // again in column 3.
        FunctionGrouper neighbours = new FunctionGrouper();
        neighbours.setDivideMode(FunctionGrouper.CONTINUUM_MODE);
        ((DSColumn) years.getValue()).setGrouper(neighbours);
        grid = (ResultECReport) book.execute(new HashMap()).getResultReport(0);
        assertEquals(2020, ((Number) grid.getCellElement(3, 0).getValue()).intValue());
    }

    /**
     * Rows repeated on each page are given by template row: the head above the expanded amounts
     * and the foot below them repeat on each of the 3 pages (3 one-inch rows fit in the paper).
     */
    @Test
    public void repeatedRowsFollowTheExpansion() {
        // The page module is initialised before pages are generated.
        new com.fr.page.module.PageModule().init();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Head"));
        DefaultTemplateCellElement amounts = new DefaultTemplateCellElement(0, 1, new DSColumn("ds", "AMOUNT"));
        amounts.setCellExpandAttr(column(0, "AMOUNT", CellExpandAttr.TOP_TO_BOTTOM).getCellExpandAttr());
        sheet.addCellElement(amounts);
        sheet.addCellElement(new DefaultTemplateCellElement(0, 2, "Foot"));
        for (int i = 0; i < 3; i++) {
            // The 5-inch paper less 1-inch margins leaves 3 inches, so each page holds one-inch
            // head, one amount and foot. Three amounts make three pages.
            sheet.setRowHeight(i, new com.fr.stable.unit.INCH(1));
        }
        com.fr.page.stable.ReportPageAttr repeat = new com.fr.page.stable.ReportPageAttr();
        // These are template rows. They repeat around whatever the amount row expands into.
        repeat.setRepeatHeaderRowFrom(0);
        repeat.setRepeatHeaderRowTo(0);
        repeat.setRepeatFooterRowFrom(2);
        repeat.setRepeatFooterRowTo(2);
        sheet.setReportPageAttr(repeat);
        com.fr.page.stable.PaperSetting paper = new com.fr.page.stable.PaperSetting();
        paper.setPaperSize(new com.fr.base.PaperSize(new com.fr.stable.unit.INCH(5), new com.fr.stable.unit.INCH(5)));
        paper.setMargin(new com.fr.base.Margin(new com.fr.stable.unit.INCH(1), new com.fr.stable.unit.INCH(1),
                new com.fr.stable.unit.INCH(1), new com.fr.stable.unit.INCH(1)));
        com.fr.report.stable.ReportSettings settings = new com.fr.report.stable.ReportSettings();
        settings.setPaperSetting(paper);
        sheet.setReportSettings(settings);
        WorkBook book = new WorkBook(sheet);
        putData(book);
        com.fr.base.page.PageSetProvider pages = ((com.fr.report.ResultReport) book.execute(new HashMap()).getResultReport(0))
                .generateReportPageSet(null).traverse4Export();
        assertEquals(3, pages.size());
        // Data order under ORDER BY REGION, AMOUNT: East 10, East 20, West 5.
        int[] amountsByPage = {10, 20, 5};
        for (int i = 0; i < 3; i++) {
            com.fr.page.ClippedECPage page = (com.fr.page.ClippedECPage) pages.getPage(i).getPages()[0];
            assertEquals("Head", page.getCellElement(0, 0).getValue());
            assertEquals(amountsByPage[i], ((Number) page.getCellElement(0, 1).getValue()).intValue());
            assertEquals("Foot", page.getCellElement(0, 2).getValue());
        }
    }

    @Test
    public void polySheetExecutesEachBlock() {
        PolyWorkSheet poly = new PolyWorkSheet();
        PolyECBlock ec = new PolyECBlock();
        ec.setBlockName("cells");
        fill(ec);
        // Block bounds are given in FU. The chart block gets a non-zero size.
        ec.setBounds(new UnitRectangle(FU.getInstance(0), FU.getInstance(0), FU.getInstance(0), FU.getInstance(0)));
        poly.addBlock(ec);
        PolyChartBlock chart = new PolyChartBlock(new ChartCollection(new Chart(new Bar2DPlot())));
        chart.setBlockName("chart");
        chart.setBounds(new UnitRectangle(FU.getInstance(0), FU.getInstance(4000000), FU.getInstance(4000000), FU.getInstance(4000000)));
        poly.addBlock(chart);
        WorkBook book = new WorkBook(poly);
        putData(book);
        Map params = new HashMap();
        // With bonus 0 the East sum below is 10 + 20 = 30.
        params.put("bonus", Integer.valueOf(0));
        PagePolySheet result = (PagePolySheet) book.execute(params).getResultReport(0);
        assertNotNull(result);
        assertEquals(2, result.getBlockCount());
        ResultBlock cells = (ResultBlock) result.getBlock(0);
        assertTrue(cells instanceof ResultECBlock);
        assertEquals(30, ((Number) ((ResultECBlock) cells).getCellElement(2, 0).getValue()).intValue());
        assertTrue(result.getBlock(1) instanceof ResultChartBlock);
        // the poly sheet is paged by the page module's poly page generator, its cells on page 1
        new com.fr.page.module.PageModule().init();
        com.fr.base.page.PageSetProvider pages = result.generateReportPageSet(null).traverse4Export();
        // Only asserted to have at least one page, with at least one page in the first.
        assertTrue(pages.size() >= 1);
        assertTrue(pages.getPage(0).getPages().length >= 1);
    }
}
