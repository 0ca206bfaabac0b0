package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.report.ResultReport;

import java.util.Map;

/**
 * A session over a reportlet: what the page frame and the report writers read from it.
 */
public interface ReportSession {

    /**
     * The id that requests carry in their sessionID parameter to reach this session again.
     */
    public String getSessionID();

    /**
     * The title of the page.
     */
    public String getWebTitle();

    /**
     * The template, or the result book once the template is released.
     */
    public FineBook getContextBook();

    /**
     * The link tags of the style sheets the book imports, rendered with the map's parameters.
     */
    public String getCssLinks(Map map);

    /**
     * The script tags of the scripts the book imports, rendered with the map's parameters.
     */
    public String getJsLinks(Map map);

    /**
     * How the book is shown.
     */
    public ShowWorkBookPolicy getPolicy();

    /**
     * The executed report of a sheet.
     */
    public ResultReport getReport2Show(int index);
}
