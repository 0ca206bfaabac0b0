package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.OutputStream;
import java.util.List;

/**
 * Exports the pages of a result workbook to PDF: each report page is painted, at its paper
 * size, onto a page of the document.
 */
public class PDFExporter2 {

    /**
     * Sizes are worked out in points, the PDF unit. A paper 8.5 inches wide gives 612.
     */
    private static final int POINTS_PER_INCH = 72;

    private List paperSettingList;

    public PDFExporter2() {
        this(null);
    }

    public PDFExporter2(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void export(OutputStream oStream, ResultWorkBook wbk) throws Exception {
        if (wbk == null) {
            // A null workbook is refused before any output is written.
            throw new Exception("Report can not be null!");
        }
        Document document = null;
        PdfWriter writer = null;
        for (int t = 0; t < wbk.getReportCount(); t++) {
            if (!(wbk.getReport(t) instanceof ResultReport)) {
                continue;
            }
            // A non-empty paperSettingList must hold an entry for each report index.
            PaperSettingProvider ps = paperSettingList == null || paperSettingList.isEmpty() ? null : (PaperSettingProvider) paperSettingList.get(t);
            PageSetProvider pageSet = ((ResultReport) wbk.getReport(t)).generateReportPageSet(ps).traverse4Export();
            for (int j = 0; j < pageSet.size(); j++) {
                ReportPageProvider page = pageSet.getPage(j);
                float width = (float) page.getPaperWidth().toPixD(POINTS_PER_INCH);
                float height = (float) page.getPaperHeight().toPixD(POINTS_PER_INCH);
                Rectangle size = new Rectangle(width, height);
                // The document is made at the first page so that it takes that page's size. Later
                // pages set their own size before newPage, so the new page picks it up.
                if (document == null) {
                    // No margins, so the painted page fills the whole PDF page.
                    document = new Document(size, 0, 0, 0, 0);
                    writer = PdfWriter.getInstance(document, oStream);
                    document.open();
                } else {
                    document.setPageSize(size);
                    document.newPage();
                }
                PdfContentByte cb = writer.getDirectContent();
                Graphics2D g2 = cb.createGraphics(width, height);
                try {
                    Paper paper = new Paper();
                    paper.setSize(width, height);
                    paper.setImageableArea(0, 0, width, height);
                    PageFormat format = new PageFormat();
                    format.setPaper(paper);
                    // The page prints itself as page index 0 of a paper exactly its own size.
                    page.print(g2, format, 0);
                } finally {
                    // Disposing writes the painting into the page's content, so it must happen for
                    // every page, even when print throws.
                    g2.dispose();
                }
            }
            pageSet.release();
        }
        // No report gave a page.
        if (document == null) {
            document = new Document();
            PdfWriter.getInstance(document, oStream);
            document.open();
            // a document must hold something: an empty workbook gives one blank page
            document.add(new com.lowagie.text.Paragraph(" "));
        }
        // Closing finishes the PDF.
        document.close();
    }
}
