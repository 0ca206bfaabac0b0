package com.fr.web.core.action;

import com.fr.base.Formula;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.report.Report;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.CodeUtils;
import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * save_e_report (op=fr_edit): the cells edited on the edit page of a reportlet opened
 * with op=edit are put into the session's analysis book, recalculated and saved as a result.
 */
public class EditSaveTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        // Cells are built as column, row, value: A1 "nut", B1 3 and C1 =B1*2, which makes C1 6
        // until B1 is edited.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "nut"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, Integer.valueOf(3)));
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, new Formula("=B1*2")));
        new WorkBook(sheet).export(new FileOutputStream(new File(server.home, "reportlets/stock.cpt")));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * The XML is cjk-encoded first, then URL-encoded for the form body. Both steps are needed, in
     * this order.
     */
    private static String save(String sessionID, String xml, String type) throws Exception {
        return server.post("/ReportServer?op=fr_edit&cmd=save_e_report&sessionID=" + sessionID + "&savetype=" + type,
                "application/x-www-form-urlencoded", ("editReportXML=" + URLEncoder.encode(CodeUtils.cjkEncode(xml), "UTF-8")).getBytes("UTF-8"));
    }

    private static String open(String op) throws Exception {
        String page = server.get("/ReportServer", "reportlet=stock.cpt", "op=" + op);
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static PageRWorkBook saved() throws Exception {
        PageRWorkBook book = new PageRWorkBook();
        // The result is saved under results/, named by the template's title, so stock.cpt becomes
        // stock.frr.
        book.readStream(new FileInputStream(new File(server.home, "results/stock.frr")));
        return book;
    }

    private static int value(Report sheet, int column) {
        // The cell must hold a number, or the cast fails.
        return ((Number) ((ElementCase) sheet).getCellElement(column, 0).getValue()).intValue();
    }

    @Test
    public void savingAnEditedReportKeepsTheEditedAndRecalculatedCells() throws Exception {
        // The template bytes are kept so the test can show that saving a result leaves them
        // unchanged.
        byte[] template = Files.readAllBytes(new File(server.home, "reportlets/stock.cpt").toPath());
        // the edit panel posts the edited cells (cjk-encoded) as a book whose sheets are named by report index
        String xml = "<WorkBook><Report class=\"com.fr.report.page.PageRWorkSheet\" name=\"0\"><CellElementList>"
                + "<C c=\"1\" r=\"0\"><O t=\"I\"><![CDATA[10]]></O></C></CellElementList></Report></WorkBook>";
        String id = open("edit");
        // Saving with type 0 from the edit session stores B1=10. The recalculated C1 becomes 10*2
        // = 20.
        assertEquals("200 success", save(id, xml, "0"));
        // the session's sheet holds the edit; the common result (values) is saved under the title
        assertEquals(10, value(((ReportSessionIDInfor) ReportSessionRegistry.getSession(id)).getReport2Show(0), 1));
        PageRWorkBook book = saved();
        assertEquals(10, value(book.getReport(0), 1));
        assertEquals(20, value(book.getReport(0), 2));
        // saving all of a view session's result keeps its sheets' class; the template is left alone
        assertEquals("200 success", save(server.sessionBehindLicence("reportlet=stock.cpt", "op=view"), xml.replace("10", "4"), "1"));
        // The view session saved with type 1 and B1=4, so C1 is recalculated to 8. Its sheet stays
        // an analysis sheet.
        book = saved();
        assertTrue(book.getReport(0) instanceof AnalysisRWorkSheet);
        assertEquals(8, value(book.getReport(0), 2));
        // Comparing the bytes shows the template was not rewritten by either save.
        assertTrue(Arrays.equals(template, Files.readAllBytes(new File(server.home, "reportlets/stock.cpt").toPath())));

        // a session that timed out is refused
        assertFalse(save("12345", xml, "0").endsWith("success"));
    }
}
