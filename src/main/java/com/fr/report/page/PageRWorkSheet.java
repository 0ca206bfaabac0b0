package com.fr.report.page;

import com.fr.report.worksheet.CalculatableResWorkSheet;

/**
 * An ordinary sheet executed for paging: its expanded cells, cut into pages by its paper.
 */
public class PageRWorkSheet extends CalculatableResWorkSheet {

    /**
     * Adds no state; all of it comes from CalculatableResWorkSheet.
     */
    public PageRWorkSheet() {
    }
}
