package com.fr.report.core.expand.layer;

import com.fr.report.page.PageRWorkSheet;

/**
 * An executed sheet of much data shown a layer of rows at a time: each layer is cut into pages
 * of its own; exporters write it page by page (by the large-data exporter) rather than whole.
 */
public class LayerPageReport extends PageRWorkSheet {

    /**
     * Adds no state of its own to PageRWorkSheet.
     */
    public LayerPageReport() {
    }
}
