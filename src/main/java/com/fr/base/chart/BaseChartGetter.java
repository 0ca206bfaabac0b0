package com.fr.base.chart;

import com.fr.stable.bridge.StableFactory;

/**
 * The chart types that the chart module offers. The chart module registers its implementation
 * under "BaseChartGetter"; the static methods ask that one.
 */
public abstract class BaseChartGetter {

    /**
     * The number of chart type groups.
     */
    public abstract int getChartNamesNumber();

    /**
     * The charts of the group at index.
     */
    public abstract BaseChart[] getChartTypes(int index);

    /**
     * The groups shown in the browser.
     */
    public abstract BaseChartNameInt[] getAllChartNames4Browser();

    /**
     * The object is looked up on every call and nothing is cached here. This throws
     * IllegalStateException when nothing is registered under "BaseChartGetter" or the object is of
     * another type.
     */
    private static BaseChartGetter getInstance() {
        Object getter = StableFactory.createNewObject("BaseChartGetter");
        if (!(getter instanceof BaseChartGetter)) {
            throw new IllegalStateException("The chart module is not started.");
        }
        return (BaseChartGetter) getter;
    }

    public static int getStaticChartNamesNumber() {
        return getInstance().getChartNamesNumber();
    }

    /**
     * index names a group and runs from 0 to getStaticChartNamesNumber() - 1.
     */
    public static BaseChart[] getStaticChartTypes(int index) {
        return getInstance().getChartTypes(index);
    }

    public static BaseChartNameInt[] getStaticAllChartNames4Browser() {
        return getInstance().getAllChartNames4Browser();
    }
}
