/*
 * Returns form widget data for a session as JSON text in the response. A request naming widgets
 * gets their data evaluated against the session's parameters and table data. Otherwise, a request
 * naming a chart editor gets that chart's display configuration at the requested size. Both paths
 * look up the form through the session registry and answer with a timeout error when the session
 * holds no form. A request with neither name writes nothing.
 */
package com.fr.web.core.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取表单组件
 */
public class FormSourceAction implements ActionCMD {
    /**
     * Chart width and height used when __chartsize__ is missing or is not JSON with integer width
     * and height.
     */
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;

    @Override
	public String getCMD() {
        return "form_getsource";
    }

    /**
     * Only widget sessions carry a form; any other session type, or a null lookup, yields null,
     * which the callers report as a timed-out session.
     */
    private Form getFormFromSession(SessionIDInfor infor) {
        if (infor instanceof WidgetSessionIDInfor) {
            return (Form) ((WidgetSessionIDInfor) infor).getForm();
        }
        return null;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Boolean.valueOf gives true only for "true", ignoring case; a missing parameter gives
        // false.
        boolean isContent = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "__isContent__"));
        String widgetName = WebUtils.getHTTPRequestParameter(req, "__widgetname__");

        if (StringUtils.isNotEmpty(widgetName)) {
            SessionIDInfor sessionIDInfor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            Form form = getFormFromSession(sessionIDInfor);
            if (form == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            // The calculator sees the request's session parameters as a name space and the
            // session's table data source, so widget formulas resolve against this session.
            Calculator c = Calculator.createCalculator();
            c.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
            c.setAttribute(TableDataSource.class
                    , sessionIDInfor.getTableDataSource());
            // When __isContent__ is true, __widgetname__ is one widget's name; otherwise it is
            // parsed as a JSON array of names such as ["a","b"], and malformed text throws out of
            // the method.
            writer.print(isContent ? FormConfig.getInstance().dealWithWidgetData(form.getWidgetByName(widgetName), c) : FormConfig.getInstance().dealWithWidgetData(form, new JSONArray(widgetName), c));
            writer.flush();
            writer.close();
            return;
        }

        String chartSourceName = WebUtils.getHTTPRequestParameter(req, "__chartsourcename__");
        if (StringUtils.isNotEmpty(chartSourceName)) {
            SessionIDInfor sessionIDInfor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            Form form = getFormFromSession(sessionIDInfor);
            if (form == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            // A widget that is missing or is not a chart editor leaves the response body empty.
            Widget editor = form.getWidgetByName(chartSourceName);

            if (editor instanceof BaseChartEditor) {
                int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
                try {
                    // A missing parameter, bad JSON or a missing key lands in the catch, but width
                    // may already be set when height fails: {"width":300} gives 300 by 100.
                    JSONObject json = new JSONObject(WebUtils.getHTTPRequestParameter(req, "__chartsize__"));
                    width = json.getInt("width");
                    height = json.getInt("height");
                } catch (Exception e) {
                    // 尺寸无效时使用默认尺寸
                }
                RepositoryDeal repositoryDeal = new RepositoryDeal(req, sessionIDInfor, 96);
                writer.print(((BaseChartEditor) editor).createJSONConfig2Show(width, height, repositoryDeal));
                writer.flush();
                writer.close();
            }
        }
    }
}
