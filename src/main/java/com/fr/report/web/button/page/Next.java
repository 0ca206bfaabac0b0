package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar button that shows the next page.
 */
public class Next extends Button {

    public Next() {
        super("Next");
    }

    /**
     * This type name, sent with the config, marks this as the next-page button.
     */
    public String getXType() {
        return "next";
    }
}
