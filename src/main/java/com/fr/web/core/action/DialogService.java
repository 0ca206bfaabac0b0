/*
 * Dispatches dialog requests under "fr_dialog", such as export, print, page setup, parameter and
 * email dialogs, to session-bound ActionCMD handlers.
 */
package com.fr.web.core.action;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DialogService implements Service {
    private static ActionCMD[] handlers = {new ExportDialogAction(), new PrintDialogAction(), new PageSetupDialogAction(), new ParameterDialogAction(), new PrintServerDialogAction(), new EmailDialogAction(), new ConfirmDialogAction(), new SessionParametersAction()};

    public String actionOP() {
        return "fr_dialog";
    }

    /**
     * The op argument is unused; the session ID is passed through so each handler can find its
     * report session.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, handlers);
    }
}
