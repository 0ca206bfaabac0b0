package com.fr.main.result;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.poly.ResultPolySheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import org.junit.Test;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * A result book saved as .cpr by the schedule's output and read back keeps its cells.
 */
public class ResultBookReadBackTest {

    /**
     * Runs a template sheet and a poly sheet, lets the schedule output save the result, and reads
     * the .cpr file back.
     */
    @Test
    public void savedResultIsReadBackWithItsCells() throws Exception {
        File home = Files.createTempDirectory("cprhome").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        WorkSheet sheet = new WorkSheet();
        // A1 spans two columns; its span and style must survive saving.
        DefaultTemplateCellElement title = new DefaultTemplateCellElement(0, 0, 2, 1, "Total");
        title.setStyle(Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 14)));
        sheet.addCellElement(title);
        sheet.addCellElement(new DefaultTemplateCellElement(0, 1, new Formula("=SUM(1, 2)")));
        // B2 takes the parameter "name", which is filled with "World" below.
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Formula("=$name")));
        PolyWorkSheet poly = new PolyWorkSheet();
        PolyECBlock block = new PolyECBlock();
        block.setBlockName("cells");
        block.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=2 * 21")));
        // All-zero bounds; the block's cells must still be written.
        block.setBounds(new UnitRectangle(FU.getInstance(0), FU.getInstance(0), FU.getInstance(0), FU.getInstance(0)));
        poly.addBlock(block);
        // The plain sheet is report 0 and the poly sheet is report 1.
        WorkBook book = new WorkBook(sheet);
        book.addReport("poly", poly);
        Map params = new HashMap();
        params.put("name", "World");
        PageWorkBook result = book.execute(params);

        // Both sheets go into a single file.
        File[] files = new ScheduledOutput().exportReportFiles(result, "saved", home);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".cpr"));
        PageRWorkBook read = new PageRWorkBook();
        InputStream in = new FileInputStream(files[0]);
        // Closed in finally, so the file is released even if reading throws.
        try {
            read.readStream(in);
        } finally {
            in.close();
        }

        assertEquals(2, read.getReportCount());
        ResultECReport written = (ResultECReport) result.getResultReport(0);
        ResultECReport back = (ResultECReport) read.getResultReport(0);
        int count = 0;
        // Every cell of the executed sheet must exist at the same column and row after reading.
        // Values are compared as text, so a number read back as another numeric type still
        // matches.
        for (Iterator it = written.cellIterator(); it.hasNext(); count++) {
            CellElement ce = (CellElement) it.next();
            CellElement again = back.getCellElement(ce.getColumn(), ce.getRow());
            assertNotNull(ce.toString(), again);
            assertEquals(String.valueOf(ce.getValue()), String.valueOf(again.getValue()));
            assertEquals(ce.getColumnSpan(), again.getColumnSpan());
            assertEquals(ce.getStyle(), again.getStyle());
        }
        // The three cells are A1, A2 and B2.
        assertEquals(3, count);
        assertEquals("World", back.getCellElement(1, 1).getValue());
        assertEquals(2, back.getCellElement(0, 0).getColumnSpan());
        // SUM(1, 2) evaluated to 3.
        assertEquals(3, ((Number) back.getCellElement(0, 1).getValue()).intValue());
        // the poly sheet's element-case block keeps its cells too
        ResultECBlock cells = (ResultECBlock) ((ResultPolySheet) read.getResultReport(1)).getBlock(0);
        // The block's formula 2 * 21.
        assertEquals(42, ((Number) cells.getCellElement(0, 0).getValue()).intValue());
    }
}
