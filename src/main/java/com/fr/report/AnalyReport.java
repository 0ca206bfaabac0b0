package com.fr.report;

/**
 * A report executed for analysis: shown in the view and edit panels.
 */
public interface AnalyReport extends ResultReport {
}
