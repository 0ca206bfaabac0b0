package com.fr.report.module;

import com.fr.main.TemplateWorkBook;
import com.fr.web.core.Reportlet;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reportlet generators and template searches that the modules register; the last one
 * registered is asked first, so a plate can take paths before the engine's own generator.
 */
public class EngineModuleResolverFactory {

    private static final List GENERATORS = new ArrayList();
    private static final List SEARCHES = new ArrayList();

    private EngineModuleResolverFactory() {
    }

    public static void registerReportletGenerator(ReportletGenerator generator) {
        synchronized (GENERATORS) {
            // Null and a generator equal to one already held are ignored, so no generator is asked
            // twice.
            if (generator != null && !GENERATORS.contains(generator)) {
                GENERATORS.add(generator);
            }
        }
    }

    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        synchronized (SEARCHES) {
            if (search != null && !SEARCHES.contains(search)) {
                SEARCHES.add(search);
            }
        }
    }

    /**
     * The reportlet of a template path from the first generator that takes it, or null.
     */
    public static Reportlet generateReportlet(String path) {
        Object[] generators;
        synchronized (GENERATORS) {
            // The list is copied under the lock so generators run without holding it, and a
            // registration made meanwhile cannot disturb the loop.
            generators = GENERATORS.toArray();
        }
        // Walks backwards so the most recently registered generator answers first.
        for (int i = generators.length - 1; i >= 0; i--) {
            Reportlet reportlet = ((ReportletGenerator) generators[i]).generateReportlet(path);
            if (reportlet != null) {
                return reportlet;
            }
        }
        return null;
    }

    /**
     * The template a session executes: the first search's answer, or wb itself.
     */
    public static TemplateWorkBook searchTemplateWorkBook(TemplateWorkBook wb, Map parameterMap, int type) {
        Object[] searches;
        synchronized (SEARCHES) {
            searches = SEARCHES.toArray();
        }
        // Backwards for the same reason: the last registered search wins.
        for (int i = searches.length - 1; i >= 0; i--) {
            TemplateWorkBook found = ((TemplateWorkBookSearch) searches[i]).search(wb, parameterMap, type);
            if (found != null) {
                return found;
            }
        }
        // When no search answers, the given workbook is used unchanged.
        return wb;
    }
}
