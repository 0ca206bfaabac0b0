package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.form.ui.NameWidget;
import com.fr.general.FRFont;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * Round trips of WorkBook through export and readStream, reading through the folder environment,
 * encryption by key, and formulas that reach across sheets by name.
 */
public class WorkBookTest {
    private File home;

    @Before
    public void setUp() throws Exception {
        // A fresh home for each test, with the reportlets and resources folders the environment
        // reads from; templateIsWrittenAndReadBack stores its template under reportlets.
        home = Files.createTempDirectory("tplhome").toFile();
        new File(home, "reportlets").mkdirs();
        new File(home, "resources").mkdirs();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
    }

    @After
    public void tearDown() {
        // The key is static state that encryptedTemplateNeedsItsKey changes; it is reset here so
        // later tests don't write or read with that key.
        XMLEncryptUtils.setKEY("");
    }

    /**
     * Builds two sheets, "first" and "second", one parameter and one embedded table. The tests
     * read cells by (column, row), so keep these coordinates in step with them.
     */
    private static WorkBook makeBook() {
        WorkBook book = new WorkBook();
        WorkSheet first = new WorkSheet();
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, "Name");
        // a1Style() rebuilds this same style; change both together.
        a1.setStyle(Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 14)));
        first.addCellElement(a1);
        first.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=SUM(1, 2)")));
        DefaultTemplateCellElement a2 = new DefaultTemplateCellElement(0, 1, "edit me");
        a2.setWidget(new NameWidget("nameEditor"));
        first.addCellElement(a2);
        book.addReport("first", first);
        WorkSheet second = new WorkSheet();
        // C4 (column 2, row 3), spanning two columns and one row. The button's fix cell names the
        // same C4.
        DefaultTemplateCellElement b1 = new DefaultTemplateCellElement(2, 3, 2, 1, new Integer(42));
        AppendRowButton append = new AppendRowButton();
        append.setFixCell(ColumnRow.valueOf("C4"));
        b1.setWidget(append);
        second.addCellElement(b1);
        book.addReport("second", second);
        book.setParameters(new Parameter[]{new Parameter("area", "north")});
        com.fr.data.impl.EmbeddedTableData fruit = new com.fr.data.impl.EmbeddedTableData();
        fruit.addColumn("NAME", String.class);
        fruit.addColumn("QTY", Integer.class);
        // Row order matters: the tests read "pears" and 5 from row 1, and a SUM over QTY gives 3 +
        // 5 = 8.
        fruit.addRow(java.util.Arrays.asList(new Object[]{"apples", new Integer(3)}));
        fruit.addRow(java.util.Arrays.asList(new Object[]{"pears", new Integer(5)}));
        book.putTableData("fruit", fruit);
        return book;
    }

    private static byte[] export(WorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fails the test at once if export reports failure, rather than returning a partial array.
        assertTrue(book.export(out));
        return out.toByteArray();
    }

    /** A template written to reportlets/ and read back by TemplateWorkBookIO equals the one written. */
    @Test
    public void templateIsWrittenAndReadBack() throws Exception {
        WorkBook book = makeBook();
        // The read below passes only "two.cpt", which is found under the reportlets folder of the
        // home set in setUp.
        FileOutputStream out = new FileOutputStream(new File(home, "reportlets/two.cpt"));
        out.write(export(book));
        // Closed before reading, so the file holds every written byte.
        out.close();

        TemplateWorkBook read = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "two.cpt");
        // Whole-book equality comes first; the checks after it pin single parts, so a failure
        // points at what was lost.
        assertEquals(book, read);
        assertEquals(2, read.getReportCount());
        assertEquals("second", read.getReportName(1));
        assertEquals(1, read.indexOfSheet("second"));
        assertEquals("north", read.getParameters()[0].getValue());
        TemplateCellElement formula = ((WorkSheet) read.getTemplateReport(0)).getTemplateCellElement(1, 0);
        assertEquals(new Formula("=SUM(1, 2)"), formula.getValue());
        TemplateCellElement named = ((WorkSheet) read.getTemplateReport(0)).getTemplateCellElement(0, 0);
        // a1Style() builds a separate instance, so the style is compared by value.
        assertEquals(a1Style(), named.getStyle());
        AppendRowButton button = (AppendRowButton) ((DefaultTemplateCellElement)
                ((WorkSheet) read.getTemplateReport(1)).getTemplateCellElement(2, 3)).getWidget();
        assertEquals(ColumnRow.valueOf("C4"), button.getFixCell());
        // an embedded table data keeps its columns and rows
        com.fr.general.data.DataModel fruit = read.getTableData("fruit").createDataModel(null);
        assertEquals("QTY", fruit.getColumnName(1));
        assertEquals(2, fruit.getRowCount());
        assertEquals("pears", fruit.getValueAt(1, 0));
        assertEquals(new Integer(5), fruit.getValueAt(1, 1));

        // a changed cell makes the books differ
        ((WorkSheet) read.getTemplateReport(0)).addCellElement(new DefaultTemplateCellElement(0, 0, "Other"));
        assertFalse(book.equals(read));
    }

    /**
     * Mirrors the A1 style in makeBook.
     */
    private static Style a1Style() {
        return Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 14));
    }

    /** With a key set, the template is written encrypted; it reads back with the key and not without it. */
    @Test
    public void encryptedTemplateNeedsItsKey() throws Exception {
        WorkBook book = makeBook();
        // Set before export, so the written bytes are encrypted and the cell text "edit me" must
        // not appear in them.
        XMLEncryptUtils.setKEY("secret-key");
        byte[] bytes = export(book);
        String text = new String(bytes, "UTF-8");
        assertTrue(text.startsWith(XMLEncryptUtils.XML_TAG));
        assertFalse(text.contains("edit me"));

        WorkBook withKey = new WorkBook();
        withKey.readStream(new ByteArrayInputStream(bytes));
        // Read while the same key is still set.
        assertEquals(book, withKey);

        // A wrong key may throw or may read nothing; either way, no report may come out.
        XMLEncryptUtils.setKEY("other-key");
        WorkBook wrongKey = new WorkBook();
        try {
            wrongKey.readStream(new ByteArrayInputStream(bytes));
        } catch (Exception refused) {
            // refused outright is as good as reading nothing
        }
        assertEquals(0, wrongKey.getReportCount());

        // With the key cleared, the encrypted bytes must not read either.
        XMLEncryptUtils.setKEY("");
        WorkBook noKey = new WorkBook();
        try {
            noKey.readStream(new ByteArrayInputStream(bytes));
        } catch (Exception refused) {
        }
        assertEquals(0, noKey.getReportCount());
    }

    /** A formula reads cells of an earlier sheet (Sheet1!B2, over its expanded column) and of its own sheet by name. */
    @Test
    public void sheetReferencesReadExecutedSheets() throws Exception {
        // makeBook already holds "first" and "second", so Sheet1 is the third sheet; references
        // resolve by name, not by position.
        WorkBook book = makeBook();
        WorkSheet one = new WorkSheet();
        // A1 lists fruit.QTY downward. fruit has two rows (3 and 5), so A1 fills two rows and
        // every cell below it moves down one row.
        DefaultTemplateCellElement qty = new DefaultTemplateCellElement(0, 0, new com.fr.report.cell.cellattr.core.group.DSColumn("fruit", "QTY"));
        com.fr.report.cell.cellattr.CellExpandAttr down = new com.fr.report.cell.cellattr.CellExpandAttr();
        down.setDirection(com.fr.report.cell.cellattr.CellExpandAttr.TOP_TO_BOTTOM);
        qty.setCellExpandAttr(down);
        one.addCellElement(qty);
        one.addCellElement(new DefaultTemplateCellElement(1, 1, new Integer(21)));
        // C2 doubles B2 on its own sheet through the sheet name: 21 * 2 = 42.
        one.addCellElement(new DefaultTemplateCellElement(2, 1, new Formula("=Sheet1!B2*2")));
        book.addReport("Sheet1", one);
        WorkSheet two = new WorkSheet();
        // Sheet2 sees B2 after Sheet1's expansion: 21 * 2 = 42.
        two.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=Sheet1!B2*2")));
        // Sums every value A1 expanded into: 3 + 5 = 8.
        two.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=SUM(Sheet1!A1)")));
        two.addCellElement(new DefaultTemplateCellElement(2, 0, new Integer(7)));
        // Refers to its own sheet by name: C1 is 7, so D1 is 14.
        two.addCellElement(new DefaultTemplateCellElement(3, 0, new Formula("=Sheet2!C1*2")));
        book.addReport("Sheet2", two);

        com.fr.main.result.ResultWorkBook result = book.execute(new java.util.HashMap());
        com.fr.report.elementcase.ElementCase r1 = (com.fr.report.elementcase.ElementCase) result.getReport(result.indexOfSheet("Sheet1"));
        com.fr.report.elementcase.ElementCase r2 = (com.fr.report.elementcase.ElementCase) result.getReport(result.indexOfSheet("Sheet2"));
        // A1 expanded into two rows, so B2, C2 moved down to row 3
        assertEquals(42, ((Number) r1.getCellElement(2, 2).getValue()).intValue());
        assertEquals(42, ((Number) r2.getCellElement(0, 0).getValue()).intValue());
        assertEquals(8, ((Number) r2.getCellElement(1, 0).getValue()).intValue());
        assertEquals(14, ((Number) r2.getCellElement(3, 0).getValue()).intValue());
    }

    /** Each kind of cell content and sheet setting reads back as it was written. */
    @Test
    public void everyKindOfContentRoundTrips() throws Exception {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        // A fixed instant, so the value compares equal after reading.
        java.util.Date day = new java.util.Date(1700000000000L);
        // One value per row in column 0 (rows 0 to 5). The other cells sit in columns 1 to 6,
        // clear of these.
        Object[] values = {"text", new Integer(7), new Double(2.5), day, new Formula("=A1&\"x\""), Boolean.TRUE};
        for (int i = 0; i < values.length; i++) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, i, values[i]));
        }
        // Alignment, border, format, coloured font and background all differ from the default, so
        // each one has to survive for the equality below.
        Style style = a1Style().deriveHorizontalAlignment(javax.swing.SwingConstants.RIGHT)
                .deriveBorder(1, java.awt.Color.RED, 2, java.awt.Color.BLUE, 1, java.awt.Color.GREEN, 0, java.awt.Color.BLACK)
                .deriveFormat(new java.text.DecimalFormat("#0.00"))
                .deriveFRFont(FRFont.getInstance("Arial", Font.ITALIC, 9).applyForeground(java.awt.Color.RED))
                .deriveBackground(com.fr.base.background.ColorBackground.getInstance(java.awt.Color.YELLOW));
        // B1, spanning three columns and two rows, covers columns 1 to 3; the next cell goes in
        // column 4 to stay clear of it.
        DefaultTemplateCellElement styled = new DefaultTemplateCellElement(1, 0, 3, 2, "styled");
        styled.setStyle(style);
        sheet.addCellElement(styled);
        com.fr.report.cell.cellattr.core.group.DSColumn column = new com.fr.report.cell.cellattr.core.group.DSColumn("fruit", "QTY");
        com.fr.report.cell.cellattr.core.group.FunctionGrouper grouper = new com.fr.report.cell.cellattr.core.group.FunctionGrouper();
        grouper.setDivideMode(com.fr.report.cell.cellattr.core.group.FunctionGrouper.LIST_MODE);
        column.setGrouper(grouper);
        DefaultTemplateCellElement expand = new DefaultTemplateCellElement(4, 0, column);
        com.fr.report.cell.cellattr.CellExpandAttr attr = new com.fr.report.cell.cellattr.CellExpandAttr();
        attr.setDirection(com.fr.report.cell.cellattr.CellExpandAttr.LEFT_TO_RIGHT);
        // Both parent cells are set explicitly instead of the defaults, so the custom parents A1
        // and B2 are written and compared.
        attr.setLeftParentDefault(false);
        attr.setLeftParentColumnRow(ColumnRow.valueOf("A1"));
        attr.setUpParentDefault(false);
        attr.setUpParentColumnRow(ColumnRow.valueOf("B2"));
        attr.setHorizontalExtendable(true);
        expand.setCellExpandAttr(attr);
        com.fr.report.cell.cellattr.CellGUIAttr gui = new com.fr.report.cell.cellattr.CellGUIAttr();
        gui.setShowAsHTML(true);
        gui.setTooltipText("tip");
        expand.setCellGUIAttr(gui);
        sheet.addCellElement(expand);
        sheet.setColumnWidth(2, new com.fr.stable.unit.OLDPIX(120));
        sheet.setRowHeight(3, new com.fr.stable.unit.OLDPIX(40));
        com.fr.report.stable.ReportSettings settings = new com.fr.report.stable.ReportSettings();
        com.fr.page.stable.PaperSetting paper = new com.fr.page.stable.PaperSetting();
        paper.setOrientation(1);
        // Four different margins, so any two read back in swapped order fail equality.
        paper.setMargin(new com.fr.base.Margin(new com.fr.stable.unit.INCH(1), new com.fr.stable.unit.INCH(0.5f), new com.fr.stable.unit.INCH(0.25f), new com.fr.stable.unit.INCH(0.75f)));
        settings.setPaperSetting(paper);
        settings.setHorizontalCenterOnPage(true);
        settings.setFirstPageNumber(3);
        sheet.setReportSettings(settings);
        com.fr.js.NameJavaScriptGroup links = new com.fr.js.NameJavaScriptGroup();
        // The link group is built from XML; the size check confirms it parsed before it is
        // attached.
        com.fr.stable.xml.XMLableReader.createXMLableReader(new java.io.StringReader(
                "<NameJavaScriptGroup><NameJavaScript name=\"go\"><JavaScript class=\"com.fr.js.JavaScriptImpl\">"
                        + "<Content>alert(1)</Content></JavaScript></NameJavaScript></NameJavaScriptGroup>")).readXMLObject(links);
        assertEquals(1, links.size());
        DefaultTemplateCellElement linked = new DefaultTemplateCellElement(5, 0, "link");
        linked.setNameHyperlinkGroup(links);
        com.fr.report.cell.cellattr.CellPageAttr page = new com.fr.report.cell.cellattr.CellPageAttr();
        page.setPageAfterRow(true);
        page.setRepeat(true);
        linked.setCellPageAttr(page);
        com.fr.report.cell.cellattr.CellInsertPolicyAttr policy = new com.fr.report.cell.cellattr.CellInsertPolicyAttr();
        policy.setInsertPolicy(com.fr.report.cell.cellattr.CellInsertPolicyAttr.INSERT_POLICY_COPY);
        policy.setDefaultInsertValue(new Integer(9));
        linked.setCellInsertPolicyAttr(policy);
        sheet.addCellElement(linked);
        DefaultTemplateCellElement underlined = new DefaultTemplateCellElement(6, 0, day);
        // Underline, strikethrough, date format and padding all on one style.
        Style dated = Style.getInstance(FRFont.getInstance("Arial", Font.PLAIN, 10).applyUnderline(1).applyStrikethrough(true))
                .deriveFormat(new java.text.SimpleDateFormat("yyyy-MM-dd")).derivePadding(4, 6);
        underlined.setStyle(dated);
        sheet.addCellElement(underlined);
        com.fr.page.stable.ReportPageAttr pageAttr = new com.fr.page.stable.ReportPageAttr();
        pageAttr.setRepeatHeaderRowFrom(1);
        pageAttr.setRepeatHeaderRowTo(2);
        pageAttr.setFreezeColumnRow(ColumnRow.valueOf("B3"));
        sheet.setReportPageAttr(pageAttr);
        book.addReport("s", sheet);
        book.setParameters(new Parameter[]{new Parameter("p", new Formula("=1+1")), new Parameter("n", new Integer(3))});
        // One named connection, one JDBC connection with user and password, and one with no
        // connection, where only the query is checked.
        book.putTableData("conn", new com.fr.data.impl.DBTableData(new com.fr.data.impl.NameDatabaseConnection("FRDemo"), "SELECT 1"));
        book.putTableData("jdbc", new com.fr.data.impl.DBTableData(new com.fr.data.impl.JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:x", "sa", "pw"), "SELECT 2"));
        book.putTableData("db", new com.fr.data.impl.DBTableData(null, "SELECT * FROM T WHERE A = 1"));

        WorkBook read = new WorkBook();
        // Read straight from the exported bytes, not through the environment.
        read.readStream(new ByteArrayInputStream(export(book)));
        WorkSheet back = (WorkSheet) read.getTemplateReport(0);
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], back.getTemplateCellElement(0, i).getValue());
        }
        TemplateCellElement styledBack = back.getTemplateCellElement(1, 0);
        assertEquals(style, styledBack.getStyle());
        assertEquals(3, styledBack.getColumnSpan());
        assertEquals(2, styledBack.getRowSpan());
        DefaultTemplateCellElement expandBack = (DefaultTemplateCellElement) back.getTemplateCellElement(4, 0);
        assertEquals(column, expandBack.getValue());
        assertEquals(attr, expandBack.getCellExpandAttr());
        assertEquals(gui, expandBack.getCellGUIAttr());
        assertEquals("tip", expandBack.getCellGUIAttr().getTooltipText());
        assertEquals(sheet.getColumnWidth(2), back.getColumnWidth(2));
        assertEquals(sheet.getRowHeight(3), back.getRowHeight(3));
        assertEquals(settings, back.getReportSettings());
        assertEquals(paper, back.getReportSettings().getPaperSetting());
        assertEquals("SELECT * FROM T WHERE A = 1", ((com.fr.data.impl.DBTableData) read.getTableData("db")).getQuery());
        DefaultTemplateCellElement linkedBack = (DefaultTemplateCellElement) back.getTemplateCellElement(5, 0);
        assertEquals(1, linkedBack.getNameHyperlinkGroup().size());
        assertEquals(links, linkedBack.getNameHyperlinkGroup());
        assertEquals(page, linkedBack.getCellPageAttr());
        assertEquals(policy, linkedBack.getCellInsertPolicyAttr());
        assertEquals(new Integer(9), linkedBack.getCellInsertPolicyAttr().getDefaultInsertValue());
        assertEquals(dated, back.getTemplateCellElement(6, 0).getStyle());
        assertEquals(pageAttr, back.getReportPageAttr());
        assertEquals(ColumnRow.valueOf("B3"), back.getReportPageAttr().getFreezeColumnRow());
        assertEquals(new Formula("=1+1"), read.getParameters()[0].getValue());
        assertEquals(new Integer(3), read.getParameters()[1].getValue());
        assertEquals(book.getTableData("conn"), read.getTableData("conn"));
        assertEquals("FRDemo", ((com.fr.data.impl.NameDatabaseConnection) ((com.fr.data.impl.DBTableData) read.getTableData("conn")).getDatabase()).getName());
        com.fr.data.impl.JDBCDatabaseConnection jdbc = (com.fr.data.impl.JDBCDatabaseConnection) ((com.fr.data.impl.DBTableData) read.getTableData("jdbc")).getDatabase();
        assertEquals("jdbc:hsqldb:mem:x", jdbc.getURL());
        assertEquals("pw", jdbc.getPassword());
        assertEquals(book, read);
        // Exporting the read copy must give the same text as exporting the original. This also
        // catches anything equals leaves out.
        assertEquals(new String(export(book), "UTF-8"), new String(export(read), "UTF-8"));

        // a poly sheet keeps its blocks: name, bounds, block attribute and cells
        WorkBook polyBook = new WorkBook();
        com.fr.report.poly.PolyWorkSheet poly = new com.fr.report.poly.PolyWorkSheet();
        com.fr.report.poly.PolyECBlock block = new com.fr.report.poly.PolyECBlock();
        block.setBlockName("b1");
        block.addCellElement(new DefaultTemplateCellElement(1, 1, "in block"));
        // A distinct value for each bound, so a swapped coordinate fails the comparison below.
        block.setBounds(new com.fr.stable.unit.UnitRectangle(com.fr.stable.unit.FU.getInstance(100), com.fr.stable.unit.FU.getInstance(200),
                com.fr.stable.unit.FU.getInstance(3000000), com.fr.stable.unit.FU.getInstance(4000000)));
        com.fr.report.stable.PolyBlockAttr blockAttr = new com.fr.report.stable.PolyBlockAttr();
        blockAttr.setFreezeWidth(true);
        block.setBlockAttr(blockAttr);
        poly.addBlock(block);
        polyBook.addReport("poly", poly);
        WorkBook polyRead = new WorkBook();
        polyRead.readStream(new ByteArrayInputStream(export(polyBook)));
        com.fr.report.poly.PolyECBlock blockBack = (com.fr.report.poly.PolyECBlock)
                ((com.fr.report.poly.PolyWorkSheet) polyRead.getTemplateReport(0)).getBlock(0);
        assertEquals("b1", blockBack.getBlockName());
        assertEquals(block.getBounds(), blockBack.getBounds());
        assertEquals(blockAttr, blockBack.getBlockAttr());
        assertEquals("in block", blockBack.getTemplateCellElement(1, 1).getValue());
        assertEquals(polyBook, polyRead);
        assertEquals(new String(export(polyBook), "UTF-8"), new String(export(polyRead), "UTF-8"));
    }
}
