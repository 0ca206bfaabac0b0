package com.fr.web.core;

import com.fr.main.TemplateWorkBook;

import java.util.Map;

/**
 * Picks, before a session executes, the template it executes: a plate can put another one in
 * place of the template the session opened.
 */
public interface TemplateWorkBookSearch {

    /**
     * The template to execute in place of wb, or null to keep wb.
     *
     * @param wb           the template the session opened
     * @param parameterMap the parameters of the execution
     * @param type         0 write, 1 page, 2 view, -1 any other policy
     */
    public TemplateWorkBook search(TemplateWorkBook wb, Map parameterMap, int type);
}
