/*
 * Routes requests for the "fr_edit" operation to a fixed set of edit-related commands through
 * WebActionsDispatcher. The op argument is not consulted.
 */
package com.fr.web.core.action;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrEditService implements Service {
    /**
     * One static array of command instances is shared by every request this service handles.
     */
    private static ActionCMD[] actionCMDs = {
    		new EditPageCMD(),
    		new SaveReportAction(),
    		new ReadEditContentCMD(),
    		new EditCellCMD(),
            new EditVerifyCMD()
    };

	@Override
	public String actionOP() {
		return "fr_edit";
	}

	/**
	 * Selecting among actionCMDs is left to dealForActionCMD, which receives the session id.
	 */
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
		
	}

}
