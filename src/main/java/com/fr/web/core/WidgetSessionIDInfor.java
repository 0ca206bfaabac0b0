package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.form.ui.Widget;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A session whose page holds widgets: it can find the widget a request names and the form of the
 * page.
 */
public abstract class WidgetSessionIDInfor extends SessionIDInfor {

    /**
     * The widget the request names (by its widgetname or location parameter), or null.
     */
    public abstract Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * The form (template) the session's widgets come from.
     */
    public abstract IOFile getForm();
}
