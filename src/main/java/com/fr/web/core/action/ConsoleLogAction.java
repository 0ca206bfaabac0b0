/*
 * Handles the "console_svn" command by rendering the bundled logInfo.cpt template as an embedded
 * page under the form display policy. It reads no request parameters.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查看日志管理策略action
 */
public class ConsoleLogAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        EmbeddedReportletRenderer.writeEmbeddedPage(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/console/logInfo.cpt", new ShowWorkBookPolicy.Policy4Form()));

    }

    /**
     * 动作命令
     */
    public String getCMD() {
        return "console_svn";
    }

}
