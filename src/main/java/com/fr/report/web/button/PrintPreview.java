package com.fr.report.web.button;

import com.fr.form.ui.Button;

/**
 * The toolbar button that opens the print preview.
 */
public class PrintPreview extends Button {

    public PrintPreview() {
        super("Print Preview");
    }

    public String getXType() {
        // This type name goes into the widget's config, so renaming it changes what the browser
        // receives.
        return "printpreview";
    }
}
