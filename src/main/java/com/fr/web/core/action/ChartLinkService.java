/*
 * Serves the chartlink op by passing each request to one ChartLinkActionCMD through the shared
 * action dispatcher. It does so only when the license check, run once at class load, allows
 * interactive charts.
 */
package com.fr.web.core.action;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartLinkService implements Service{
    private static boolean licensed = true;

    static{
        // Computed once when the class loads and not re-checked per request.
        licensed = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.INTERACTIVE_CHART.support();
    }

    private static ActionCMD[] actionCmds = new ActionCMD[]{
            new ChartLinkActionCMD()
    };

    public String actionOP() {
        return "chartlink";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception{
        // Without the license, every request fails with RegistEditionException naming the
        // interactive chart feature.
        if (!licensed) {
            throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
        }
        WebActionsDispatcher.dealForActionCMD(req,res,sessionID,actionCmds);
    }
}
