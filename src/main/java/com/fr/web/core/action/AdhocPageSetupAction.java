package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.main.impl.WorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the paper of the ad hoc template "reportname" upright or, with "landscape" true, lying.
 */
public class AdhocPageSetupAction extends ActionNoSessionCMD {
    /**
     * The values given to setOrientation and sent back as "orientation".
     */
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;

    public String getCMD() {
        return "ac_page_setup";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportname");
        WorkBook book = AdhocOpenAction.readTemplate(reportName);
        if (book == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "report not found"));
            return;
        }
        WorkSheet sheet = (WorkSheet) book.getTemplateReport(0);
        ReportSettingsProvider settings = sheet.getReportSettings();
        // Settings of another kind are replaced by fresh default ones, so their other values are
        // not kept.
        ReportSettings reportSettings = settings instanceof ReportSettings ? (ReportSettings) settings : new ReportSettings();
        PaperSetting paper = reportSettings.getPaperSetting() instanceof PaperSetting
                ? (PaperSetting) reportSettings.getPaperSetting() : new PaperSetting();
        // Only "true", in any case, means landscape; a missing or other value means portrait.
        paper.setOrientation("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "landscape")) ? LANDSCAPE : PORTRAIT);
        reportSettings.setPaperSetting(paper);
        sheet.setReportSettings(reportSettings);
        // The same template file is overwritten; the rest of the template stays as read.
        OutputStream out = FRContext.getCurrentEnv().writeBean(reportName + ".cpt", "reportlets/" + AdhocSaveAction.FOLDER);
        try {
            book.export(out);
        } finally {
            out.close();
        }
        // "orientation" reports the value stored, 0 or 1.
        WebUtils.printAsJSON(res, new JSONObject().put("success", true).put("orientation", paper.getOrientation()));
    }
}
