package com.fr.page.pageset;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;

import java.awt.print.Printable;

/**
 * A page set over pages that are all made already.
 */
public class ArrayPageSet implements PageSetProvider {

    private ReportPageProvider[] pages;

    /**
     * @param pages    the pages, in order
     * @param renumber whether to number the pages 1 to n with total n; false keeps their numbers
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean renumber) {
        // A null array becomes an empty set, so size, getPage and release never meet a null array.
        this.pages = pages == null ? new ReportPageProvider[0] : pages;
        if (renumber) {
            for (int i = 0; i < this.pages.length; i++) {
                if (this.pages[i] != null) {
                    // Null slots keep their place. With pages {p, null, q}, q becomes page 3 of 3,
                    // because the total counts the null slot.
                    this.pages[i].setCurrentPageNumber(i + 1);
                    this.pages[i].setTotalPages(this.pages.length);
                }
            }
        }
    }

    public int size() {
        return pages.length;
    }

    public Printable getPrintable(int index) {
        return getPage(index);
    }

    /**
     * The pages are all made, so the set is its own traversal.
     */
    public PageSetProvider traverse4Export() {
        return this;
    }

    /**
     * @return the page at pageIndex (from 0), or null outside the set
     */
    public ReportPageProvider getPage(int pageIndex) {
        // Any index outside 0 to size - 1 gives null rather than an exception.
        return pageIndex >= 0 && pageIndex < pages.length ? pages[pageIndex] : null;
    }

    public boolean isSizePredictable() {
        return true;
    }

    public boolean isPageCached() {
        return true;
    }

    public void release() {
        // After release, size is 0 and every getPage returns null.
        pages = new ReportPageProvider[0];
    }
}
