package com.fr.report.core.expand.layer;

import com.fr.report.page.PageRWorkSheet;

/**
 * An executed sheet of much data whose rows are computed in layers of a fixed number of rows;
 * exporters write it page by page (by the large-data exporter) rather than whole.
 */
public class LayerReport extends PageRWorkSheet {

    /**
     * Adds no state of its own to PageRWorkSheet.
     */
    public LayerReport() {
    }
}
