package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet of a template path; modules register generators with the engine.
 */
public interface ReportletGenerator {

    /**
     * The reportlet of the path, or null if this generator does not take the path.
     */
    public Reportlet generateReportlet(String path);
}
