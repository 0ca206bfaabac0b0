package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * The toolbar button that checks and submits what was filled in.
 */
public class Submit extends Button {

    public Submit() {
        super("Submit");
    }

    public String getXType() {
        return "submit";
    }

    /**
     * The script a click runs.
     */
    public JavaScriptImpl clickAction(Repository repository) {
        // No argument is passed, so the fill-in is checked before it is submitted. SubmitForcibly
        // passes true instead.
        return new JavaScriptImpl("contentPane.writeReport();");
    }
}
