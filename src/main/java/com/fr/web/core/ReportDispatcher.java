package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.script.Calculator;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.core.Service;
import com.fr.web.core.action.ClusterAction;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request to the service registered for its op; the modules register the services.
 */
public class ReportDispatcher {

    /**
     * op (lower case) to Service; a later registration of the same op replaces the earlier one.
     */
    private static final Map SERVICES = new HashMap();

    private ReportDispatcher() {
    }

    /**
     * Registers services under their actionOP().
     *
     * @param services the services, may be null
     */
    public static void registerGroupService(Service[] services) {
        if (services == null) {
            return;
        }
        // HashMap is not thread safe, so registration and lookup both lock SERVICES.
        synchronized (SERVICES) {
            for (int i = 0; i < services.length; i++) {
                if (services[i] != null && services[i].actionOP() != null) {
                    // Locale.ENGLISH keeps the lower-casing the same on every default locale; the
                    // dotless i of Turkish is the known case. The lookup lowers with the same
                    // locale.
                    SERVICES.put(services[i].actionOP().toLowerCase(Locale.ENGLISH), services[i]);
                }
            }
        }
    }

    /**
     * Answers a request: the service of its op gets it, with the request's sessionID; a request
     * whose op names no service goes to the weblet it names (reportlet=, formlet=) if the
     * server's privilege filter lets it through; one with
     * neither, or whose handling fails, gets an error answer.
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        Service service = null;
        if (op != null) {
            synchronized (SERVICES) {
                service = (Service) SERVICES.get(op.toLowerCase(Locale.ENGLISH));
            }
        }
        // formulas rendered while the request is answered (${servletURL}, ${sessionID}, the
        // session's parameters) read these through the default name space
        Map variables = new HashMap();
        variables.put("servletURL", WebUtils.createServletURL(req));
        // The port is always written, even when it is the scheme's default.
        variables.put("serverURL", req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort());
        variables.put("contextPath", req.getContextPath());
        // the client's heart beat keeps its open sessions from their timeout
        variables.put("session_heart_beat", Boolean.TRUE);
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        if (sessionID != null) {
            variables.put("sessionID", sessionID);
            // The session's name space is installed only when the request names a session.
            Calculator.putThreadSavedNameSpace(SessionIDInfor.asNameSpace(sessionID));
        }
        // These values live on the thread. The finally below clears them so a pooled thread's next
        // request does not see them.
        Calculator.putThreadSavedVariables(variables);
        try {
            // in a cluster, a request for another member's session (or with cluster_redirect=) goes to it
            if (ClusterAction.redirectIfNeeded(req, res, WebUtils.getHTTPRequestParameter(req, "reportlet"), sessionID)) {
                return;
            }
            if (service == null) {
                // no service of the op: the weblet that the request names (reportlet=, formlet=...)
                Weblet weblet = WebletFactory.createWebletByRequest(req, res);
                if (weblet == null) {
                    writeError(res, op == null ? "No op given." : "Unknown op: " + op);
                } else {
                    // the server's privilege filter votes on the weblet first; it reads the
                    // template from reportlet=, where a form names it in formlet=
                    PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(!weblet.isForm() ? req : new HttpServletRequestWrapper(req) {
                        // Only the lookup of reportlet is redirected to formlet; every other
                        // parameter reads as it is.
                        public String getParameter(String name) {
                            return super.getParameter("reportlet".equals(name) ? "formlet" : name);
                        }
                    });
                    if (vote.isPermitted()) {
                        weblet.dealWeblet(req, res);
                    } else {
                        vote.action(req, res);
                    }
                }
                // The method returns here so service.process is never reached with a null service.
                return;
            }
            service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Once the response is committed, its status and headers can no longer change and
            // reset would throw. A committed answer keeps what was already sent.
            if (!res.isCommitted()) {
                res.reset();
                res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                writeMessage(res, "Error in op " + op + ": " + e.getMessage());
            }
        } finally {
            Calculator.putThreadSavedVariables(null);
            Calculator.putThreadSavedNameSpace(null);
        }
    }

    /**
     * The dispatcher's own answer to a request that names no known op or cmd: status 400 and the
     * message as plain text.
     */
    public static void writeError(HttpServletResponse res, String message) throws IOException {
        res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        writeMessage(res, message);
    }

    private static void writeMessage(HttpServletResponse res, String message) throws IOException {
        res.setContentType("text/plain;charset=UTF-8");
        // The writer encodes in UTF-8 to match the charset in the content type. Closing it closes
        // the response's output stream.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
        writer.print(message);
        writer.flush();
        writer.close();
    }
}
