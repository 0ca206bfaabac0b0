package com.fr.page;

import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.DefaultTemplateCellElement;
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

public class SinglePagePrintableTest {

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
        new PageXmlOperator().xmlizable(page, xml, true);
        final byte[] body = xml.toByteArray();
        final String[] asked = new String[1];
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
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/WebReport/ReportServer?op=fr_applet&cmd=print&sessionID=1");
            SinglePagePrintable printable = new SinglePagePrintable(1, url, page.getPaperSetting(), new SingleReportCache());
            BufferedImage image = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 800, 1000);
            int result = printable.print(g, new PageFormat(), 0);
            g.dispose();
            assertEquals(Printable.PAGE_EXISTS, result);
            assertTrue(asked[0], asked[0].contains("op=fr_applet&cmd=printIndexPage&pageIndex=0"));
            assertTrue("the text is painted", darkPixels(image) > 50);
        } finally {
            server.stop(0);
        }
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
