package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * The toolbar button that submits what was filled in without checking it.
 */
public class SubmitForcibly extends Button {

    public SubmitForcibly() {
        super("Submit Forcibly");
    }

    public String getXType() {
        return "submitforcibly";
    }

    /**
     * The script a click runs.
     */
    public JavaScriptImpl clickAction(Repository repository) {
        // Passing true skips the checks. That argument is the only difference from Submit's
        // script.
        return new JavaScriptImpl("contentPane.writeReport(true);");
    }
}
