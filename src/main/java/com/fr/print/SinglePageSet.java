/*
 * Presents an array of single-page printables as a PrintableSet; a null array counts as size zero,
 * and getPrintable indexes the array directly without a range check.
 */
package com.fr.print;

import com.fr.base.page.BaseSinglePagePrintable;
import com.fr.page.stable.PrintableSet;

import java.awt.print.Printable;

/**
 * 单页面打印。
 */
public class SinglePageSet implements PrintableSet {

    private BaseSinglePagePrintable[] singlePage_array;

    public SinglePageSet(BaseSinglePagePrintable[] singlePage_array) {
        this.singlePage_array = singlePage_array;
    }

    @Override
    public int size() {
        return singlePage_array != null ? singlePage_array.length : 0;
    }

    @Override
    public Printable getPrintable(int index) {
        return singlePage_array[index];
    }
}
