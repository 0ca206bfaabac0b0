package com.fr.report;

/**
 * A report of a template, which is executed into a result report.
 */
public interface TemplateReport extends Report {
}
