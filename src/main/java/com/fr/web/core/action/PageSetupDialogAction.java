package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.ComparatorUtils;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page setup dialog's data: the paper and margins of a sheet (reportIndex), under the keys
 * that change_page_setup reads back (millimetres in China, inches elsewhere).
 */
public class PageSetupDialogAction implements ActionCMD {

    public String getCMD() {
        return "page_setup_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        // An expired or unknown session gets the error page and no JSON.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // A missing reportIndex reads as 0, the first sheet.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ReportSettingsProvider settings = rsi.getReport2Show(reportIndex).getReportSettings();
        // A sheet without its own settings falls back to the defaults.
        if (settings == null) {
            settings = ReportSettings.DEFAULTSETTINGS;
        }
        PaperSettingProvider paper = settings.getPaperSetting();
        // The server's locale picks the unit, not the request's. Only exactly Locale.CHINA gives
        // millimetres; every other locale gets inches.
        boolean mm = ComparatorUtils.equals(Locale.CHINA, FRContext.getLocale());
        JSONObject jo = new JSONObject();
        // Orientation 0 is portrait, and any other value reports "false".
        jo.put("PORTRAIT", String.valueOf(paper.getOrientation() == 0)); // read back as strings by change_page_setup
        PaperSize size = paper.getPaperSize();
        String name = null;
        // The first predefined size equal to the paper names it. A null size skips the search and
        // leaves PREDEFINED "false".
        for (int i = 0; size != null && i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
            if (ComparatorUtils.equals(size, ReportConstants.PaperSizeNameSizeArray[i][1])) {
                name = (String) ReportConstants.PaperSizeNameSizeArray[i][0];
                break;
            }
        }
        jo.put("PREDEFINED", String.valueOf(name != null));
        if (name != null) {
            jo.put("PAPERSIZE", name);
        }
        // Width and height are sent for predefined sizes too, so the dialog always has the
        // dimensions.
        if (size != null) {
            jo.put("USER_WIDTH", value(size.getWidth(), mm));
            jo.put("USER_HEIGHT", value(size.getHeight(), mm));
        }
        Margin margin = paper.getMargin();
        if (margin != null) {
            jo.put("MARGIN_TOP", value(margin.getTop(), mm));
            jo.put("MARGIN_LEFT", value(margin.getLeft(), mm));
            jo.put("MARGIN_BOTTOM", value(margin.getBottom(), mm));
            jo.put("MARGIN_RIGHT", value(margin.getRight(), mm));
        }
        jo.put("UNIT", mm ? "mm" : "inch");
        WebUtils.printAsJSON(res, jo);
    }

    /**
     * Converts to millimetres or inches by the flag. A missing unit reads as 0.
     */
    private static double value(UNIT unit, boolean mm) {
        if (unit == null) {
            return 0;
        }
        return mm ? unit.toMMValue4Scale2() : unit.toINCHValue4Scale3();
    }
}
