package com.fr.web.core.action;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.record.DBRecordManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the remote design commands share: signing in, locks, and sending the files of the server.
 */
public class DesignResourceUtils {

    private DesignResourceUtils() {
    }

    public static Authentication createAuthentication(String username, String password) {
        return new UsernamePasswordAuthentication(username, password);
    }

    /**
     * Lets the platform's authentication provider check the user and fill in its roles: only an
     * authenticated user passes. The designer's login is kept in the log database.
     */
    public static PrivilegeVote checkPrivilege(Authentication authentication) {
        boolean ok = false;
        try {
            ok = PrivilegeManager.getInstance().getAuthenticationProvider().authenticate(authentication)
                    && authentication.isAuthenticated();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        DBRecordManager.recordAccess("login", String.valueOf(authentication.getPrincipal()), null, ok);
        return ok ? PrivilegeVoteImpls.SUCCESS : PrivilegeVoteImpls.MP_AUTH_ERROR;
    }

    /**
     * Whether the user may change the file: no other user holds its lock. Writes why not. The
     * check is kept in the log database.
     */
    public static boolean checkResourceAccess(HttpServletResponse res, String path, ActionContext ac, String userId) throws Exception {
        String holder = ac.getLock(path);
        boolean free = holder == null || holder.equals(userId);
        DBRecordManager.recordAccess("change", ac.getUsername(userId), path, free);
        if (free) {
            return true;
        }
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print("locked by " + ac.getUsername(holder));
        pw.flush();
        pw.close();
        return false;
    }

    /**
     * Sends a template of reportlets/.
     */
    public static void openReportlet(HttpServletRequest req, HttpServletResponse res, String id, String resource,
                                     ActionContext ac, Object lock) throws Exception {
        send(res, resource, "reportlets");
    }

    /**
     * Sends the server's data connections and table data (datasource.xml).
     */
    public static void openDatasource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        OutputStream out = res.getOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        DatasourceManager.getInstance().writeXML(writer);
        writer.flush();
        out.close();
    }

    /**
     * Sends a file of classes/.
     */
    public static void openClasses(HttpServletRequest req, HttpServletResponse res) throws Exception {
        send(res, WebUtils.getHTTPRequestParameter(req, "resource"), "classes");
    }

    /**
     * Sends a file of the folder that design_prefix names.
     */
    public static void openDefault(HttpServletRequest req, HttpServletResponse res) throws Exception {
        send(res, WebUtils.getHTTPRequestParameter(req, "resource"), WebUtils.getHTTPRequestParameter(req, "design_prefix"));
    }

    /**
     * Sends a file of a folder of the environment; 404 when there is none or the name leaves the folder.
     */
    static void send(HttpServletResponse res, String name, String folder) throws Exception {
        Env env = FRContext.getCurrentEnv();
        InputStream in = name == null || Arrays.asList(name.split("[/\\\\]")).contains("..") ? null : env.readBean(name, folder);
        if (in == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, name);
            return;
        }
        OutputStream out = res.getOutputStream();
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.flush();
        out.close();
    }
}
