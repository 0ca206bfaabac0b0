package com.fr.page;

import com.fr.base.page.ClippedPageProvider;
import com.fr.stable.unit.UNIT;

/**
 * The base of the parts placed on a page: page x and y, the offset on the page and the numbering.
 */
public abstract class AbstractClippedPage implements ClippedPageProvider, Cloneable {

    protected UNIT offsetX;
    protected UNIT offsetY;
    protected int x;
    protected int y;
    private int totalPageNumber;
    /**
     * Pages number from 1 unless set otherwise.
     */
    private int firstPageNumber = 1;
    private int currentPageNumber;

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int[] getXY() {
        // A new array on each call, so changing it does not move the page.
        return new int[]{x, y};
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the offset UNIT objects.
        return super.clone();
    }
}
