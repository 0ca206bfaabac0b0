package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar button that shows the last page.
 */
public class Last extends Button {

    public Last() {
        super("Last");
    }

    /**
     * This type name, sent with the config, marks this as the last-page button.
     */
    public String getXType() {
        return "last";
    }
}
