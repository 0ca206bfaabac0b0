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

public class WorkBookTest {
    private File home;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("tplhome").toFile();
        new File(home, "reportlets").mkdirs();
        new File(home, "resources").mkdirs();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
    }

    @After
    public void tearDown() {
        XMLEncryptUtils.setKEY("");
    }

    private static WorkBook makeBook() {
        WorkBook book = new WorkBook();
        WorkSheet first = new WorkSheet();
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, "Name");
        a1.setStyle(Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 14)));
        first.addCellElement(a1);
        first.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=SUM(1, 2)")));
        DefaultTemplateCellElement a2 = new DefaultTemplateCellElement(0, 1, "edit me");
        a2.setWidget(new NameWidget("nameEditor"));
        first.addCellElement(a2);
        book.addReport("first", first);
        WorkSheet second = new WorkSheet();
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
        fruit.addRow(java.util.Arrays.asList(new Object[]{"apples", new Integer(3)}));
        fruit.addRow(java.util.Arrays.asList(new Object[]{"pears", new Integer(5)}));
        book.putTableData("fruit", fruit);
        return book;
    }

    private static byte[] export(WorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(book.export(out));
        return out.toByteArray();
    }

    /** A template written to reportlets/ and read back by TemplateWorkBookIO equals the one written. */
    @Test
    public void templateIsWrittenAndReadBack() throws Exception {
        WorkBook book = makeBook();
        FileOutputStream out = new FileOutputStream(new File(home, "reportlets/two.cpt"));
        out.write(export(book));
        out.close();

        TemplateWorkBook read = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "two.cpt");
        assertEquals(book, read);
        assertEquals(2, read.getReportCount());
        assertEquals("second", read.getReportName(1));
        assertEquals(1, read.indexOfSheet("second"));
        assertEquals("north", read.getParameters()[0].getValue());
        TemplateCellElement formula = ((WorkSheet) read.getTemplateReport(0)).getTemplateCellElement(1, 0);
        assertEquals(new Formula("=SUM(1, 2)"), formula.getValue());
        TemplateCellElement named = ((WorkSheet) read.getTemplateReport(0)).getTemplateCellElement(0, 0);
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

    private static Style a1Style() {
        return Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 14));
    }

    /** With a key set, the template is written encrypted; it reads back with the key and not without it. */
    @Test
    public void encryptedTemplateNeedsItsKey() throws Exception {
        WorkBook book = makeBook();
        XMLEncryptUtils.setKEY("secret-key");
        byte[] bytes = export(book);
        String text = new String(bytes, "UTF-8");
        assertTrue(text.startsWith(XMLEncryptUtils.XML_TAG));
        assertFalse(text.contains("edit me"));

        WorkBook withKey = new WorkBook();
        withKey.readStream(new ByteArrayInputStream(bytes));
        assertEquals(book, withKey);

        XMLEncryptUtils.setKEY("other-key");
        WorkBook wrongKey = new WorkBook();
        try {
            wrongKey.readStream(new ByteArrayInputStream(bytes));
        } catch (Exception refused) {
            // refused outright is as good as reading nothing
        }
        assertEquals(0, wrongKey.getReportCount());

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
        WorkBook book = makeBook();
        WorkSheet one = new WorkSheet();
        DefaultTemplateCellElement qty = new DefaultTemplateCellElement(0, 0, new com.fr.report.cell.cellattr.core.group.DSColumn("fruit", "QTY"));
        com.fr.report.cell.cellattr.CellExpandAttr down = new com.fr.report.cell.cellattr.CellExpandAttr();
        down.setDirection(com.fr.report.cell.cellattr.CellExpandAttr.TOP_TO_BOTTOM);
        qty.setCellExpandAttr(down);
        one.addCellElement(qty);
        one.addCellElement(new DefaultTemplateCellElement(1, 1, new Integer(21)));
        one.addCellElement(new DefaultTemplateCellElement(2, 1, new Formula("=Sheet1!B2*2")));
        book.addReport("Sheet1", one);
        WorkSheet two = new WorkSheet();
        two.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=Sheet1!B2*2")));
        two.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=SUM(Sheet1!A1)")));
        two.addCellElement(new DefaultTemplateCellElement(2, 0, new Integer(7)));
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
}
