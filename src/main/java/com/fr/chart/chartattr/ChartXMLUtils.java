package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;

/**
 * Helpers for reading charts of older files.
 */
public class ChartXMLUtils {

    private ChartXMLUtils() {
    }

    /**
     * A definition read from a 6.5 file, placed at the collection level, takes over the label
     * presents the chart already had, which such files kept on the chart.
     */
    public static TopDefinition deal65XMLDefinition(Chart chart, TopDefinition definition) {
        // With either side missing there is nothing to take over, and the definition comes back as
        // given, possibly null.
        if (chart == null || definition == null || chart.getFilterDefinition() == null) {
            return definition;
        }
        TopDefinition old = chart.getFilterDefinition();
        // Only presents the new definition lacks are copied; its own are never overwritten.
        if (definition.getCategoryPresent() == null && old.getCategoryPresent() != null) {
            definition.setCategoryPresent(old.getCategoryPresent());
        }
        if (definition.getSeriesPresent() == null && old.getSeriesPresent() != null) {
            definition.setSeriesPresent(old.getSeriesPresent());
        }
        return definition;
    }
}
