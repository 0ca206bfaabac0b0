/*
 * Keeps two pages during server-side paging: the most recently parsed page together with its
 * index, and a page that carries report settings. An index of -1 means no recent page is held, and
 * clearReportPageCache returns to that state while keeping the settings page.
 */
package com.fr.page;

import com.fr.base.page.BaseSingleReportCache;
import com.fr.base.page.ReportPageProvider;

/**
 * 通过服务器分页的情况下，把第一个带报表设置的页面以及最近处理的页面缓存起来。防止在流程处理中二次解析
 */
public class SingleReportCache implements BaseSingleReportCache {

    /**
     * Only meaningful while oldIndex is not -1.
     */
    private ReportPageProvider oldReportPage;

    // 保留之前处理后的那个页码，以免重复处理反复的解析
    // 也保留之前缓存的那一页，以免同样的花费时间进行反串行化
    private int oldIndex = -1;

    /**
     * Cleared only by setFirstRSSPage(null); clearReportPageCache leaves it alone.
     */
    private ReportPageProvider firstRSSPage = null;

    /**
     * 获取第一个带报表设置的页面
     *
     * @return ReportPage
     */
    public ReportPageProvider getFirstRSSPage() {
        return firstRSSPage;
    }

    /**
     * 设置第一个带报表设置的页面
     *
     * @param rp ReportPage
     */
    public void setFirstRSSPage(ReportPageProvider rp) {
        this.firstRSSPage = rp;
    }

    /**
     * 获取保留的ReportPage
     *
     * @return ReportPage
     */
    public ReportPageProvider getOldReportPage() {
        return this.oldReportPage;
    }

    /**
     * 获取保留的ReportPage的Index，未缓存时为-1
     *
     * @return int
     */
    public int getOldIndex() {
        return this.oldIndex;
    }

    /**
     * 设置保留的ReportPage和Index
     *
     * @param oldReportPage oldReportPage
     * @param oldIndex      oldIndex
     */
    public void setOldReportPage(ReportPageProvider oldReportPage, int oldIndex) {
        // Page and index are set together so a cache hit on the index always returns the page
        // parsed for it.
        this.oldReportPage = oldReportPage;
        this.oldIndex = oldIndex;
    }

    public void clearReportPageCache() {
        oldReportPage = null;
        oldIndex = -1;
    }
}
