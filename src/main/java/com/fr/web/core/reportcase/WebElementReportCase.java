package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

/**
 * A whole element case shown on the web: sizes in pixels at the repository's resolution.
 */
public class WebElementReportCase extends AbstractWebReportCase {

    private final int resolution;

    public WebElementReportCase(ElementCase packee, Repository repository) {
        super(packee);
        // The resolution is read once; a later change to the repository's resolution does not
        // reach this case.
        this.resolution = repository.getResolution();
    }

    public int getColumnPixWidth(int column) {
        // The column's width, in the report's own unit, turned into whole pixels at that
        // resolution.
        return getColumnWidth(column).toPixI(resolution);
    }

    public int getRowPixHeight(int row) {
        return getRowHeight(row).toPixI(resolution);
    }
}
