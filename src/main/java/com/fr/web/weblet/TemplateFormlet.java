package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FRLogManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The formlet of a request's formlet parameter: the form read from the template path.
 */
public class TemplateFormlet extends ParameterFormlet {

    public TemplateFormlet(String path) {
        super(path);
    }

    public TemplateFormlet(String path, Map parameterMap) {
        super(path, parameterMap);
    }

    protected Form createForm(HttpServletRequest request) throws Exception {
        // The read is bracketed by start and end declarations. The end runs in finally, so it also
        // follows a failed read.
        FRLogManager.declareResourceReadStart(tplPath);
        try {
            return FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
        } catch (Exception e) {
            // Any failure is rethrown wrapped, never turned into a null form.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareResourceReadEnd();
        }
    }
}
