package com.fr.report.web;

/**
 * The settings of the paged preview panel.
 */
public class WebPage extends WebContent {
    /**
     * This is false until it is set, so pages are not scaled by default.
     */
    private boolean autoScaleWhenEmbeddedInIframe;

    public WebPage() {
    }

    /**
     * Whether the page is scaled to fit when it is shown inside an iframe.
     */
    public boolean isAutoScaleWhenEmbeddedInIframe() {
        return autoScaleWhenEmbeddedInIframe;
    }

    public void setAutoScaleWhenEmbeddedInIframe(boolean autoScale) {
        this.autoScaleWhenEmbeddedInIframe = autoScale;
    }
}
