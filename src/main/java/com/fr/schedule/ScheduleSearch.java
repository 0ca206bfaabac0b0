package com.fr.schedule;

import com.fr.main.TemplateWorkBook;
import com.fr.web.core.TemplateWorkBookSearch;

import java.util.Map;

/**
 * The schedule's template search. Schedule runs keep their results as files, not as templates,
 * so the schedule puts no other template in place of the one a session opened.
 */
public class ScheduleSearch implements TemplateWorkBookSearch {
    /**
     * It keeps no state, so one instance serves every caller.
     */
    private static final ScheduleSearch INSTANCE = new ScheduleSearch();

    private ScheduleSearch() {
    }

    public static ScheduleSearch getInstance() {
        return INSTANCE;
    }

    public TemplateWorkBook search(TemplateWorkBook wb, Map parameterMap, int type) {
        // Null: there is no template to put in place of wb.
        return null;
    }
}
