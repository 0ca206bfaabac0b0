package com.fr.report.poly;

/**
 * A poly sheet executed for analysis.
 */
public class AnalyPolySheet extends ResultPolySheet {
}
