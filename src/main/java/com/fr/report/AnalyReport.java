package com.fr.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * A report executed for analysis: shown in the view and edit panels.
 */
public interface AnalyReport extends ResultReport {

    /**
     * Writes the report as HTML into the parent tag.
     */
    void writeHtml(Tag parent, HTMLWriter htmlWriter, CellHtmlWriter cellHtmlWriter, int reportIndex, Repository repo);
}
