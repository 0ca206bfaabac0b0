package com.fr.web.core.service;

/**
 * The engine's resource service (op=fr_resource): the commands over the server's resources.
 */
public class ResourceService extends CommandService {

    public String actionOP() {
        return "fr_resource";
    }

    /**
     * These run without a sessionID. The encryption commands, which need one, are in SESSION_CMDS.
     */
    private static final com.fr.web.core.ActionNoSessionCMD[] CMDS = {
            new com.fr.web.core.action.EmailSettingCMD(), new com.fr.web.core.action.EmailAttrCMD(),
            new com.fr.web.core.action.GetEmailColumnsCMD(), new com.fr.web.core.action.SaveEmailContactsAction(),
            new com.fr.web.core.action.PngImageAction(),
            // the server's management: settings, logs and the platform's pages
            new com.fr.web.core.action.BasicSettingsAction(), new com.fr.web.core.action.CacheSettingsAction(),
            new com.fr.web.core.action.CacheAttributeAction(), new com.fr.web.core.action.PrintSetCMD(),
            new com.fr.web.core.action.ConfigInfoAction(), new com.fr.web.core.action.ConnectionInfoCMD(),
            new com.fr.web.core.action.VisitInfoCMD(), new com.fr.web.core.action.VisitStateCMD(),
            new com.fr.web.core.action.OpStatisticsAction(), new com.fr.web.core.action.ReportOpDetailCMD(),
            new com.fr.web.core.action.ErrorLogDetailCMD(), new com.fr.web.core.action.FunctionListAction(),
            new com.fr.web.core.action.LicenseStatusAction(), new com.fr.web.core.action.LoginBoardAction(),
            new com.fr.web.core.action.LoginBoardSettingCMD(), new com.fr.web.core.action.CompanyWebsiteCMD(),
            new com.fr.web.core.action.AvailableFontsAction(), new com.fr.web.core.action.TableDataNameCMD(),
            new com.fr.web.core.action.ReportletTreeAction(), new com.fr.web.core.action.ViewSessionCMD(),
            new com.fr.web.core.action.ModuleSrcAction(), new com.fr.web.core.action.ConsoleLogAction(),
            new com.fr.web.core.action.ConsoleRegAction()};

    /**
     * These need the request's session; the other commands are in CMDS.
     */
    private static final com.fr.web.core.ActionCMD[] SESSION_CMDS = {
            new com.fr.web.core.action.EcpEncodeCMD(), new com.fr.web.core.action.ChangeEcpKeyCMD(),
            new com.fr.web.core.action.EcpBackupAction(), new com.fr.web.core.action.EcpRestartAction(),
            new com.fr.web.core.action.XmlDecryptAction()};

    /**
     * The encryption of the templates (ecp_encode, ecp_re, ecp_bak, ecp_re_start, ecp_de).
     */
    protected com.fr.web.core.ActionCMD[] sessionCMDs() {
        return SESSION_CMDS;
    }

    /**
     * The email settings (sc_email_set, sc_email_attr, sc_get_emailcols, save_email_contacts) and
     * the resources' images as PNG (fs_png); the server's settings, logs and management pages.
     */
    protected com.fr.web.core.ActionNoSessionCMD[] noSessionCMDs() {
        // Here CMDS is the no-session list. In this file the session list is SESSION_CMDS, unlike
        // the other services, where CMDS holds the session commands.
        return CMDS;
    }
}
