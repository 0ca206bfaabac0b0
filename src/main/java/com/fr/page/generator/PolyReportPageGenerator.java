package com.fr.page.generator;

import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.page.PG;
import com.fr.page.ReportPage;
import com.fr.report.ResultReport;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.poly.PolyECBlockPageGenerator;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.Block;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Cuts a poly report (blocks placed freely on a sheet) into a grid of pages of the paper's
 * printable size; each page takes the parts of the cell blocks that fall on it.
 */
public class PolyReportPageGenerator extends PG {

    private ResultReport report;
    private long pageWidth;
    private long pageHeight;
    private int columnPages;
    private int rowPages;

    public PolyReportPageGenerator(ResultReport report, PaperSettingProvider paperSetting) {
        super(report, paperSetting);
        this.report = report;
    }

    protected void dealWithPageInforByPaperSize(UNIT paperWidth, UNIT paperHeight) {
        // At least 1 FU, so the divisions below never divide by zero.
        pageWidth = Math.max(paperWidth.toFU(), 1);
        pageHeight = Math.max(paperHeight.toFU(), 1);
        long right = 0, bottom = 0;
        AbstractPolyReport poly = (AbstractPolyReport) report;
        for (int i = 0; i < poly.getBlockCount(); i++) {
            UnitRectangle b = poly.getBlock(i).getBounds();
            right = Math.max(right, b.x.toFU() + b.width.toFU());
            bottom = Math.max(bottom, b.y.toFU() + b.height.toFU());
        }
        // Rounds up: a right edge of 2500 on pages 1000 wide gives 3 columns of pages; with no
        // blocks there is still one page.
        columnPages = (int) Math.max(1, (right + pageWidth - 1) / pageWidth);
        rowPages = (int) Math.max(1, (bottom + pageHeight - 1) / pageHeight);
        pageCount = columnPages * rowPages;
    }

    protected void generatePages() {
        AbstractPolyReport poly = (AbstractPolyReport) report;
        int index = 0;
        // Top to bottom walks down each column of pages before moving right; pages are numbered in
        // the order walked.
        boolean downFirst = reportSettings.getPageOrder() == ReportSettings.PAGE_ORDER_TOP_TO_BOTTOM;
        int outer = downFirst ? columnPages : rowPages;
        int inner = downFirst ? rowPages : columnPages;
        for (int o = 0; o < outer; o++) {
            for (int n = 0; n < inner; n++) {
                int x = downFirst ? o : n;
                int y = downFirst ? n : o;
                try {
                    // Each page gets its own copy of the settings, so setting its paper leaves the
                    // shared settings unchanged.
                    ReportSettingsProvider rs = (ReportSettingsProvider) reportSettings.clone();
                    rs.setPaperSetting(paperSetting);
                    ReportPage rp = new ReportPage(report, 0, x, y, rs);
                    // The page's corner in FU on the sheet.
                    long px = x * pageWidth, py = y * pageHeight;
                    for (int i = 0; i < poly.getBlockCount(); i++) {
                        Block block = poly.getBlock(i);
                        // Only cell blocks are put on the pages.
                        if (!(block instanceof ResultECBlock)) {
                            continue;
                        }
                        UnitRectangle b = block.getBounds();
                        // The part of the block on this page; a page from 1000 to 2000 and a block
                        // from 1500 to 2600 share 1500 to 2000.
                        long ix = Math.max(px, b.x.toFU()), iy = Math.max(py, b.y.toFU());
                        long ir = Math.min(px + pageWidth, b.x.toFU() + b.width.toFU());
                        long ib = Math.min(py + pageHeight, b.y.toFU() + b.height.toFU());
                        // Blocks that do not reach this page are skipped.
                        if (ir <= ix || ib <= iy) {
                            continue;
                        }
                        UnitRectangle intersect = new UnitRectangle(FU.getInstance(ix), FU.getInstance(iy),
                                FU.getInstance(ir - ix), FU.getInstance(ib - iy));
                        PolyECBlockPageGenerator g = new PolyECBlockPageGenerator(report, intersect, paperSetting,
                                FU.getInstance(ix - px), FU.getInstance(iy - py), x, y);
                        rp.addClippedPage(g.generatePage((ResultECBlock) block));
                    }
                    // Every grid cell becomes a page, even when no block falls on it.
                    addReportPage2List(rp, index++);
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
