/*
 * Prints report pages through java.awt.print. The printWorkBook overloads read a template, execute
 * it with parameters and pass the resulting PrintableSet to print. print chooses a print service
 * by name, or falls back to the default one, then lets getPageablePrintBook fill a Book before
 * starting the job. getPageablePrintBook checks whether all pages share one orientation. If they
 * do, the first page's paper settings become request attributes through getPaperAttribute, and
 * getPageFormat turns them into one PageFormat shared by every page. If they don't, each page gets
 * its own format.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.base.PaperSize;
import com.fr.base.page.PaperSettingProvider;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.page.stable.PaperSettingGetter;
import com.fr.page.stable.PrintableSet;
import com.fr.report.core.ReportUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

public class PrintUtils {

    //不允许创建
    private PrintUtils() {};

    //使用JT文件名批量打印该WorkBook对应的所有报表
    public static boolean printWorkBook(String reportPath) {
        // No print dialog is shown on this path.
        return printWorkBook(reportPath, false);
    }

    //同上，是否需要打印设置
    public static boolean printWorkBook(String reportPath, boolean isSettings) {

        // An empty parameter map is used, so the template executes with no parameters supplied.
        return printWorkBook(reportPath, new HashMap(), isSettings);
    }

    //使用JT文件名＋参数批量打印该WorkBook对应的所有报表
    public static boolean printWorkBook(String reportPath, Map pars, boolean isSettings) {
        try { //得到报表的JTemplate
            TemplateWorkBook wb = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
            // The template is executed with pars, paginated with the workbook's own paper settings
            // and flattened into a PrintableSet; no printer name is passed, so the default service
            // is used.
            print(wb.execute(pars).generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb)).traverse4Export(), isSettings);
        } catch (Exception e) {
            // Any failure, printer errors included, is logged and reported as false instead of
            // being thrown.
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    public static void print(PrintableSet ps, boolean isShowPrintDialog) throws PrinterException {
        // A null printer name makes print use the system default service.
        print(ps, isShowPrintDialog, null);
    }

    public static void print(PrintableSet ps) throws PrinterException {
        print(ps, false, null);
    }


    /**
     * 打印
     *
     * @param ps                保存Printable的列表
     * @param isShowPrintDialog 是否需要在打印前显示打印页面设置对话框
     * @param printerName       打印机名称
     * @throws PrinterException 打印过程中出现错误，则抛出此异常
     */
    public static void print(PrintableSet ps, boolean isShowPrintDialog, String printerName) throws PrinterException {
        // A skip count of zero prints every page.
        print(ps, isShowPrintDialog, printerName, 0);
    }

    /**
     * 用java.awt的方式打印
     *
     * @param ps                  -- PrintableSet
     * @param isShowPrintDialog   -- true：显示打印设置对话框；false：使用默认的打印设置。
     * @param defaultPrinterName  -- 打印机名称。
     * @param jumpPapers          -- 打印跳纸数量。
     * @throws PrinterException   -- 打印异常。
     */
    public static void print(PrintableSet ps, boolean isShowPrintDialog, String defaultPrinterName,
                             int jumpPapers) throws PrinterException {
        //打印服务
        PrintService[] pss = null;
        PrintService calledPrinter = null;

        // Installed services are only looked up when a name is given.
        if (defaultPrinterName != null) {
            //得到机器本地安装的所有打印机服务
            pss = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE,
                    null);

            //按名称查找指定的打印机
            for (int p = 0; p < pss.length; p++) {
                // The name must match exactly, and the first matching service wins.
                if (defaultPrinterName.equals(pss[p].getName())) {
                    calledPrinter = pss[p];
                    break;
                }
            }
        }

        // This also covers a name that matched nothing; the result can still be null when no
        // default service exists, and then the job keeps its own service.
        if (calledPrinter == null) {
            calledPrinter = PrintServiceLookup.lookupDefaultPrintService();
        }

        PrinterJob job = PrinterJob.getPrinterJob();
        if (calledPrinter != null) {
            job.setPrintService(calledPrinter);
        }

        // The check sits before the Book is built because getPageablePrintBook reads the printable
        // at index 0; an empty set starts no job.
        if (ps.size() == 0) {
            return;
        }

        getPageablePrintBook(job, ps, calledPrinter, isShowPrintDialog, jumpPapers);

        job.print();
    }

    /**
     * 指定需要打印的可打印页集合，为打印任务的PrinterJob设置Pageable。
     * 报表模型中打印的特征标识(横向打印，纵向打印)
     * 转化为PageFormat中的PageOrientation，如果有必要，向用户提供
     * 打印对话框以准备页面。
     *
     * @param job
     * @param ps
     * @param ss
     * @param call
     * @param skipPages
     */
    public static void getPageablePrintBook(PrinterJob job, PrintableSet ps, PrintService ss, boolean call, int skipPages) {
        // Set when two pages disagree in orientation; this selects the per-page branch below.
        boolean needUserChoose = false;
        PrintRequestAttributeSet prs = null;  //uesr input

        MediaPrintableArea defaultPrintableArea = (MediaPrintableArea) job.getPrintService().getDefaultAttributeValue(MediaPrintableArea.class);
        // Zero-inch values passed as the start and end arguments to every modifyPageFormat call.
        INCH start = new INCH(0.0F);
        INCH end = new INCH(0.0F);
        PageFormat oldFormat = job.defaultPage();
        for (int row = 0; row < ps.size(); row++) {
            Printable printable = ps.getPrintable(row);
            if (printable instanceof PaperSettingGetter) {
                PaperSettingProvider psprovider = ((PaperSettingGetter) printable).getPaperSetting();
                // Each page's settings are applied to a new default PageFormat, so pages are
                // compared independently.
                PageFormat format = psprovider.modifyPageFormat(job.defaultPage(), start, end);

                // Orientation is compared against the first page only. For example, pages
                // portrait, portrait, landscape set the flag at index 2 and stop the scan. If page
                // 0 has no paper settings, the job default stays the reference.
                if (row == 0) {
                    oldFormat = format;
                } else if (oldFormat.getOrientation() != format.getOrientation()) {
                    needUserChoose = true;
                    break;
                }
            }
        }

        Book book = new Book();
        if (!needUserChoose) {
            prs = new HashPrintRequestAttributeSet();
            PageFormat pageFormat;
            // With a uniform orientation, the first page's paper settings stand for the whole set.
            Printable printable = ps.getPrintable(0);
            if (printable instanceof PaperSettingGetter) {
                PaperSettingProvider psp = ((PaperSettingGetter) printable).getPaperSetting();
                pageFormat = job.defaultPage();
                pageFormat = psp.modifyPageFormat(pageFormat, start, end);
                prs = getPaperAttribute(prs, psp.getPaperSize(), psp);
            } else {
                pageFormat = job.defaultPage();
            }
            // Only LANDSCAPE maps to a landscape request; every other orientation requests
            // PORTRAIT.
            if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
                prs.add(OrientationRequested.LANDSCAPE);
            } else {
                prs.add(OrientationRequested.PORTRAIT);
            }
            //所有页的方向都一致，那直接把PrintableArea和PageOrientation设置给PrintService
            if (call && !job.printDialog(prs)) {
                // A cancelled dialog returns before setPageable, so no Book is installed here.
                return;
            }

            int page = 0;
            // The format is built from the possibly dialog-edited attributes, and then its paper
            // is replaced by the first page's paper. That leaves mainly the orientation from the
            // attributes before the job validates the result.
            PageFormat temp = getPageFormat(prs, ss, job);
            temp.setPaper(pageFormat.getPaper());
            pageFormat = job.validatePage(temp);
            // One PageFormat object is shared by every appended page.
            for (int row = 0; row < ps.size(); row++) {
                printable = ps.getPrintable(row);
                // A null printable ends the loop, and later entries are dropped.
                if (printable == null) {
                    break;
                }
                // The first skipPages printables are left out. With 5 pages and skipPages 2, the
                // Book holds pages 3 to 5; zero or a negative value skips none.
                if (page < skipPages) {
                    page++;
                } else {
                    book.append(printable, pageFormat);
                }
            }
        } else {
            //有不同方向的页面，得各别处理
            if (call && !job.printDialog()) {
                // In this branch the plain dialog is used, so no attributes are preset.
                return;
            }
            // pageFormat carries over between pages. A page with settings modifies the previous
            // page's format, and a page without settings reuses it.
            PageFormat pageFormat = job.defaultPage();
            int page = 0;
            for (int row = 0; row < ps.size(); row++) {
                Printable printable = ps.getPrintable(row);
                if (printable == null) {
                    break;
                }
                if (page < skipPages) {
                    page++;
                } else {
                    if (printable instanceof PaperSettingGetter) {
                        pageFormat = ((PaperSettingGetter) printable).getPaperSetting().modifyPageFormat(pageFormat, start, end);
                    }
                    pageFormat = job.validatePage(pageFormat);
                    book.append(printable, pageFormat);
                }
            }

        }

        // The Book becomes the pageable that job.print() later prints.
        job.setPageable(book);
    }

    //根据纸张大小设置可打印区域(单位：毫米)
    private static PrintRequestAttributeSet getPaperAttribute(PrintRequestAttributeSet prsa, PaperSize paperSize,
                                                              PaperSettingProvider pagePrintFormat2) {
        // Paper size and margins are read in millimetres.
        float width = paperSize.getWidth().toMMValue4Scale2();
        float height = paperSize.getHeight().toMMValue4Scale2();
        float x = pagePrintFormat2.getMargin().getLeft().toMMValue4Scale2();
        // Left and top margins are raised to at least 1 mm; right and bottom are left as read.
        x = (x <= 1) ? 1 : x;
        float xR = pagePrintFormat2.getMargin().getRight().toMMValue4Scale2();
        float y = pagePrintFormat2.getMargin().getTop().toMMValue4Scale2();
        y = (y <= 1) ? 1 : y;
        float yB = pagePrintFormat2.getMargin().getBottom().toMMValue4Scale2();

        // Width and height are kept at least 1 mm so the area stays positive when margins exceed
        // the paper. Example: 210 × 297 mm with margins left 0, right 20, top 10, bottom 10 gives
        // x 1, y 10, w 189, h 277.
        float w = width - x - xR;
        w = (w <= 1) ? 1 : w;
        float h = height - y - yB;
        h = (h <= 1) ? 1 : h;
        // The closest standard media name is only added when one is found.
        if (MediaSize.findMedia(width, height, MediaPrintableArea.MM) != null) {
            prsa.add(MediaSize.findMedia(width, height, MediaPrintableArea.MM));
        }
        prsa.add(new MediaPrintableArea(x, y, w, h, MediaPrintableArea.MM));

        return prsa;
    }

    //根据MediaSize和MediaPrintableArea来设置PageFormat
    private static PageFormat getPageFormat(PrintRequestAttributeSet prsa, PrintService ps, PrinterJob currentJob) {
        PageFormat pf = currentJob.defaultPage();
        // Without a service or attributes, the job's default page is returned unchanged.
        if (ps == null || prsa == null) {
            return pf;
        }

        Media paperSize = (Media) prsa.get(Media.class);
        MediaPrintableArea printableArea = (MediaPrintableArea) prsa.get(MediaPrintableArea.class);
        OrientationRequested orien = (OrientationRequested) prsa.get(OrientationRequested.class);
        if (paperSize == null && printableArea == null && orien == null) {
            return pf;
        }
        Paper paper = pf.getPaper();

        // Without a requested area, the first printable area the service supports for the request
        // is used.
        if (printableArea == null && paperSize != null && ps.isAttributeCategorySupported(MediaPrintableArea.class)) {
            Object areas = ps.getSupportedAttributeValues(MediaPrintableArea.class, null, prsa);
            if (areas instanceof MediaPrintableArea[]
                    && ((MediaPrintableArea[]) areas).length > 0) {
                printableArea = ((MediaPrintableArea[]) areas)[0];
            }
        }

        // Only named sizes the service accepts are applied, converted from inches to points with
        // UNIT.PT_PER_INCH.
        if (paperSize != null
                && ps.isAttributeValueSupported(paperSize, null, prsa)
                && (paperSize instanceof MediaSizeName)) {
            MediaSize size = MediaSize.getMediaSizeForName((MediaSizeName) paperSize);
            if (size != null) {
                double w = size.getX(MediaSize.INCH) * UNIT.PT_PER_INCH;
                double h = size.getY(MediaSize.INCH) * UNIT.PT_PER_INCH;
                paper.setSize(w, h);
                // With no area known, a one-inch margin is left on every side.
                if (printableArea == null) {
                    paper.setImageableArea(
                            UNIT.PT_PER_INCH,
                            UNIT.PT_PER_INCH, (w - (UNIT.PT_PER_INCH * 2)),
                            (h - (UNIT.PT_PER_INCH * 2)));
                }
            }
        }

        // The area is converted from inches to points in the order x, y, width, height.
        if (printableArea != null && ps.isAttributeValueSupported(printableArea, null, prsa)) {
            float[] ft = printableArea.getPrintableArea(MediaPrintableArea.INCH);
            for (int i = 0; i < ft.length; i++) {
                ft[i] *= UNIT.PT_PER_INCH;
            }
            paper.setImageableArea(ft[0], ft[1], ft[2], ft[3]);
        }

        // Orientations other than LANDSCAPE and REVERSE_LANDSCAPE fall back to PORTRAIT.
        if (orien != null && ps.isAttributeValueSupported(orien, null, prsa)) {
            int mode = PageFormat.PORTRAIT;
            if (orien.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
                mode = PageFormat.REVERSE_LANDSCAPE;
            } else if (orien.equals(OrientationRequested.LANDSCAPE)) {
                mode = PageFormat.LANDSCAPE;
            }

            pf.setOrientation(mode);
        }

        pf.setPaper(paper);
        // The job adjusts the format to what the selected printer can print.
        return currentJob.validatePage(pf);
    }
}
