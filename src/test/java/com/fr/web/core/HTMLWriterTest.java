package com.fr.web.core;

import com.fr.base.Style;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.FRFont;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import org.junit.Test;

import java.awt.Font;
import java.awt.Rectangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HTMLWriterTest {

    private WorkSheet sheet() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, 2, 1, "Title"));
        DefaultTemplateCellElement bold = new DefaultTemplateCellElement(0, 1, "a<b");
        bold.setStyle(Style.getInstance(FRFont.getInstance("Dialog", Font.BOLD, 12)).deriveHorizontalAlignment(Style.ALIGN_RIGHT));
        sheet.addCellElement(bold);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Integer(42)));
        sheet.addCellElement(new DefaultTemplateCellElement(0, 2, 1, 2, "tall"));
        sheet.setColumnWidth(0, new OLDPIX(80));
        sheet.setColumnWidth(1, new OLDPIX(50));
        return sheet;
    }

    @Test
    public void writesCellsWithSpansAndStyles() {
        Repository repo = repo();
        WebElementReportCase wrc = new WebElementReportCase(sheet(), repo);
        String html = HTMLWriter.getInstance().writeReportToHtml(wrc, 0,
                new ViewCellWriter(repo, 0, (ReportSettingsProvider) null, false), repo).toHtml();
        assertTrue(html, html.contains("colspan=\"2\""));
        assertTrue(html, html.contains("rowspan=\"2\""));
        assertTrue(html, html.contains(">Title<"));
        assertTrue(html, html.contains("a&lt;b"));
        assertTrue(html, html.contains("font-weight:bold"));
        assertTrue(html, html.contains("text-align:right"));
        assertTrue(html, html.contains(">42<"));
        // 4 rows; the row under "tall" gets only the free place beside it
        assertEquals(4, count(html, "<tr"));
        assertEquals(1 + 2 + 2 + 1, count(html, "<td"));
    }

    @Test
    public void clipsAndFreezes() {
        Repository repo = repo();
        WebElementReportCase wrc = new WebElementReportCase(sheet(), repo);
        ViewCellWriter cw = new ViewCellWriter(repo, 0, (ReportSettingsProvider) null, false);
        // a rectangle starting inside the merged "tall" cell keeps the part of it that is inside
        String clipped = HTMLWriter.getInstance().clipReport2Html(wrc, new Rectangle(0, 3, 2, 1), 0, cw, repo).toHtml();
        assertTrue(clipped, clipped.contains(">tall<"));
        assertEquals(1, count(clipped, "<tr"));

        Tag parent = new Tag("div");
        HTMLWriter.getInstance().writeFrozenContent(parent, wrc, ColumnRow.valueOf(1, 1), 0, cw, repo);
        String frozen = parent.toHtml();
        assertTrue(frozen, frozen.contains("frozen-corner") && frozen.contains("frozen-north")
                && frozen.contains("frozen-west") && frozen.contains("frozen-center"));
    }

    @Test
    public void streamsRowsToTheWriter() {
        Repository repo = repo();
        WebElementReportCase wrc = new WebElementReportCase(sheet(), repo);
        java.io.StringWriter out = new java.io.StringWriter();
        TreeHTMLStreamWriter writer = new TreeHTMLStreamWriter(new java.io.PrintWriter(out));
        writer.enable();
        writer.writeReportToHtml(wrc, 0, new ViewCellWriter(repo, 0, (ReportSettingsProvider) null, false), repo);
        String html = out.toString();
        assertTrue(html, html.startsWith("<table") && html.endsWith("</table>"));
        assertTrue(html, html.contains("<colgroup>") && html.contains("</tbody>"));
        assertEquals(4, count(html, "<tr"));
        assertTrue(html, html.contains(">Title<") && html.contains(">tall<"));
    }

    /**
     * The request-free repository of a writer run outside a request, at 96 dpi.
     */
    private static Repository repo() {
        return new Repository() {
            public BrowserProvider getBrowser() {
                return Browser.resolve(null);
            }

            public int getResolution() {
                return 96;
            }

            public javax.servlet.http.HttpServletRequest getHttpServletReques() {
                return null;
            }

            public String getSessionID() {
                return null;
            }

            public java.util.Map getReportParameterMap() {
                return new java.util.HashMap();
            }

            public String checkoutObject(Object object, String type) {
                return null;
            }
        };
    }

    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i != -1; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
