package com.fr.web.core.action;

import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPage;
import com.fr.web.TestServer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=export through the servlet: a report session's book as PDF and as Excel, the errors of an
 * unknown format and of a timed-out session, and the exports in the export log page.
 */
public class ExportServiceTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // Written before any test runs: cell (0,0) holds the text "Sales" and cell (1,0) the
        // integer 42, which the Excel assertions read back, and the export file names derive from
        // "sales".
        Files.write(new File(server.home, "reportlets/sales.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"s\"><CellElementList><C c=\"0\" r=\"0\"><O>Sales</O></C>"
                + "<C c=\"1\" r=\"0\"><O t=\"I\"><![CDATA[42]]></O></C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** The report session that the reportlet's frame opened. */
    private static String open(String... params) throws Exception {
        String frame = server.get("/ReportServer", params);
        // The frame carries the new session's id in a sessionID attribute; the first match is
        // taken, and a frame without one fails with the page as message.
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(frame);
        assertTrue(frame, m.find());
        return m.group(1);
    }

    /** The bytes of an export that is answered 200, checking its content type and file name. */
    private static byte[] export(String sessionID, String format, String type, String file) throws Exception {
        // The format is concatenated unescaped, so callers can append further parameters such as
        // "excel&extype=sheet".
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/ReportServer?op=export&sessionID="
                + sessionID + "&format=" + format).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(type, c.getContentType());
        assertEquals("attachment; filename=\"" + file + "\"", c.getHeaderField("Content-Disposition"));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pdfAndExcelOfTheSessionsBookAndTheExportLog() throws Exception {
        String id = open("reportlet=sales.cpt", "region=north");
        byte[] pdf = export(id, "pdf", "application/pdf", "sales.pdf");
        // ISO-8859-1 maps each byte to one char, so the first five bytes compare exactly with the
        // "%PDF" magic; a body shorter than five bytes throws instead.
        assertTrue(new String(pdf, 0, 5, "ISO-8859-1").startsWith("%PDF"));
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(export(id, "excel", "application/vnd.ms-excel", "sales.xls"))).getSheetAt(0);
        assertEquals("Sales", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals(42, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
        // the records are written a while later
        String page = "";
        // Polls every 200 ms for up to 10 s until the later export ("excel") shows. Each round
        // opens a fresh log session, so every read sees current records.
        for (long end = System.currentTimeMillis() + 10000; !page.contains("excel") && System.currentTimeMillis() < end; Thread.sleep(200)) {
            page = server.get("/ReportServer", "op=page_content", "sessionID=" + open("op=fr_log", "cmd=fg_param_exp"), "pn=1");
        }
        // (?s) lets .* cross line breaks; the reportlet name must appear before its region
        // parameter.
        assertTrue(page, page.matches("(?s).*sales\\.cpt.*region=north.*") && page.contains("pdf") && page.contains("excel"));
    }

    /** extype: a sheet for each page ("sheet"), the pages in their report's sheet ("page"). */
    @Test
    public void excelByPageAndPageToSheet() throws Exception {
        // three rows of 6 inches: a page each
        Files.write(new File(server.home, "reportlets/tall.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"t\"><RowHeight defaultValue=\"21945600\"></RowHeight><CellElementList><C c=\"0\" r=\"0\"><O>r1</O></C>"
                + "<C c=\"0\" r=\"1\"><O>r2</O></C><C c=\"0\" r=\"2\"><O>r3</O></C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
        String id = open("reportlet=tall.cpt");
        // Each 6-inch row fills a page, so three sheets are expected, named Page1 to Page3 in page
        // order.
        HSSFWorkbook sheets = new HSSFWorkbook(new ByteArrayInputStream(export(id, "excel&extype=sheet", "application/vnd.ms-excel", "tall.xls")));
        assertEquals(3, sheets.getNumberOfSheets());
        for (int i = 0; i < 3; i++) {
            assertEquals("Page" + (i + 1), sheets.getSheetName(i));
            assertEquals("r" + (i + 1), sheets.getSheetAt(i).getRow(0).getCell(0).getStringCellValue());
        }
        HSSFWorkbook paged = new HSSFWorkbook(new ByteArrayInputStream(export(id, "excel&extype=page", "application/vnd.ms-excel", "tall.xls")));
        assertEquals(1, paged.getNumberOfSheets());
        // With extype=page all pages share one sheet, so the third page's row stays at row index
        // 2.
        assertEquals("r3", paged.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
    }

    /** A template's header ("Head" and the page number) on each page: in HTML, in PDF and in the printed page. */
    @Test
    public void headerOnEachPageInHtmlPdfAndPrint() throws Exception {
        Files.write(new File(server.home, "reportlets/head.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"h\"><RowHeight defaultValue=\"21945600\"></RowHeight><CellElementList><C c=\"0\" r=\"0\"><O>r1</O></C>"
                + "<C c=\"0\" r=\"1\"><O>r2</O></C></CellElementList><ReportAttrSet><ReportSettings class=\"com.fr.report.stable.ReportSettings\""
                + " headerHeight=\"1828800\"/><Header reportPageType=\"0\" class=\"com.fr.main.headerfooter.ReportHF\"><Left><HFElement kind=\"text\">"
                + "<O>Head</O></HFElement><HFElement kind=\"pageNumber\"/></Left></Header></ReportAttrSet></Report></WorkBook>").getBytes("UTF-8"));
        String id = open("reportlet=head.cpt");
        byte[][] heads = new byte[2][];
        for (int pn = 1; pn <= 2; pn++) {
            // The page HTML escapes & as &amp;. The lazy match takes the first header image after
            // HF-header, and the id ends at the next ')'.
            Matcher m = Pattern.compile("HF-header.*?op=fr_attach&amp;cmd=ah_image&amp;id=([^)]+)").matcher(
                    server.get("/ReportServer", "op=page_content", "sessionID=" + id, "pn=" + pn));
            assertTrue(m.find());
            try (InputStream in = new URL(server.base + "/ReportServer?op=fr_attach&cmd=ah_image&id=" + m.group(1)).openStream()) {
                heads[pn - 1] = in.readAllBytes();
            }
            // More than 20 dark pixels means the header image actually draws something.
            assertTrue(dark(ImageIO.read(new ByteArrayInputStream(heads[pn - 1]))) > 20);
        }
        // Both pages show "Head", so differing bytes can only come from the page number.
        assertFalse("each page its own number", Arrays.equals(heads[0], heads[1]));
        PdfReader pdf = new PdfReader(export(id, "pdf", "application/pdf", "head.pdf"));
        for (int p = 1; p <= 2; p++) {
            String text = new PdfTextExtractor(pdf).getTextFromPage(p);
            // The extractor yields the header text and page number joined, as "Head1" and "Head2".
            assertTrue(text, text.contains("Head" + p) && text.contains("r" + p));
        }
        // the page the print applet fetches carries the header and paints it above the cells
        ReportPage.XMLReportPage page = (ReportPage.XMLReportPage) new PageXmlOperator().deXmlizable(
                server.get("/ReportServer", "op=fr_applet", "cmd=printIndexPage", "sessionID=" + id, "pageIndex=1").substring(4));
        BufferedImage printed = new BufferedImage(600, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = printed.createGraphics();
        g.setColor(Color.white);
        // A white background makes every dark pixel counted afterwards come from page.print.
        g.fillRect(0, 0, 600, 120);
        page.print(g, new PageFormat(), 0);
        g.dispose();
        assertTrue(page.getHeader() != null && dark(printed) > 20);
    }

    private static int dark(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Only the blue channel is tested; gray 0x202020 gives 0x20 = 32, below 128, so it
                // counts as dark.
                n += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void unknownFormatAndTimedOutSessionAreRefused() throws Exception {
        String id = open("reportlet=sales.cpt");
        String answer = server.get("/ReportServer", "op=export", "sessionID=" + id, "format=word");
        assertTrue(answer, answer.startsWith("400 ") && answer.contains("Unknown export format: word"));
        // No session 999999 was opened, so the lookup answers as a timed-out session.
        answer = server.get("/ReportServer", "op=export", "sessionID=999999", "format=pdf");
        assertTrue(answer, answer.startsWith("400 ") && answer.contains("time out"));
        answer = server.get("/ReportServer", "op=fr_dialog", "cmd=export_dialog", "sessionID=" + id);
        // The dialog must offer exactly these two formats, in this order.
        assertTrue(answer, answer.contains("\"formats\":[\"pdf\",\"excel\"]"));
    }
}
