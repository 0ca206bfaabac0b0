package com.fr.web.core.service;

/**
 * The engine's resource service (op=fr_resource): the commands over the server's resources.
 */
public class ResourceService extends CommandService {

    public String actionOP() {
        return "fr_resource";
    }

    private static final com.fr.web.core.ActionNoSessionCMD[] CMDS = {
            new com.fr.web.core.action.EmailSettingCMD(), new com.fr.web.core.action.EmailAttrCMD(),
            new com.fr.web.core.action.GetEmailColumnsCMD(), new com.fr.web.core.action.SaveEmailContactsAction(),
            new com.fr.web.core.action.PngImageAction()};

    /**
     * The email settings (sc_email_set, sc_email_attr, sc_get_emailcols, save_email_contacts) and
     * the resources' images as PNG (fs_png).
     */
    protected com.fr.web.core.ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
