package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar button that shows the first page.
 */
public class First extends Button {

    public First() {
        super("First");
    }

    /**
     * This type name, sent with the config, marks this as the first-page button.
     */
    public String getXType() {
        return "first";
    }
}
