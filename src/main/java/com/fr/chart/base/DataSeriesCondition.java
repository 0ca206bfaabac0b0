package com.fr.chart.base;

import com.fr.stable.xml.XMLable;

/**
 * One attribute a plot's series get (marker, line style, trend line...).
 */
public abstract class DataSeriesCondition implements XMLable {

    /**
     * The tag the attribute is written under.
     */
    public abstract String getConditionType();

    /**
     * Public, so a collection can clone through the base type. This is shallow unless a subclass
     * overrides it.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
