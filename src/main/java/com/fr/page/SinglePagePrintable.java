/*
 * Prints report pages one at a time by fetching each page's XML from a server URL, parsing it into
 * a report page and drawing it onto the printer graphics. A shared cache keeps the last parsed
 * page and its index, so repeated print calls for the same index reuse that page instead of
 * fetching it again. When reading report settings is turned off, later pages take their settings
 * from the settings page already held in the cache. print needs the URL and cache from a
 * constructor that takes them.
 */
package com.fr.page;

import com.fr.base.FRContext;
import com.fr.base.page.BaseSinglePagePrintable;
import com.fr.base.page.BaseSingleReportCache;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.page.stable.PaperSettingGetter;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * 模块: 分页处理
 */
public class SinglePagePrintable implements Printable, PaperSettingGetter, BaseSinglePagePrintable {

    /**
     * XML Tag
     */
    public static final String XML_TAG = "REPORTPAGE";
    private int totalPageNumber;
    private URL servletURL;
    private PaperSettingProvider paperSetting;
    private int currentPageNumber;
    /**
     * Offset added to the printer's zero-based page index to get the server page index; it stays 0
     * unless the five-argument constructor sets it.
     */
    private int startIndex;
    private int endIndex;
    private BaseSingleReportCache spc;
    /**
     * True by default; when false, fetch URLs ask the server to skip report settings once a
     * settings page is cached, and fetched pages borrow that cached page's settings.
     */
    private boolean readreportsettings = true;

    public SinglePagePrintable(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    /**
     * 构造函数
     */
    public SinglePagePrintable(int totalPageNumber, URL servletURL, PaperSettingProvider paperSetting, BaseSingleReportCache spc) {

        this.totalPageNumber = totalPageNumber;
        this.servletURL = servletURL;
        this.paperSetting = paperSetting;
        this.spc = spc;
    }

    /**
     * 构造函数
     *
     * @param totalPageNumber 总页数
     * @param servletURL      请求的url
     * @param paperSetting    纸张大小
     * @param startIndex      开始页
     */
    public SinglePagePrintable(int totalPageNumber, URL servletURL, PaperSettingProvider paperSetting, int startIndex, BaseSingleReportCache spc) {
        this(totalPageNumber, servletURL, paperSetting, spc);
        this.startIndex = startIndex;
    }

    public void setReadreportsettings(boolean readreportsettings) {
        this.readreportsettings = readreportsettings;
    }

    /**
     * Return the paper setting.
     *
     * @return Return the paperSetting.
     */
    public PaperSettingProvider getPaperSetting() {
        return this.paperSetting;
    }

    /**
     * 打到某一页
     *
     * @param g         画笔
     * @param pageFormat 纸张大小
     * @param pageIndex 页数
     * @return 是否成功
     * @throws PrinterException print Exception
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        System.out.println("当前处理中的页码为：" + (pageIndex + 1));
        // first we parse the xml of the inputStream.
        ReportPageProvider cachedReportPage = null;

        // With startIndex 5, printer index 0 fetches server page 5; a negative startIndex leaves
        // the index unchanged.
        if (startIndex >= 0) {
            pageIndex += this.startIndex;
        }

        // The cache starts with index -1, so the first call always fetches; later calls with the
        // same shifted index take the cached page instead.
        if (spc.getOldIndex() != pageIndex) {
            try {
                String replaceString = "op=fr_applet&cmd=printIndexPage&pageIndex=" + pageIndex;
                // replaceAll reads its first argument as a regex, but this text has no regex
                // metacharacters, so it matches literally: "...op=fr_applet&cmd=print&a=1" becomes
                // "...op=fr_applet&cmd=printIndexPage&pageIndex=3&a=1" for index 3. If the text is
                // absent, the URL is unchanged.
                String url = servletURL.toString().replaceAll("op=fr_applet&cmd=print", replaceString);
                // The flag is added only after a settings page is cached, so the first fetch still
                // returns full settings.
                if (!readreportsettings && spc.getFirstRSSPage() != null) {
                    url += "&noreadreportsettings=true";
                }
                URL servlet = new URL(url);
                InputStream in = servlet.openStream();
                StringBuffer sb = new StringBuffer();
                String output = null;
                // The response is decoded as UTF-8 and its lines are rejoined with '\n', with no
                // trailing newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                while ((output = reader.readLine()) != null) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }

                    sb.append(output);
                }

                cachedReportPage = new PageXmlOperator().deXmlizable(sb.toString());
                // The page is cached before its settings are patched; since the cache holds the
                // same object, the patch below also reaches the cached copy.
                spc.setOldReportPage(cachedReportPage, pageIndex);

                // This cast requires both the parsed page and the cached settings page to be
                // ReportPage.XMLReportPage.
                if (!readreportsettings && spc.getFirstRSSPage() != null) {
                    ((ReportPage.XMLReportPage) cachedReportPage).rsettings = ((ReportPage.XMLReportPage) spc.getFirstRSSPage()).rsettings;
                } else if (readreportsettings) {
                    // While settings are being read, every newly fetched page replaces the cached
                    // settings page.
                    spc.setFirstRSSPage(cachedReportPage);
                }
                in.close();
            } catch (IOException e) {
                // A malformed URL is also an IOException, so it too ends up here; printing is
                // stopped by rethrowing as PrinterException.
                FRContext.getLogger().error(e.getMessage(), e);
                throw new PrinterException(e.getMessage());
            }
        } else {
            cachedReportPage = spc.getOldReportPage();
        }

        // A logged IOException is reported as a PrinterException above, so this point is not
        // reached after one.
        return cachedReportPage.print(g, pageFormat, pageIndex);
    }

}
