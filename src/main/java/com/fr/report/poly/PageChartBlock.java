package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;

/**
 * The executed chart of a chart block in a paged sheet.
 */
public class PageChartBlock extends ResultChartBlock {
    /**
     * Keeps the painter as given and adds nothing else.
     */
    public PageChartBlock(BaseChartPainter chartPainter) {
        super(chartPainter);
    }
}
