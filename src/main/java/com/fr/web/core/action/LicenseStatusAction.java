/*
 * Handles "sc_version_info" without a session. It renders the embedded Registered form template
 * when a license is found; otherwise it logs a localized error and renders the Unregistered
 * template.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseStatusAction extends ActionNoSessionCMD{
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if(hasLicense()){
            EmbeddedReportletRenderer.render(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/Registered.cpt", new ShowWorkBookPolicy.Policy4Form()));
        } else {
            FRContext.getLogger().error(Inter.getLocText("NS_register_lic"));
            EmbeddedReportletRenderer.render(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/Unregistered.cpt", new ShowWorkBookPolicy.Policy4Form()));
        }
    }

    /**
     * 是否存在License
     * @return 存在则true
     */
    private boolean hasLicense(){
        // When the configuration uses lock-based licensing, the license file is not checked.
        if(ConfigManager.getInstance().isLicUseLock()){
            return true;
        }
        // A license counts as present when the environment can read FineReport.lic from the
        // resources folder; any exception while reading counts as no license.
        try{
            return FRContext.getCurrentEnv().readBean("FineReport.lic", "resources") != null;
        } catch (Exception e){
            return false;
        }
    }

    public String getCMD() {
        return "sc_version_info";
    }
}
