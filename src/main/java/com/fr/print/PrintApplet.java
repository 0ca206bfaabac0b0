/*
 * Downloads a serialized report from the url parameter, rebuilds its pages as printables through
 * StableFactory, narrows them to one page or a page range if asked, and sends them to the printer.
 * init does all of this in one pass: a one-time guard, look-and-feel and XML tokenizer setup,
 * module startup, page parsing, a first server notice with printvalue=false once loading is done,
 * printing, cache clearing, and a second notice with printvalue=true. The pages field is the state
 * init fills and print reads. Class lookups are cached in static fields through classForName.
 */
package com.fr.print;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.page.BaseSinglePagePrintable;
import com.fr.base.page.BaseSingleReportCache;
import com.fr.base.page.PageXmlProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.xml.ReportXMLUtils;

import java.awt.print.PrinterException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * 报表打印的JApplet
 */
public class PrintApplet extends JApplet {

    /**
     * Stays null when a range is rejected, in which case print does nothing.
     */
    private BaseSinglePagePrintable[] pages;

    private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入";
    /**
     * Static, so the guard is shared by every instance loaded by the same class loader.
     */
    private static boolean initial = false;

    public void init() {
        if(initial)
            return;
        // The flag becomes true only when isIE9 is exactly "9.0", so later calls return early only
        // in that case; a missing isIE9 parameter throws before any try block.
        initial = getParameter("isIE9").equals("9.0");
        try {
            // Setup failures are logged and shown, but init keeps going.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
            BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
        // Module start failures are swallowed inside startModule, so a missing module does not
        // stop printing.
        startModule("com.fr.page.module.PageModule");
        startModule("com.fr.chart.module.ChartModule");

        try {
            // Boolean of a string is true only for "true" in any case, so a missing parameter
            // gives false.
            boolean isShowDialog = new Boolean(this.getParameter("isShowDialog")).booleanValue();
            boolean isSingleSheet = new Boolean(this.getParameter("isSingleSheet")).booleanValue();
            String index = this.getParameter("index"); // 要打印的页码或页码范围
            URL url = new URL(this.getParameter("url"));
            InputStream in = url.openStream();
            BaseSinglePagePrintable[] temppages;
            PageXmlProvider pageXmlProvider = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");
            temppages = pageXmlProvider.deXmlizable4SinglePage(in);
            BaseSingleReportCache reportCache = (BaseSingleReportCache) StableFactory.createNewObject("SingleReportCache");
            // The print command in the query is swapped for printover with printvalue=false; the
            // stream is opened only to send the request and is never read.
            URL urlover = new URL(url.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=false"));
            urlover.openStream();

            // For "2-4", start is 1 and end is 3, giving three printables built from temppages[1]
            // to temppages[3].
            if (index != null && index.indexOf("-") != -1) {
                Pattern p = Pattern.compile("-");
                String[] indexs = p.split(index);
                // "3-" splits into one element because trailing empty strings are dropped, so
                // indexs[1] throws, and the outer catch shows the error.
                int start = Integer.parseInt(indexs[0]) - 1;
                int end = Integer.parseInt(indexs[1]) - 1;
                if (start > temppages.length - 1 || end > temppages.length - 1) {
                    JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                } else if (start >= 0 && end >= start) {
                    pages = new BaseSinglePagePrintable[end - start + 1];
                    for (int i = 0; i < pages.length; i++) {
                        PaperSettingProvider paper = temppages[start + i].getPaperSetting();

                        HashMap map4Creator = new HashMap();
                        // The keys match positions in the argument array below, with paper at 2
                        // and reportCache at 4, so the keys and the array must change together.
                        map4Creator.put("2", paperSettingProviderClass == null
                                ? (paperSettingProviderClass = classForName("com.fr.base.page.PaperSettingProvider"))
                                : paperSettingProviderClass);
                        map4Creator.put("4", singleReportCacheClass == null
                                ? (singleReportCacheClass = classForName("com.fr.base.page.BaseSingleReportCache"))
                                : singleReportCacheClass);
                        // The first argument is the number of pages being printed, not the
                        // report's total, and the fourth is the zero-based start page.
                        pages[i] = (BaseSinglePagePrintable) StableFactory.createNewObject(
                                "SinglePagePrintable",
                                new Object[]{Integer.valueOf(String.valueOf(pages.length)), url, paper, Integer.valueOf(String.valueOf(start)),
                                        reportCache}, map4Creator);
                    }
                }
            } else if (isInteger(index)) {
                // isInteger only accepts values from 1 up, so start is never negative and only the
                // upper bound needs checking; "5" gives start 4.
                int start = Integer.parseInt(index) - 1;
                if (start > temppages.length - 1) {
                    JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                    // This return skips printing and the printvalue=true notice.
                    return;
                }
                pages = new BaseSinglePagePrintable[1];
                for (int i = 0; i < pages.length; i++) {
                    PaperSettingProvider paper = temppages[start + i].getPaperSetting();

                    HashMap map4Creator = new HashMap();
                    map4Creator.put("2", paperSettingProviderClass == null
                            ? (paperSettingProviderClass = classForName("com.fr.base.page.PaperSettingProvider"))
                            : paperSettingProviderClass);
                    map4Creator.put("4", singleReportCacheClass == null
                            ? (singleReportCacheClass = classForName("com.fr.base.page.BaseSingleReportCache"))
                            : singleReportCacheClass);
                    pages[i] = (BaseSinglePagePrintable) StableFactory.createNewObject(
                            "SinglePagePrintable",
                            new Object[]{Integer.valueOf(String.valueOf(pages.length)), url, paper, Integer.valueOf(String.valueOf(start)),
                                    reportCache}, map4Creator);
                }
            } else {
                // With no index, or an unrecognised one, every parsed page is replaced in place by
                // a printable wrapping its paper setting; with no start argument, reportCache
                // moves to position 3, hence key "3".
                pages = temppages;
                for (int i = 0; i < pages.length; i++) {
                    PaperSettingProvider paper = pages[i].getPaperSetting();
                    HashMap map4Creator = new HashMap();
                    map4Creator.put("2", paperSettingProviderClass == null
                            ? (paperSettingProviderClass = classForName("com.fr.base.page.PaperSettingProvider"))
                            : paperSettingProviderClass);
                    map4Creator.put("3", singleReportCacheClass == null
                            ? (singleReportCacheClass = classForName("com.fr.base.page.BaseSingleReportCache"))
                            : singleReportCacheClass);
                    pages[i] = (BaseSinglePagePrintable) StableFactory.createNewObject(
                            "SinglePagePrintable",
                            new Object[]{Integer.valueOf(String.valueOf(pages.length)), url, paper, reportCache}, map4Creator);
                }
            }
            // For a single sheet, only the first page keeps reading report settings.
            if (pages != null && pages.length > 0 && isSingleSheet) {
                for (int i = 0; i < pages.length; i++) {
                    if (i != 0) pages[i].setReadreportsettings(false);
                }
            }
            // Printing comes before cache clearing and the completion notice, so a failure in
            // printing skips both.
            print(isShowDialog);
            //清除报表页缓存
            reportCache.clearReportPageCache();
            //设置该Printapplet结束
            URL urlover1 = new URL(url.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true"));
            urlover1.openStream();
        } catch (Exception e) {
            // A failure anywhere after setup ends init here, so the printvalue=true notice is not
            // sent.
            FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
    }

    /**
     * 启动制定的Module
     *
     * @param name 模块名称
     */
    private void startModule(String name) {

        try {
            // A null parameter list means the no-argument init; any exception, including a missing
            // class, is ignored.
            Class cls = Class.forName(name);
            cls.getMethod("init", null).invoke(cls.newInstance());
        } catch (Exception e) {
        }
    }

    /**
     * 是否正整数
     *
     * @param val 要检查的字符串
     * @return 是正整数 true ， 不是正整数 false
     */
    public boolean isInteger(String val) {

        // Accepts "1" and "12" but rejects "0", "01" and "-3"; a value such as "99999999999" still
        // passes and then overflows parseInt, and init's catch handles it.
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        return val != null && pattern.matcher(val).matches();
    }

    /**
     * 打印函数，用来打印多个页面
     *
     * @param showPrintDialog 指定是否需要显示打印对话框
     */
    public void print(boolean showPrintDialog) {

        if (pages != null) {
            try {
                // Access is denied with a message of checkPrintJobAccess when the user cancels;
                // any other SecurityException is rethrown to init's catch.
                PrintUtils.print(new SinglePageSet(pages), showPrintDialog);
            } catch (PrinterException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                JOptionPane.showMessageDialog(null, e.getMessage());
            } catch (SecurityException e) {
                //user cancel
                if ("checkPrintJobAccess".equals(e.getMessage())) {
                    System.out.println("User cancel.");
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Filled lazily on first use and shared by all instances.
     */
    static Class paperSettingProviderClass;

    static Class singleReportCacheClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is wrapped in an Error, so init's catch of Exception does
            // not catch it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
