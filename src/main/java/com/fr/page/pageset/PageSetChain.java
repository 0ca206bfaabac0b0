package com.fr.page.pageset;

import com.fr.base.page.PageSetChainProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.cache.list.IntList;

import java.awt.print.Printable;

/**
 * The page sets of the reports of a workbook one after another, read as one set of pages.
 */
public class PageSetChain implements PageSetChainProvider, PageSetProvider {

    private PageSetProvider[] pageSets;
    private boolean cumulatePageNumber;

    /**
     * @param pageSets           one set for each report, null for a report with no pages
     * @param cumulatePageNumber whether pages are numbered through the whole chain rather than
     *                           within their own report
     */
    public PageSetChain(PageSetProvider[] pageSets, boolean cumulatePageNumber) {
        // A null array is kept as a chain of no reports.
        this.pageSets = pageSets == null ? new PageSetProvider[0] : pageSets;
        this.cumulatePageNumber = cumulatePageNumber;
        if (cumulatePageNumber) {
            // The total is counted before numbering starts, so every page carries the same total.
            // Reports of 3 and 2 pages give pages 1 to 5, each with total 5.
            int total = size();
            int n = 0;
            for (int i = 0; i < this.pageSets.length; i++) {
                PageSetProvider ps = this.pageSets[i];
                // A null report is skipped and adds nothing to the count.
                for (int j = 0; ps != null && j < ps.size(); j++) {
                    ReportPageProvider p = ps.getPage(j);
                    p.setCurrentPageNumber(++n);
                    p.setTotalPages(total);
                }
            }
        }
    }

    public int getChainInfosLength() {
        return pageSets.length;
    }

    public int size() {
        int n = 0;
        for (int i = 0; i < pageSets.length; i++) {
            // A null report counts as 0 pages.
            n += pageSets[i] == null ? 0 : pageSets[i].size();
        }
        return n;
    }

    public Printable getPrintable(int index) {
        return getPage(index);
    }

    public boolean isSizePredictable() {
        for (int i = 0; i < pageSets.length; i++) {
            // A null report does not make the chain unpredictable; one unpredictable report does.
            if (pageSets[i] != null && !pageSets[i].isSizePredictable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isPageCached() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null && !pageSets[i].isPageCached()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The chain of its reports' traversed page sets (still one set for each report).
     */
    public PageSetProvider traverse4Export() {
        PageSetProvider[] traversed = new PageSetProvider[pageSets.length];
        for (int i = 0; i < pageSets.length; i++) {
            // Null reports stay null, so report indexes line up with this chain.
            traversed[i] = pageSets[i] == null ? null : pageSets[i].traverse4Export();
        }
        // The traversed chain does not number its pages again.
        return new PageSetChain(traversed, false);
    }

    /**
     * @return the page at pageIndex (from 0) through the whole chain, or null past the end
     */
    public ReportPageProvider getPage(int pageIndex) {
        // A negative index gives null; it is not counted from the end.
        if (pageIndex < 0) {
            return null;
        }
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] == null) {
                continue;
            }
            int n = pageSets[i].size();
            if (pageIndex < n) {
                return pageSets[i].getPage(pageIndex);
            }
            // The index is moved past each report in turn. With reports of 3 and 2 pages, index 4
            // becomes index 1 of the second report.
            pageIndex -= n;
        }
        return null;
    }

    /**
     * The number of pages of each report, in order.
     */
    public IntList getChainPageInfo() {
        IntList info = new IntList();
        for (int i = 0; i < pageSets.length; i++) {
            // A null report adds 0, so the list has one entry for each report, matching
            // getReportPageSet.
            info.add(pageSets[i] == null ? 0 : pageSets[i].size());
        }
        return info;
    }

    /**
     * @return the page set of report stepPageIndex (from 0), or null
     */
    public PageSetProvider getReportPageSet(int stepPageIndex) {
        // This index counts reports, not pages.
        return stepPageIndex >= 0 && stepPageIndex < pageSets.length ? pageSets[stepPageIndex] : null;
    }

    public void release() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null) {
                pageSets[i].release();
            }
        }
    }
}
