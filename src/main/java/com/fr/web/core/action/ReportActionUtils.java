package com.fr.web.core.action;

import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;

/**
 * What the page frame of a report session says about its parameter panel and its loading sign.
 */
public class ReportActionUtils {

    private ReportActionUtils() {
    }

    /**
     * The config of the parameter panel: whether it is shown (the request asks for it and the
     * template has a parameter panel that shows).
     */
    public static JSONObject parameterPanelConfig(Repository repository, boolean showParameterPanel) throws JSONException {
        JSONObject config = new JSONObject();
        ReportParameterAttr attr = parameterAttr(repository);
        boolean show = showParameterPanel && attr != null && attr.isShowWindow() && attr.getParameterUI() != null;
        config.put("show", show);
        return config;
    }

    /**
     * Writes the loading sign of a panel: the div the page shows until the panel's content is in.
     */
    public static void writeLoading(Repository repository, PrintWriter writer, String panelType, boolean showParameterPanel) {
        writer.print("<div class=\"fr-core-loading\" panel=\"");
        writer.print(panelType == null ? "" : panelType);
        writer.print("\" pi=\"");
        writer.print(showParameterPanel);
        writer.print("\">");
        writer.print(Inter.getLocText("Loading"));
        writer.print("</div>");
        writer.flush();
    }

    private static ReportParameterAttr parameterAttr(Repository repository) {
        SessionIDInfor infor = RepositoryHelper.getSessionIDInfor(repository);
        if (!(infor instanceof ReportSessionIDInfor)) {
            return null;
        }
        TemplateWorkBook book = ((ReportSessionIDInfor) infor).getWorkBookDefine();
        return book == null ? null : book.getReportParameterAttr();
    }
}
