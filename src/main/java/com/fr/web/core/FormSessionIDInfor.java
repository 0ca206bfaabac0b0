package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The session of an opened form (formlet): the form read from its template and the parameters it
 * was opened with.
 */
public class FormSessionIDInfor extends WidgetSessionIDInfor {

    private Form form;
    private Authentication currentAuthentication;

    /**
     * @param remoteAddress the address of the client
     * @param form          the form read from the template
     * @param tplPath       the template path
     * @param parameters    the parameters the form is opened with, may be null
     * @param au            the authentication of the request
     */
    public FormSessionIDInfor(String remoteAddress, Form form, String tplPath, Map parameters, Authentication au) {
        // remoteAddress, bookPath and parameterMap4Execute are fields of the superclass.
        this.remoteAddress = remoteAddress;
        this.form = form;
        this.bookPath = tplPath;
        this.currentAuthentication = au;
        // A fresh map per session with the parameters copied in, so later changes to the caller's
        // map don't reach it.
        this.parameterMap4Execute = CalculatorMap.createEmptyMap();
        if (parameters != null) {
            this.parameterMap4Execute.putAll(parameters);
        }
        // Creation counts as the session's first use.
        this.updateTime();
    }

    public String getBookPath() {
        return bookPath;
    }

    public TableDataSource getTableDataSource() {
        // The form itself serves as the session's source of data sets.
        return form;
    }

    /**
     * The form that the session shows.
     */
    public Form getForm2Show() {
        return form;
    }

    public IOFile getForm() {
        return form;
    }

    /**
     * The widget of the request's widgetname parameter.
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
        // A missing widgetname, or a form that has been released, gives null without any lookup.
        return widgetName == null || form == null ? null : form.getWidgetByName(widgetName);
    }

    protected Object resolveVariable(Object name, CalculatorProvider provider) {
        // Only "Current_Au" resolves, to the authentication the form was opened with; every other
        // name gives null.
        if (ComparatorUtils.equals(name, "Current_Au")) {
            return currentAuthentication;
        }
        return null;
    }

    /**
     * Forgets the form and the images the session placed.
     */
    public void release() {
        // The images are cleared first. After that the form is null, so getForm returns null and
        // inspectWidget finds nothing.
        clearImagesAndChartMap();
        this.form = null;
    }
}
