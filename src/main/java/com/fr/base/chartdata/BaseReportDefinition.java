package com.fr.base.chartdata;

import com.fr.stable.xml.XMLable;

/**
 * Chart data defined by report cells or formulas.
 */
public interface BaseReportDefinition extends XMLable {

    /**
     * The category (a formula, a cell reference or a value).
     */
    public Object getCategoryName();
}
