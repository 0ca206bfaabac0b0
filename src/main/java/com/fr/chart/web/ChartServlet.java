/*
 * Servlet whose startup module is the chart module class, which is loaded by name on the first
 * call and cached in a static field.
 */
package com.fr.chart.web;

import com.fr.web.BaseServlet;

/**
 * Servlet
 */
public class ChartServlet extends BaseServlet {

	private static final long serialVersionUID = 5544516869120339753L;
	private static Class<?> chartModuleClass;

    @Override
    public String moduleToStart() {
        // Lazy load without locking; concurrent first calls may each load the class before the
        // cache is set.
        Class<?> moduleClass = chartModuleClass;
        if (moduleClass == null) {
            moduleClass = chartModuleClass = loadClass("com.fr.chart.module.ChartModule");
        }

        return moduleClass.getName();
	}

    /**
     * Wraps a missing class in NoClassDefFoundError with the original exception as cause, so
     * callers need not handle a checked exception.
     */
    static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
