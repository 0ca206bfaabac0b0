package com.fr.report.poly;

import com.fr.report.AnalyReport;

/**
 * A poly sheet executed for analysis.
 */
public class AnalyPolySheet extends ResultPolySheet implements AnalyReport {
}
