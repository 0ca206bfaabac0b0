package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * The view, write, edit, dialog and print commands of a report page, sent through the servlet to
 * sessions over a small template.
 */
public class ReportViewCommandsTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // The server reads its templates from this folder environment, so the files written under
        // its "reportlets" directory below are the ones the requests open.
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$name")));
        book.addReport("s1", sheet);
        book.export(new FileOutputStream(new File(reportlets, "v.cpt")));
        // two sheets: 120 rows (three A4 pages), then one row
        book = new WorkBook();
        WorkSheet rows = new WorkSheet();
        for (int i = 0; i < 120; i++) {
            rows.addCellElement(new DefaultTemplateCellElement(0, i, "r" + i));
        }
        book.addReport("rows", rows);
        WorkSheet second = new WorkSheet();
        second.addCellElement(new DefaultTemplateCellElement(0, 0, "Second"));
        book.addReport("second", second);
        book.export(new FileOutputStream(new File(reportlets, "m.cpt")));
        // ten rows, with a page break after the fourth
        WorkSheet broken = new WorkSheet();
        for (int i = 0; i < 10; i++) {
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, i, "r" + i);
            CellPageAttr pageAttr = new CellPageAttr();
            pageAttr.setPageAfterRow(i == 3);
            cell.setCellPageAttr(pageAttr);
            broken.addCellElement(cell);
        }
        new WorkBook(broken).export(new FileOutputStream(new File(reportlets, "b.cpt")));
        // sixty rows, with a cell over rows 51 to 59 that no page may split
        WorkSheet keep = new WorkSheet();
        for (int i = 0; i < 60; i++) {
            keep.addCellElement(new DefaultTemplateCellElement(0, i, "r" + i));
        }
        // The cell sits at column 1, row index 50, and spans 1 column and 9 rows. That covers row
        // indexes 50 to 58.
        DefaultTemplateCellElement kept = new DefaultTemplateCellElement(1, 50, 1, 9, "kept");
        CellPageAttr unbreakable = new CellPageAttr();
        // A page normally ends after r55. Since this cell may not be split, the first page
        // stretches to r58 and only r59 is left for the second page.
        unbreakable.setCanBreakOnPaginate(false);
        kept.setCellPageAttr(unbreakable);
        keep.addCellElement(kept);
        new WorkBook(keep).export(new FileOutputStream(new File(reportlets, "k.cpt")));
        // formulas over an empty cell (C5) and over a cell of a data set that is not there (C1)
        WorkSheet empty = new WorkSheet();
        empty.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=SUM(C5)+1")));
        empty.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=\"x\" & C5 & C1 & \"y\"")));
        // The data set "none" is never defined, so C1 gets no value from it.
        empty.addCellElement(new DefaultTemplateCellElement(2, 0, new DSColumn("none", "X")));
        new WorkBook(empty).export(new FileOutputStream(new File(reportlets, "e.cpt")));
        server.get("/ReportServer", "op=fr_status");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Opens a report page and returns the first sessionID found in it. The page text is the
     * assertion message when there is none.
     */
    private static String open(String... params) throws Exception {
        String page = server.get("/ReportServer", params);
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static String get(String... params) throws Exception {
        return server.get("/ReportServer", params);
    }

    @Test
    public void pageContentAndSheetChecks() throws Exception {
        String v = open("reportlet=v.cpt", "name=World");
        String page = get("op=page_content", "sessionID=" + v, "pn=1");
        // Every answer from server.get starts with the status code and a space, hence the "200 "
        // checks here and the substring(4) calls elsewhere.
        assertTrue(page, page.startsWith("200 ") && page.contains("Hello") && page.contains("World"));
        assertEquals("200 true", get("op=fr_applet", "cmd=is_singleSheet", "sessionID=" + v));
        // no web attributes anywhere: the sheet tabs are not at the top
        String w = server.sessionBehindLicence("reportlet=v.cpt", "op=write");
        assertEquals("200 false", get("op=fr_content", "cmd=sheet_position", "sessionID=" + w));
        // a template whose write panel puts the sheet tabs at the top
        java.nio.file.Files.write(new File(server.home, "reportlets/top.cpt").toPath(), ("<WorkBook><ReportWebAttr><WebWrite sheetAtTop=\"true\"/>"
                + "</ReportWebAttr><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"/></WorkBook>").getBytes("UTF-8"));
        assertEquals("200 true", get("op=fr_content", "cmd=sheet_position", "sessionID=" + server.sessionBehindLicence("reportlet=top.cpt", "op=write")));
    }

    @Test
    public void emptyCellsCountAsEmpty() throws Exception {
        String e = open("reportlet=e.cpt");
        String page = get("op=page_content", "sessionID=" + e, "pn=1");
        // SUM over the empty C5 gives 0, so A1 shows 1. Both C5 and C1 join as nothing, so B1
        // shows "xy".
        assertTrue(page, page.startsWith("200 ") && page.contains(">1<") && page.contains(">xy<"));
    }

    /** The first and last of the cells r0..r119 and "Second" on a page, with their count. */
    private static String rows(String page) {
        // Cells may be written inside CDATA sections. Turning those wrappers into ">" and "<" lets
        // the same pattern match them.
        Matcher m = Pattern.compile(">(r\\d+|Second)<").matcher(page.replace("<![CDATA[", ">").replace("]]>", "<"));
        String first = null, last = null;
        int n = 0;
        while (m.find()) {
            first = first == null ? m.group(1) : first;
            last = m.group(1);
            n++;
        }
        // With no match, first and last stay null and the result is "null..null (0)".
        return first + ".." + last + " (" + n + ")";
    }

    @Test
    public void cellPageBreakCutsTheView() throws Exception {
        String b = open("reportlet=b.cpt");
        assertEquals("200 {\"count\":2}", get("op=fr_page", "cmd=page_count", "sessionID=" + b));
        assertEquals("r0..r3 (4)", rows(get("op=page_content", "sessionID=" + b, "pn=1")));
        assertEquals("r4..r9 (6)", rows(get("op=page_content", "sessionID=" + b, "pn=2")));
    }

    @Test
    public void unbreakableCellStaysWholeOnOnePage() throws Exception {
        String k = open("reportlet=k.cpt");
        String first = get("op=page_content", "sessionID=" + k, "pn=1");
        assertEquals("r0..r58 (59)", rows(first));
        assertTrue(first, first.contains("kept"));
        assertEquals("r59..r59 (1)", rows(get("op=page_content", "sessionID=" + k, "pn=2")));
    }

    @Test
    public void phonePagePlacesTheSessionAndItsScript() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/ReportServer?reportlet=v.cpt&name=World").openConnection();
        // This user agent makes the server answer with the phone page, which carries the viewport
        // meta tag and the FR.createPane call for the session.
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone) Mobile");
        // readAllBytes on an InputStream needs Java 9 or later.
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find() && page.contains("name=\"viewport\"") && page.contains("FR.createPane(\"" + m.group(1) + "\""));
        assertTrue(get("op=page_content", "sessionID=" + m.group(1), "pn=1").contains("World"));
    }

    @Test
    public void pagesOfATwoSheetReport() throws Exception {
        String v = open("reportlet=m.cpt");
        // the pages run through the first sheet's rows, then the second sheet; past the end, the last page
        assertEquals("r0..r55 (56)", rows(get("op=page_content", "sessionID=" + v, "pn=1")));
        assertEquals("r56..r111 (56)", rows(get("op=page_content", "sessionID=" + v, "pn=2")));
        assertEquals("r112..r119 (8)", rows(get("op=page_content", "sessionID=" + v, "pn=3")));
        assertEquals("Second..Second (1)", rows(get("op=page_content", "sessionID=" + v, "pn=4")));
        // Page 9 lies past the four pages, and the last page is served in its place.
        assertEquals("Second..Second (1)", rows(get("op=page_content", "sessionID=" + v, "pn=9")));
        assertEquals("200 false", get("op=fr_applet", "cmd=is_singleSheet", "sessionID=" + v));
        // the print pages are the same, in the same order
        assertEquals("r56..r111 (56)", rows(get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + v, "pageIndex=1")));
        assertEquals("Second..Second (1)", rows(get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + v, "pageIndex=3")));
    }

    @Test
    public void writeReportContentVerifyAndSave() throws Exception {
        String w = server.sessionBehindLicence("reportlet=v.cpt", "op=write", "name=World");
        String content = get("op=fr_content", "cmd=read_w_content", "sessionID=" + w, "reportIndex=0");
        assertTrue(content, content.contains("fr-write-sheetcontent-container") && content.contains("Hello"));
        String verify = get("op=fr_content", "cmd=write_verify", "sessionID=" + w, "reportIndex=0");
        assertTrue(verify, verify.contains("Not_Set_Verify_Attribute"));
        assertEquals("200 success", get("op=fr_content", "cmd=save_w_content", "sessionID=" + w));
        assertEquals("200 {'status':'success'}", get("op=fr_p_e", "cmd=no_control_save").trim());
    }

    @Test
    public void editContentIsServed() throws Exception {
        String v = open("reportlet=v.cpt", "name=World");
        String content = get("op=fr_edit", "cmd=read_e_content", "sessionID=" + v);
        assertTrue(content, content.contains("fr-edit-sheetcontent-container") && content.contains("Hello"));
    }

    @Test
    public void dialogsAndPrint() throws Exception {
        String v = open("reportlet=v.cpt", "name=World");
        String export = get("op=fr_dialog", "cmd=export_dialog", "sessionID=" + v);
        assertTrue(export, export.contains("\"sheets\":[\"s1\"]") && export.contains("\"pageCount\":1"));
        assertTrue(get("op=fr_dialog", "cmd=print_dialog", "sessionID=" + v).contains("\"serverPrinters\":[]"));
        assertTrue(get("op=fr_dialog", "cmd=confirm_dialog", "sessionID=" + v).contains("fr-confirm-dialog"));
        assertTrue(get("op=fr_applet", "cmd=print", "sessionID=" + v).startsWith("200 <?xml"));
        String index = get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + v, "pageIndex=0");
        assertTrue(index, index.startsWith("200 ") && index.contains("Hello"));
        // Unlike page_content, a print page past the end answers 500 rather than the last page.
        assertTrue(get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + v, "pageIndex=5").startsWith("500 "));
        assertTrue(get("op=fr_applet", "cmd=pw_init_page", "sessionID=" + v).startsWith("200 <html>"));
        // This command is sent without a sessionID.
        assertEquals("200 true", get("op=fr_applet", "cmd=applet_print_setting"));
        // the applet says its printing is over; the PDF print status then answers it
        assertEquals("200 true", get("op=fr_applet", "cmd=printover", "sessionID=" + v, "printvalue=true"));
        assertEquals("200 true", get("op=fr_pdfprint", "cmd=pt_status", "sessionID=" + v));
    }

    @Test
    public void pageSetupChangeIsKept() throws Exception {
        String v = open("reportlet=v.cpt", "name=World");
        String setup = get("op=fr_dialog", "cmd=page_setup_dialog", "sessionID=" + v);
        assertTrue(setup, setup.contains("\"PORTRAIT\":\"true\""));
        // substring(4) drops the "200 " prefix, so that the dialog's own answer can be sent back
        // with only the orientation changed.
        String landscape = setup.substring(4).replace("\"PORTRAIT\":\"true\"", "\"PORTRAIT\":\"false\"");
        String changed = get("op=fr_applet", "cmd=change_page_setup", "sessionID=" + v, "reportIndex=0",
                "__parameters__=" + landscape);
        assertTrue(changed, changed.startsWith("200"));
        setup = get("op=fr_dialog", "cmd=page_setup_dialog", "sessionID=" + v);
        assertTrue(setup, setup.contains("\"PORTRAIT\":\"false\""));
        // the change is the session's own: another session keeps the template's portrait page
        String other = open("reportlet=v.cpt", "name=World");
        assertTrue(get("op=fr_dialog", "cmd=page_setup_dialog", "sessionID=" + other).contains("\"PORTRAIT\":\"true\""));

        // the dialog's own answer, with a paper 4 inches high, is taken back: the 120 rows take 7 pages more
        String m = open("reportlet=m.cpt");
        assertEquals("r56..r111 (56)", rows(get("op=page_content", "sessionID=" + m, "pn=2")));
        // Every numeric USER_HEIGHT in the dialog's answer is set to 4. A change of page setup
        // answers "200 " with an empty body.
        String small = get("op=fr_dialog", "cmd=page_setup_dialog", "sessionID=" + m).substring(4)
                .replaceAll("\"USER_HEIGHT\":[0-9.]+", "\"USER_HEIGHT\":4");
        assertEquals("200 ", get("op=fr_applet", "cmd=change_page_setup", "sessionID=" + m, "reportIndex=0", "__parameters__=" + small));
        // On the 4-inch paper a page holds 17 rows. The 120 rows then take 8 pages (7 of 17 rows,
        // then r119 alone), and "Second" is the ninth, at pageIndex 8.
        assertEquals("r0..r16 (17)", rows(get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + m, "pageIndex=0")));
        assertEquals("r17..r33 (17)", rows(get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + m, "pageIndex=1")));
        assertEquals("Second..Second (1)", rows(get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + m, "pageIndex=8")));
        // the pages shown before are cut again
        assertEquals("r17..r33 (17)", rows(get("op=page_content", "sessionID=" + m, "pn=2")));
        assertEquals("200 {\"count\":9}", get("op=fr_page", "cmd=page_count", "sessionID=" + m));
        // the applet prints the 9 pages on that paper (4 inches: 4 * 3657600)
        String print = get("op=fr_applet", "cmd=print", "sessionID=" + m);
        // split drops trailing empty strings, so this count holds only while more text follows the
        // last tag.
        assertEquals(9, print.split("<SinglePagePrintable>").length - 1);
        assertTrue(print, print.contains("height=\"14630400\""));
    }

    @Test
    public void mobileReportShow() throws Exception {
        String v = open("reportlet=v.cpt", "name=World");
        assertTrue(get("op=mobile_reportshow", "sessionID=" + v).startsWith("200 <html>"));
    }
}
