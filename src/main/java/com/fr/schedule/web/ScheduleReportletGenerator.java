package com.fr.schedule.web;

import com.fr.base.FRContext;
import com.fr.stable.StableUtils;
import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.web.reportlet.TemplateReportlet;

import java.io.File;

/**
 * The reportlets of the templates schedule tasks run: a template path whose file is under the
 * reportlets folder of the server's home; any other path is left to the other generators.
 */
public class ScheduleReportletGenerator implements ReportletGenerator {
    private static final ScheduleReportletGenerator INSTANCE = new ScheduleReportletGenerator();

    private ScheduleReportletGenerator() {
    }

    public static ScheduleReportletGenerator getInstance() {
        return INSTANCE;
    }

    public Reportlet generateReportlet(String path) {
        // Returning null leaves the path to the other generators; the same happens when there is
        // no environment.
        if (path == null || FRContext.getCurrentEnv() == null) {
            return null;
        }
        File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", path}));
        // Only an existing regular file counts; a folder or a missing file gives null.
        return file.isFile() ? new TemplateReportlet(path) : null;
    }
}
