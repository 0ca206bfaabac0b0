/*
 * Routes "fr_view" requests to the data analysis commands, such as filtering, sorting, grouping,
 * drilling and expanding. It does so only when the license check passes.
 */
package com.fr.web.core.action;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrViewService extends LicensedService {
    private static ActionCMD[] actionCMDs = {
    		new ViewFilterAction(),
    		new SortReportAction(),
    		new ViewGroupCMD(),
            new ViewDrillCMD(),
            new ViewExpandCMD(),
            new ViewGroupGetTypeCMD(),
            new SortParentAction(),
            new CalColNamesAction()
    };

	@Override
	public String actionOP() {
		return "fr_view";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
			throws Exception {
		// Without a license, a RegistEditionException naming the data analysis feature is thrown,
		// and no command is dispatched.
		if(!isLicensed()){
		    throw new RegistEditionException(VT4FR.DATA_ANALYSIS);
		}
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
	}

}
