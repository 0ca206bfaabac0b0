package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The pool of open sessions: a weblet request opens a session under a new id, later requests name
 * it by sessionID, and the timer closes the sessions that were idle longer than their timeout.
 */
public class ReportSessionRegistry {

    /**
     * How often the timer looks for timed-out sessions: every minute.
     */
    public static final long CHECK_INTERVAL = 60 * 1000L;

    /**
     * The timer that closes timed-out sessions; the engine module cancels it when it stops.
     */
    public static Timer timer = createTimer();

    /**
     * Maps each session id to its SessionIDInfor. The timer thread and request threads share it,
     * so every read and write locks on the map itself.
     */
    private static final Map SESSIONS = new HashMap();

    /**
     * SecureRandom, so a session id cannot be worked out from ids handed out before it.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ReportSessionRegistry() {
    }

    private static Timer createTimer() {
        // A daemon thread, so the timer alone never keeps the JVM running.
        Timer t = new Timer("ReportSessionRegistry", true);
        // The first check runs one interval after the class loads, then one interval after each
        // run.
        t.schedule(new TimerTask() {
            public void run() {
                // java.util.Timer cancels itself when a task throws, so everything is caught and
                // logged to keep later checks running.
                try {
                    closeTimeoutSessions();
                } catch (Throwable e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
        return t;
    }

    /**
     * Opens a session over the weblet with the request's parameters.
     *
     * @return the id of the new session, or null if the weblet could not make one; the error is
     * then answered on the response
     */
    public static String createSession(HttpServletRequest req, HttpServletResponse res, Weblet weblet) {
        SessionProvider provider;
        try {
            // Any failure of the weblet, checked or not, is answered as an error page. toString
            // stands in when the exception has no message.
            provider = weblet.createSessionIDInfor(req, WebUtils.getIpAddr(req), WebUtils.parameters4SessionIDInfor(req));
        } catch (Throwable e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e.getMessage() == null ? e.toString() : e.getMessage());
            return null;
        }
        // This also covers a null provider.
        if (!(provider instanceof SessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "The weblet made no session.");
            return null;
        }
        // a user's view whose function the licence does not support (write, analysis) is refused;
        // the built-in pages the server renders itself are not checked
        if (provider instanceof ReportSessionIDInfor && !(weblet instanceof EmbeddedTplReportlet)) {
            ShowWorkBookPolicy policy = ((ReportSessionIDInfor) provider).getPolicy();
            if (!policy.isLicSupported()) {
                // This refusal is thrown to the caller rather than answered on the response, and
                // no session is registered.
                throw new RegistEditionException(policy instanceof ShowWorkBookPolicy.Policy4Write ? VT4FR.ONLINE_WRITE : VT4FR.DATA_ANALYSIS);
            }
        }
        return registerSession((SessionIDInfor) provider);
    }

    /**
     * Puts a session in the pool under a new id, which it is given; in a cluster the id starts with
     * this member's service name (ClusterAction.addServicePrefix), so that the others forward to it.
     *
     * @return the id
     */
    public static String registerSession(SessionIDInfor infor) {
        synchronized (SESSIONS) {
            String id;
            do {
                // The number is 10000 plus nextInt of MAX_VALUE - 10000, so it lies from 10000 to
                // 2147483646 and always has at least five digits. The lookup is made on the
                // prefixed id, and a taken id is drawn again.
                id = ClusterAction.addServicePrefix(String.valueOf(10000 + RANDOM.nextInt(Integer.MAX_VALUE - 10000)));
            } while (SESSIONS.containsKey(id));
            infor.setSessionID(id);
            // Time is set before the put, so the timer never sees the session with a stale time.
            infor.updateTime();
            SESSIONS.put(id, infor);
            return id;
        }
    }

    /**
     * Whether a session of the id is open.
     */
    public static boolean isValid(String sessionID) {
        // Like every lookup, this counts as use and postpones the session's timeout.
        return getSessionIDInfor(sessionID) != null;
    }

    /**
     * The open session of an id, marked as used now; null if there is none.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor infor;
        synchronized (SESSIONS) {
            infor = (SessionIDInfor) SESSIONS.get(sessionID);
        }
        // A lookup counts as use, so every getter here keeps the session alive.
        if (infor != null) {
            infor.updateTime();
        }
        return infor;
    }

    /**
     * Same as getSessionIDInfor.
     */
    public static SessionIDInfor getSession(String sessionID) {
        return getSessionIDInfor(sessionID);
    }

    /**
     * Same as getSessionIDInfor.
     */
    public static SessionIDInfor getSessionInfo(String sessionID) {
        return getSessionIDInfor(sessionID);
    }

    /**
     * Same as getSessionIDInfor.
     */
    public static SessionIDInfor getSessionInfor(String sessionID) {
        return getSessionIDInfor(sessionID);
    }

    /**
     * Same as getSessionIDInfor.
     */
    public static SessionIDInfor getInfor(String sessionID) {
        return getSessionIDInfor(sessionID);
    }

    /**
     * The session the request's sessionID names; if there is none, the time-out error is answered
     * and null returned.
     */
    public static SessionIDInfor getInfor(HttpServletRequest req, HttpServletResponse res) {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        SessionIDInfor infor = getSessionIDInfor(sessionID);
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
        }
        return infor;
    }

    /**
     * Closes a session: takes it from the pool and releases what it holds.
     *
     * @return whether a session of the id was open
     */
    public static boolean closeSession(String sessionID) {
        SessionIDInfor infor;
        synchronized (SESSIONS) {
            // Only the caller whose remove returns the session releases it. Releasing is done
            // outside the lock so it does not hold up other requests.
            infor = (SessionIDInfor) SESSIONS.remove(sessionID);
        }
        if (infor == null) {
            return false;
        }
        release(infor);
        return true;
    }

    /**
     * Closes every session that was idle longer than its timeout.
     *
     * @return the number of sessions closed
     */
    public static int closeTimeoutSessions() {
        List timedOut = new ArrayList();
        synchronized (SESSIONS) {
            // Removing through the iterator is what allows removal while iterating the map without
            // ConcurrentModificationException.
            for (Iterator it = SESSIONS.values().iterator(); it.hasNext(); ) {
                SessionIDInfor infor = (SessionIDInfor) it.next();
                if (infor.isTimeout()) {
                    it.remove();
                    timedOut.add(infor);
                }
            }
        }
        // Sessions are released after the lock is given up. They are already out of the map, so no
        // lookup can return them.
        for (int i = 0; i < timedOut.size(); i++) {
            release((SessionIDInfor) timedOut.get(i));
        }
        return timedOut.size();
    }

    /**
     * The number of open sessions.
     */
    public static int getSessionCount() {
        synchronized (SESSIONS) {
            return SESSIONS.size();
        }
    }

    private static void release(SessionIDInfor infor) {
        // Errors are logged rather than thrown, so one failing session does not stop the others
        // from being released. If release throws, clearImagesAndChartMap is skipped.
        try {
            if (infor instanceof ReportSessionIDInfor) {
                ((ReportSessionIDInfor) infor).release();
            } else if (infor instanceof FormSessionIDInfor) {
                ((FormSessionIDInfor) infor).release();
            }
            infor.clearImagesAndChartMap();
        } catch (Throwable e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The open sessions, as a JSON array of their id, template, address, start and last use.
     */
    public static JSONArray sessionsToJSON() throws Exception {
        Object[] all;
        synchronized (SESSIONS) {
            // The map is copied under the lock, and the JSON is built from the copy without
            // holding it.
            all = SESSIONS.values().toArray();
        }
        JSONArray ja = new JSONArray();
        for (int i = 0; i < all.length; i++) {
            SessionIDInfor infor = (SessionIDInfor) all[i];
            JSONObject jo = new JSONObject();
            jo.put("sessionID", infor.getSessionID());
            if (infor instanceof ReportSessionIDInfor) {
                jo.put("path", ((ReportSessionIDInfor) infor).getBookPath());
            } else if (infor instanceof FormSessionIDInfor) {
                jo.put("path", ((FormSessionIDInfor) infor).getBookPath());
            }
            jo.put("ip", infor.getRemoteAddress());
            jo.put("startTime", infor.getStartTime());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * Answers the open sessions as JSON.
     */
    public static void viewSessions(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, sessionsToJSON());
    }

    /**
     * Ends a page of the request's session: a hidden field with the session's page count
     * (-1 when it is not known yet), which the page frame reads.
     */
    public static void writePageTail(HttpServletRequest req, PrintWriter writer) {
        SessionIDInfor infor = getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
        // Nothing is written for an unknown id or a session that is not a report. The lookup also
        // counts as use.
        if (!(infor instanceof ReportSessionIDInfor)) {
            return;
        }
        writer.print("<input type=\"hidden\" id=\"__totalpage__\" value=\"");
        writer.print(((ReportSessionIDInfor) infor).getPageCount());
        writer.print("\"/>");
    }
}
