package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * The engine's generator: any template path gives a TemplateReportlet over it.
 */
public class NormalReportletGenerator implements ReportletGenerator {

    private static final NormalReportletGenerator INSTANCE = new NormalReportletGenerator();

    private NormalReportletGenerator() {
    }

    public static NormalReportletGenerator getInstance() {
        return INSTANCE;
    }

    public Reportlet generateReportlet(String path) {
        return path == null ? null : new TemplateReportlet(path);
    }
}
