package com.fr.page;

import com.fr.base.Style;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.background.ColorBackground;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.xml.ReportXMLUtils;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.HashMap;
import com.fr.general.FRFont;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.OLDPIX;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Printing of report pages: through the applet printable fetching page XML over HTTP, and by
 * painting pages read back from page XML.
 */
public class SinglePagePrintableTest {

    /**
     * A page numbered 1 of 1, holding a single bold cell 300 by 60.
     */
    private ReportPage page() {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "HELLO PRINT");
        cell.setStyle(Style.getInstance(FRFont.getInstance("Dialog", Font.BOLD, 20)));
        sheet.addCellElement(cell);
        sheet.setColumnWidth(0, new OLDPIX(300));
        sheet.setRowHeight(0, new OLDPIX(60));
        PaperSetting paper = new PaperSetting();
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        ReportPage page = new ReportPage(sheet, 0, 0, 0, settings);
        page.addClippedPage(new ClippedECPage(sheet, sheet, 0, paper, new FT[]{new FT(0, 1)}, new FT[]{new FT(0, 1)}, 0, 0));
        page.setTotalPages(1);
        page.setCurrentPageNumber(1);
        return page;
    }

    /**
     * The applet's printable fetches the page's xml from the server (the page the server's
     * PageXmlOperator writes) and paints it into the printer's graphics.
     */
    @Test
    public void fetchesAndPaintsThePage() throws Exception {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        ReportPage page = page();
        // The server below answers every request with these bytes.
        new PageXmlOperator().xmlizable(page, xml, true);
        final byte[] body = xml.toByteArray();
        // An array, so the handler running on the server's thread can hand the query back.
        final String[] asked = new String[1];
        // Port 0 lets the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                asked[0] = ex.getRequestURI().getQuery();
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // The URL asks for cmd=print; the assertion below checks that the printable sends its
            // own command and page index.
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/WebReport/ReportServer?op=fr_applet&cmd=print&sessionID=1");
            SinglePagePrintable printable = new SinglePagePrintable(1, url, page.getPaperSetting(), new SingleReportCache());
            // A white ground, so dark pixels can only come from the painted page.
            BufferedImage image = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 800, 1000);
            int result = printable.print(g, new PageFormat(), 0);
            g.dispose();
            assertEquals(Printable.PAGE_EXISTS, result);
            assertTrue(asked[0], asked[0].contains("op=fr_applet&cmd=printIndexPage&pageIndex=0"));
            // Counts more than 50 pixels whose channels sum below 200, so smoothed text still
            // counts.
            assertTrue("the text is painted", darkPixels(image) > 50);
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the port open.
            server.stop(0);
        }
    }

    /**
     * A two-page report (styled, merged, formatted and image cells) written as page XML and read
     * back paints each page's own cells on the report's paper; the printer offset moves them.
     */
    @Test
    public void pagesReadBackPaintTheirCells() throws Exception {
        FRContext.setCurrentEnv(new FolderEnv(System.getProperty("java.io.tmpdir")));
        new com.fr.page.module.PageModule().start();
        // These are static and shared. They are saved here and restored in finally so other tests
        // keep their own.
        ObjectTokenizer tokenizer = BaseXMLUtils.Object_Tokenizer;
        ObjectXMLWriterFinder finder = BaseXMLUtils.Object_XML_Writer_Finder;
        // as the engine module (server) and the print applet set them
        BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
        BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
        try {
            WorkSheet sheet = new WorkSheet();
            PaperSetting paper = new PaperSetting();
            // 4 by 3 inch paper less half-inch margins leaves 3 by 2 inches. Two 0.9 inch rows
            // (1.8) fit and a third (2.7) does not, so rows 1-2 make page 1 and rows 3-4 make page
            // 2.
            paper.setPaperSize(new PaperSize(new INCH(4), new INCH(3)));
            paper.setMargin(new Margin(new INCH(0.5f), new INCH(0.5f), new INCH(0.5f), new INCH(0.5f)));
            ReportSettings rs = new ReportSettings();
            rs.setPaperSetting(paper);
            sheet.setReportSettings(rs);
            for (int i = 0; i < 4; i++) {
                sheet.setRowHeight(i, new INCH(0.9f));
            }
            sheet.setColumnWidth(0, new INCH(1));
            sheet.setColumnWidth(1, new INCH(1));
            DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, "P1");
            a1.setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(Color.red)));
            sheet.addCellElement(a1);
            // A2 spans columns A and B, 2 inches wide.
            sheet.addCellElement(new DefaultTemplateCellElement(0, 1, 2, 1, "MERGED"));
            DefaultTemplateCellElement a3 = new DefaultTemplateCellElement(0, 2, new Double(3.14159));
            a3.setStyle(Style.getInstance().deriveFormat(new DecimalFormat("0.00")));
            sheet.addCellElement(a3);
            BufferedImage blue = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
            Graphics2D bg = blue.createGraphics();
            bg.setColor(Color.blue);
            bg.fillRect(0, 0, 40, 20);
            bg.dispose();
            // B4, the second row of page 2.
            sheet.addCellElement(new DefaultTemplateCellElement(1, 3, blue));
            // a float anchored on A4 (the second row of page 2), 0.1 inch in, 0.5 by 0.3 inch
            BufferedImage green = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
            Graphics2D gg = green.createGraphics();
            gg.setColor(Color.green);
            gg.fillRect(0, 0, 20, 10);
            gg.dispose();
            FloatElement fe = new FloatElement(green);
            fe.setRow(3);
            fe.setLeftDistance(new INCH(0.1f));
            fe.setTopDistance(new INCH(0.1f));
            fe.setWidth(new INCH(0.5f));
            fe.setHeight(new INCH(0.3f));
            sheet.addFloatElement(fe);
            WorkBook book = new WorkBook();
            book.addReport("s", sheet);
            FineBook result = (FineBook) book.execute(new HashMap());
            PageSetProvider set = ((AbstractResWorkBook) result).generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result)).traverse4Export();
            assertEquals(2, set.size());
            ReportPage.XMLReportPage p1 = readBack(set.getPage(0));
            ReportPage.XMLReportPage p2 = readBack(set.getPage(1));
            assertEquals(paper, p1.getPaperSetting());
            assertEquals(2, p2.getCurrentPageNumber());
            // Page 1 holds A1 and the merged A2, in that order.
            assertEquals(2, p1.getBoxCount());
            assertEquals("MERGED", p1.getBoxValue(1));
            // the merged cell keeps the width of its two columns (1 inch = 72 points each)
            assertEquals(144, p1.getContentWidth() * 72 / 96);

            BufferedImage i1 = paint(p1, paper), i2 = paint(p2, paper);
            // page 1: A1's red background inside the margins (36pt) and one column (72pt) wide
            assertEquals(Color.red.getRGB(), i1.getRGB(40, 40));
            // x = 120 lies past the column's right edge at 36 + 72 = 108.
            assertEquals(Color.white.getRGB(), i1.getRGB(120, 40));
            assertTrue(count(i2, Color.red.getRGB()) == 0);
            // page 2: the image cell (B4) is painted as the image, not as text
            assertTrue(count(i2, Color.blue.getRGB()) > 100);
            // Column B starts at 36 + 72 = 108, and page 2's second row at 36 + 65 (0.9 inch is
            // 64.8pt). The point is 36 in and 30 down inside B4.
            assertEquals(Color.blue.getRGB(), i2.getRGB(144, 36 + 65 + 30));
            // the number is painted through its format, as the web page shows it
            Rectangle box = new Rectangle(0, 0, 100, 30);
            // Painting the number with its format must match painting the text "3.14" pixel for
            // pixel. This holds both for the original value and for A3's value read back on page
            // 2.
            assertTrue(same(cell(box, new Double(3.14159), a3.getStyle()), cell(box, "3.14", Style.DEFAULT_STYLE)));
            assertTrue(same(cell(box, p2.getBoxValue(0), a3.getStyle()), cell(box, "3.14", Style.DEFAULT_STYLE)));

            // the float is painted on page 2 at its row there (36 + 65 + 7pt down), read back or not
            BufferedImage f2 = paint((Printable) set.getPage(1), paper);
            // x is the 36 margin plus the 7 offset (0.1 inch) plus 18 into the float's 36pt width;
            // y is 36 + 65 + 7, plus 10 into its 21.6pt height.
            assertEquals(Color.green.getRGB(), f2.getRGB(36 + 7 + 18, 36 + 65 + 7 + 10));
            assertEquals(Color.green.getRGB(), i2.getRGB(36 + 7 + 18, 36 + 65 + 7 + 10));
            // 25 below the float's top is past its 21.6pt height, so the pixel is white.
            assertEquals(Color.white.getRGB(), i2.getRGB(36 + 7 + 18, 36 + 65 + 7 + 25));
            assertTrue(count(i1, Color.green.getRGB()) == 0);
            assertTrue(count(paint((Printable) set.getPage(0), paper), Color.green.getRGB()) == 0);
            // the web page places it from the page's corner: below page 2's first row
            com.fr.page.ClippedECPage c2 = (com.fr.page.ClippedECPage) set.getPage(1).getPages()[0];
            FloatElement placed = (FloatElement) c2.floatIterator().next();
            // On the clipped page, the float's top is measured from page 2's first row: that row's
            // height plus the 0.1 inch offset.
            assertEquals(c2.getRowHeight(0).toFU() + fe.getTopDistance().toFU(), placed.getTopDistance_inClippedPage().toFU());

            // a printer offset of 10mm right and 5mm down moves the painting (28pt, 14pt)
            PageSetProvider moved = ((AbstractResWorkBook) result).generateReportPageSet(
                    ReportUtils.getPaperSettingListFromWorkBook(result, new float[]{10, 5})).traverse4Export();
            BufferedImage m1 = paint(readBack(moved.getPage(0)), paper);
            // After the shift, (40, 40) falls back into the margin and the red fill moves to (68,
            // 54).
            assertEquals(Color.white.getRGB(), m1.getRGB(40, 40));
            assertEquals(Color.red.getRGB(), m1.getRGB(40 + 28, 40 + 14));
        } finally {
            BaseXMLUtils.Object_Tokenizer = tokenizer;
            BaseXMLUtils.Object_XML_Writer_Finder = finder;
        }
    }

    /**
     * Writes the page as page XML and parses it back, so the assertions see only what the XML
     * carries.
     */
    private static ReportPage.XMLReportPage readBack(ReportPageProvider page) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PageXmlOperator().xmlizable(page, out, true);
        return (ReportPage.XMLReportPage) new PageXmlOperator().deXmlizable(out.toString("UTF-8"));
    }

    private static BufferedImage paint(Printable page, PaperSetting paper) throws Exception {
        // The image is sized in points of the paper's page format, one pixel per point, and filled
        // white so only painted colours count. The page must report that it exists.
        PageFormat pf = paper.modifyPageFormat(new PageFormat(), null, null);
        BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        assertEquals(Printable.PAGE_EXISTS, page.print(g, pf, 0));
        g.dispose();
        return image;
    }

    /**
     * The image is not filled first; both compared images start out the same, so only the painting
     * can differ.
     */
    private static BufferedImage cell(Rectangle r, Object value, Style style) {
        BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        PagePainter.paintCell(g, r, value, style);
        g.dispose();
        return image;
    }

    /**
     * Assumes b is at least as large as a; both images here come from the same rectangle.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts exact colour matches only; blended edge pixels are not counted.
     */
    private static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    private static int darkPixels(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                if (c.getRed() + c.getGreen() + c.getBlue() < 200) {
                    n++;
                }
            }
        }
        return n;
    }
}
