package com.fr.page.stable;

import java.awt.print.Printable;

/**
 * An ordered set of printables, one for each page to print.
 */
public interface PrintableSet {

    /**
     * @return the number of printables
     */
    int size();

    /**
     * @param index index from 0
     * @return the printable at index
     */
    Printable getPrintable(int index);
}
