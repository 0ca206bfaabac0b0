/*
 * Registers the chart module's pieces with the platform when the module starts. start runs the
 * base start and then init, which first registers XML tag readers for chart objects and then maps
 * data keys to chart data classes through StableFactory. The remaining methods give the web layer
 * its chart script lists and add the chart services after the base module's ones. The static Class
 * fields cache the classes that registerData4Chart loads by name.
 */
package com.fr.chart.module;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.web.Chart4BSService;
import com.fr.chart.web.ChartRelateService;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;

public class ChartModule extends BaseModule {

    /**
     * super.start runs before init, so base module setup is in place before the chart
     * registrations are added.
     */
    @Override
    public void start() {
        super.start();
        init();
    }

    public void init() {
        registerXML4Chart();
        registerData4Chart();
    }

    /**
     * Each tag name is paired with a fresh prototype instance; ChartIcon4ADHOC takes a Chart in
     * its constructor, so a separate new Chart is built for it.
     */
    private void registerXML4Chart() {
        StableFactory.registerXMLDescription("CC", new ChartCollection());
        StableFactory.registerXMLDescription("CP", new ChartPainter());
        StableFactory.registerXMLDescription("Chart", new Chart());
        StableFactory.registerXMLDescription("BaseNormalReportDefinition", new NormalReportDataDefinition());
        StableFactory.registerXMLDescription("ChartIcon4ADHOC", new ChartIcon4ADHOC(new Chart()));

    }

    /**
     * Each entry uses the cached Class when the static field is set, and otherwise loads the class
     * by name and stores it, so a repeated init reuses what was loaded. A missing class surfaces
     * as NoClassDefFoundError from loadClass and stops the registrations after it.
     */
    private void registerData4Chart() {
        StableFactory.registerObDescription("BaseChartGetter", (chartGetterClass == null) ? (chartGetterClass = loadClass("com.fr.chart.chartattr.ChartGetter")) : chartGetterClass);
        StableFactory.registerObDescription("BubbleData", (bubbleChartDataClass == null) ? (bubbleChartDataClass = loadClass("com.fr.chart.chartdata.BubbleChartData")) : bubbleChartDataClass);
        StableFactory.registerObDescription("NormalData", (normalChartDataClass == null) ? (normalChartDataClass = loadClass("com.fr.chart.chartdata.NormalChartData")) : normalChartDataClass);
        StableFactory.registerObDescription("ScatterData", (scatterChartDataClass == null) ? (scatterChartDataClass = loadClass("com.fr.chart.chartdata.ScatterChartData")) : scatterChartDataClass);
        StableFactory.registerObDescription("MapData", (mapChartDataClass == null) ? (mapChartDataClass = loadClass("com.fr.chart.chartdata.MapChartData")) : mapChartDataClass);
        StableFactory.registerObDescription("GisMapData", (gisMapChartDataClass == null) ? (gisMapChartDataClass = loadClass("com.fr.chart.chartdata.GisMapChartData")) : gisMapChartDataClass);
        StableFactory.registerObDescription("StockData", (stockChartDataClass == null) ? (stockChartDataClass = loadClass("com.fr.chart.chartdata.StockChartData")) : stockChartDataClass);
        StableFactory.registerObDescription("MeterData", (meterChartDataClass == null) ? (meterChartDataClass = loadClass("com.fr.chart.chartdata.MeterChartData")) : meterChartDataClass);
        StableFactory.registerObDescription("GanttData", (ganttChartDataClass == null) ? (ganttChartDataClass = loadClass("com.fr.chart.chartdata.GanttChartData")) : ganttChartDataClass);
        StableFactory.registerObDescription("BaseMapAreaValue", (mapAreaValueClass == null) ? (mapAreaValueClass = loadClass("com.fr.chart.chartdata.MapAreaValue")) : mapAreaValueClass);
        StableFactory.registerObDescription("BaseMapTitleValue", (mapTitleValueClass == null) ? (mapTitleValueClass = loadClass("com.fr.chart.chartdata.MapTitleValue")) : mapTitleValueClass);
        StableFactory.registerObDescription("BaseSeriesDefinition", (seriesDefinitionClass == null) ? (seriesDefinitionClass = loadClass("com.fr.chart.chartdata.SeriesDefinition")) : seriesDefinitionClass);
    }

    /**
     * Script resource paths handed to browser clients, in the listed order.
     */
    public String[] getChartFiles4WebClient() {
        return new String[]{"/com/fr/web/core/js/chart.constants.js",//chart的静态变量
                "/com/fr/web/core/js/chart.shape.js",//画图等工具
                "/com/fr/web/core/js/chart.plotattr.js",//各类图一些具体的绘制以及鼠标悬浮画刷显示
                "/com/fr/web/core/js/chart.glyph.js",//其他组件:图例、标题、说明
                "/com/fr/web/core/js/chart.event.js",//鼠标、键盘事件绑定
                "/com/fr/web/core/js/chart.widget.js"//图表dom初始化
        };
    }

    /**
     * Same list as getChartFiles4WebClient, with excanvas.js inserted just before chart.widget.js
     * for older IE, as its comment says.
     */
    public String[] getChartFiles4IEWebClient() {
        return new String[]{"/com/fr/web/core/js/chart.constants.js",//chart的静态变量
                "/com/fr/web/core/js/chart.shape.js",//画图等工具
                "/com/fr/web/core/js/chart.plotattr.js",//各类图一些具体的绘制以及鼠标悬浮画刷显示
                "/com/fr/web/core/js/chart.glyph.js",//其他组件:图例、标题、说明
                "/com/fr/web/core/js/chart.event.js",//鼠标、键盘事件绑定
                "/com/fr/web/core/js/excanvas.js",//兼容IE低版本
                "/com/fr/web/core/js/chart.widget.js"//图表dom初始化
        };
    }

    /**
     * The three chart services are appended after those returned by the base module.
     */
    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{new Chart4BSService(), new ChartRelateService(), new com.fr.web.core.action.ChartLinkService()});
    }

    /**
     * Adding an empty array leaves the result holding the same creators as the base module.
     */
    public WebletCreator[] webletCreator4Register() {
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{});
    }

    /**
     * Lazy caches filled by registerData4Chart; they are static, so every ChartModule instance
     * shares them.
     */
    static Class chartGetterClass;
    static Class bubbleChartDataClass;
    static Class normalChartDataClass;
    static Class scatterChartDataClass;
    static Class mapChartDataClass;
    static Class gisMapChartDataClass;
    static Class stockChartDataClass;
    static Class meterChartDataClass;
    static Class ganttChartDataClass;
    static Class mapAreaValueClass;
    static Class mapTitleValueClass;
    static Class seriesDefinitionClass;

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
