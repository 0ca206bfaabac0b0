package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar button that shows the previous page.
 */
public class Previous extends Button {

    public Previous() {
        super("Previous");
    }

    /**
     * This type name, sent with the config, marks this as the previous-page button.
     */
    public String getXType() {
        return "previous";
    }
}
