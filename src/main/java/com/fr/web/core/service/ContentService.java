package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.action.AppendWebDataCMD;
import com.fr.web.core.action.DeleteWebDataCMD;
import com.fr.web.core.action.ReadWriteContentAction;
import com.fr.web.core.action.SaveWContentCMD;
import com.fr.web.core.action.SheetPositionCMD;
import com.fr.web.core.action.SubmitWReportCMD;
import com.fr.web.core.action.UndeleteDataAction;
import com.fr.web.core.action.WriteVerifyAction;

/**
 * The engine's content service (op=fr_content): the commands that write the content of a session.
 */
public class ContentService extends CommandService {

    public String actionOP() {
        return "fr_content";
    }

    /**
     * Every command here works on the session; noSessionCMDs stays empty, so none runs without
     * one.
     */
    private static final ActionCMD[] CMDS = {
            new ReadWriteContentAction(), new SheetPositionCMD(), new WriteVerifyAction(),
            new SaveWContentCMD(), new DeleteWebDataCMD(), new UndeleteDataAction(),
            new SubmitWReportCMD(), new AppendWebDataCMD()
    };

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }
}
