/*
 * Applies paper orientation, paper size and margins from the request to one report of a live
 * session. The __parameters__ JSON carries the values and reportIndex selects the report. Custom
 * sizes and margins are read as inches unless the server locale is Locale.CHINA, where they are
 * millimetres. After building a PaperSetting, it clears the session's cached print-preview page
 * set and page-set chain. It then stores the setting on the report's settings, creating those
 * settings if absent.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.ComparatorUtils;
import org.json.JSONObject;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改页面设置的命令
 */
public class ChangePageSetupCMD implements ActionCMD {

    public String getCMD() {
        return "change_page_setup";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (reportSessionIDInfor == null) { // 已超时
            // The expired session is reported through the error handler and nothing is changed.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \""
                    + sessionID + "\" time out.");
            return;
        }

        Locale locale = FRContext.getLocale();
        String parameters = WebUtils.getHTTPRequestParameter(req, "__parameters__");
        JSONObject jo = new JSONObject(parameters);
        // reportIndex must parse as an int; a missing or non-numeric value throws
        // NumberFormatException out of this command.
        int r_index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        /* 设置纸张 */
        PaperSettingProvider pprovider = new PaperSetting();
        // Orientation is 0 when PORTRAIT is exactly "true" and 1 for any other value.
        boolean portrait = ComparatorUtils.equals(jo.getString("PORTRAIT"), "true");
        pprovider.setOrientation(portrait ? 0 : 1);

        boolean isPre = ComparatorUtils.equals(jo.getString("PREDEFINED"), "true");
        if (isPre) {
            String paperSize = jo.getString("PAPERSIZE");
            // Matches PAPERSIZE against element 0 of each predefined entry and uses the PaperSize
            // in element 1. If no name matches, no paper size is set.
            for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
                Object[] ob = ReportConstants.PaperSizeNameSizeArray[i];
                if (ComparatorUtils.equals(paperSize, ob[0])) {
                    pprovider.setPaperSize((PaperSize) ob[1]);
                    break;
                }
            }
        } else {
            float width = jo.getFloat("USER_WIDTH");
            float height = jo.getFloat("USER_HEIGHT");
            PaperSize paperSize = new PaperSize();
            // Units follow the server locale, not the request's: USER_WIDTH 210 means 210 mm under
            // Locale.CHINA but 210 inches elsewhere.
            if (!ComparatorUtils.equals(Locale.CHINA, locale)) {
                paperSize.setWidth(new INCH(width));
                paperSize.setHeight(new INCH(height));
            } else {
                paperSize.setWidth(new MM(width));
                paperSize.setHeight(new MM(height));

            }
            pprovider.setPaperSize(paperSize);
        }

        /* 设置页边距 */
        float top = jo.getFloat("MARGIN_TOP");
        float left = jo.getFloat("MARGIN_LEFT");
        float bottom = jo.getFloat("MARGIN_BOTTOM");
        float right = jo.getFloat("MARGIN_RIGHT");
        // Margins use the same unit rule, so MARGIN_TOP 0.5 becomes half an inch outside
        // Locale.CHINA and half a millimetre inside it.
        Margin margin = new Margin();
        if (!ComparatorUtils.equals(Locale.CHINA, locale)) {
            margin.setTop(new INCH(top));
            margin.setLeft(new INCH(left));
            margin.setBottom(new INCH(bottom));
            margin.setRight(new INCH(right));
        } else {
            margin.setTop(new MM(top));
            margin.setLeft(new MM(left));
            margin.setBottom(new MM(bottom));
            margin.setRight(new MM(right));
        }
        pprovider.setMargin(margin);
        /* 设置报表设置 */
        ReportSettingsProvider settings = reportSessionIDInfor.getReport2Show(r_index).getReportSettings();
        // A report without settings gets a fresh ReportSettings attached, so the paper setting has
        // a place to be stored.
        if (settings == null) {
            settings = new ReportSettings();
            reportSessionIDInfor.getReport2Show(r_index).setReportSettings(settings);
        }
        // Clears the session's cached print-preview page set and page-set chain before the new
        // paper setting is stored on the report.
        reportSessionIDInfor.clearPrintPreviewPageSet();
        reportSessionIDInfor.clearPageSetChain();
        settings.setPaperSetting(pprovider);
    }

}
