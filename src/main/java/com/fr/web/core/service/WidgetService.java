package com.fr.web.core.service;

import com.fr.data.TableDataSource;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.Widget;
import com.fr.script.Calculator;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's widget service (op=fr_widget): the widgets of a session's page.
 */
public class WidgetService extends CommandService {

    /**
     * Both commands need a widget session.
     */
    private static final ActionCMD[] CMDS = {new WidgetConfigCMD(), new WidgetDataCMD()};

    public String actionOP() {
        return "fr_widget";
    }

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=widget_config: the JSON config of the widget the request names (widgetname or location).
     */
    public static class WidgetConfigCMD implements ActionCMD {
        public String getCMD() {
            return "widget_config";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            // Null sessions and sessions that are not widget sessions both get the time-out error.
            if (!(infor instanceof WidgetSessionIDInfor)) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            Widget widget = ((WidgetSessionIDInfor) infor).inspectWidget(req, res);
            // A request that names no known widget answers {} rather than an error.
            JSONObject jo = widget == null ? new JSONObject()
                    : widget.createJSONConfig(new ReportRepositoryDeal(req, infor, 96), infor.createSessionCalculator(req, res));
            WebUtils.printAsJSON(res, jo);
        }
    }

    /**
     * cmd=widget_data: the data of the data control the request names (widgetname or location),
     * e.g. a tree's nodes; an empty array for a widget that is no data control.
     */
    public static class WidgetDataCMD implements ActionCMD {
        public String getCMD() {
            return "widget_data";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            if (!(infor instanceof WidgetSessionIDInfor)) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            Widget widget = ((WidgetSessionIDInfor) infor).inspectWidget(req, res);
            // The data sets are set on this calculator before createJSONData receives it, so the
            // control's data sees them.
            Calculator c = infor.createSessionCalculator(req, res);
            // the session's own data sets (its form's or book's) come before the server's
            c.setAttribute(TableDataSource.class, infor.getTableDataSource());
            // A null widget, a widget that is no data control, or a control returning null all
            // answer "[]".
            JSONArray data = widget instanceof DataControl ? ((DataControl) widget).createJSONData(infor, c, req) : null;
            WebUtils.printAsJSON(res, data == null ? new JSONArray() : data);
        }
    }
}
