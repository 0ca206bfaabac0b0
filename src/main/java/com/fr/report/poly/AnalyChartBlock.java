package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;

/**
 * The executed chart of a chart block in an analysis sheet.
 */
public class AnalyChartBlock extends ResultChartBlock {
    /**
     * Keeps the painter as given and adds nothing else.
     */
    public AnalyChartBlock(BaseChartPainter chartPainter) {
        super(chartPainter);
    }
}
