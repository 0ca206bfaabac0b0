package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * The toolbar field that shows the page number and goes to the page typed in.
 */
public class PageNavi extends Button {

    public PageNavi() {
        // No label is passed, because this widget shows the page number rather than text.
        super();
    }

    public String getXType() {
        return "pagenavi";
    }
}
