/*
 * Lifecycle contract for a pluggable module: start and stop it, report whether its resources must
 * be released, and expose the value converter and the XML reading and writing hooks it
 * contributes.
 */
package com.fr.stable.module;

public interface Module {
    /**
     * These constants are fully qualified implementation class names, held as strings rather than
     * class references.
     */
    public static final String CHART_MODULE = "com.fr.chart.module.ChartModule";
    public static final String CHART_DESIGNER_MODULE = "com.fr.design.module.ChartDesignerModule";
    public static final String FORM_MODULE = "com.fr.form.module.FormModule";
    public static final String FORM_DESIGNER_MODULE = "com.fr.design.module.FormDesignerModule";
    public static final String PAGE_MODULE = "com.fr.page.module.PageModule";
	public static final String ENGINE_MODULE = "com.fr.report.module.EngineModule";
    public static final String PLUGIN_MODULE = "com.fr.module.PluginModule";

    public void  start();

    public void stop();

    public boolean isNeedReleaseResource();

    public com.fr.stable.script.ValueConverter valueConverter();

    public com.fr.stable.xml.ObjectTokenizer startXMLReadObjectTokenizer();

    public com.fr.stable.xml.ObjectXMLWriterFinder startObjectXMLWriterFinder();
}
