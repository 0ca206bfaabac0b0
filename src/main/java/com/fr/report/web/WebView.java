package com.fr.report.web;

/**
 * The settings of the data analysis (view) panel.
 */
public class WebView extends WebContent {

    /**
     * The view panel has no settings beyond the toolbars and listeners of WebContent.
     */
    public WebView() {
    }
}
