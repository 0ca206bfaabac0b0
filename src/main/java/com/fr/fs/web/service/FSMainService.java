package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's main page (op=fs_main) for the logged-in user: without cmd the page;
 * cmd=module_getrootreports the entries of a folder that he may see; cmd=entry_report opens a
 * reportlet entry; cmd=entry_file sends a file entry's file.
 */
public class FSMainService extends FSCommandService {

    /**
     * The entry of the request's id that the user may open, or null (after answering an error).
     */
    static Entry openableEntry(HttpServletRequest req, HttpServletResponse res, int type) throws Exception {
        Long userID = requireUser(req, res);
        if (userID == null) {
            return null;
        }
        // A missing id looks up -1.
        Entry entry = EntryControl.getInstance().getEntry(type, longParam(req, "id", -1));
        // A missing entry and one the user may not open give the same error, so the answer does
        // not tell which it was.
        if (entry == null || !UserControl.getInstance().hasEntryPrivilege(userID.longValue(), type, entry.getId())) {
            ReportDispatcher.writeError(res, "No such entry, or it may not be opened.");
            return null;
        }
        return entry;
    }

    /**
     * Only the children of the folder that the user may see, each as its JSON config, in the
     * control's order.
     */
    static JSONArray entries4User(long userID, long parentID) throws Exception {
        JSONArray ja = new JSONArray();
        List entries = EntryControl.getInstance().getChildren4User(userID, parentID);
        for (int i = 0; i < entries.size(); i++) {
            ja.put(((Entry) entries.get(i)).createJSONConfig());
        }
        return ja;
    }

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("module_getrootreports") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID != null) {
                        // A missing id asks for the children of -1.
                        WebUtils.printAsJSON(res, entries4User(userID.longValue(), longParam(req, "id", -1)));
                    }
                }
            },
            new FSCMD("entry_report") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Entry entry = openableEntry(req, res, Entry.REPORTLETENTRY);
                    if (entry != null) {
                        // Redirects to where the reportlet shows, built on this servlet's URL.
                        res.sendRedirect(((ReportletEntry) entry).createShowURL(WebUtils.createServletURL(req)));
                    }
                }
            },
            new FSCMD("entry_file") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Entry entry = openableEntry(req, res, Entry.FILEENTRY);
                    if (entry == null) {
                        return;
                    }
                    String path = ((FileEntry) entry).getPath();
                    // A path holding ".." is refused before anything is read from reportlets. It
                    // answers like a null path or a missing file.
                    InputStream in = path == null || path.indexOf("..") >= 0 ? null
                            : FRContext.getCurrentEnv().readBean(path, "reportlets");
                    if (in == null) {
                        ReportDispatcher.writeError(res, "The entry's file is not there.");
                        return;
                    }
                    // Sent as raw bytes whatever the file holds.
                    res.setContentType("application/octet-stream");
                    OutputStream out = res.getOutputStream();
                    // The input is closed even when copying fails. The response stream is only
                    // flushed, never closed here.
                    try {
                        byte[] buf = new byte[4096];
                        // Copies up to 4096 bytes at a time until read gives -1.
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    out.flush();
                }
            }
    };

    public String actionOP() {
        return "fs_main";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        if (param(req, "cmd") == null) {
            // Without cmd, a visitor who is not logged in is sent to the login page instead of the
            // main page.
            Long userID = currentUserID(req);
            if (userID == null) {
                res.sendRedirect(WebUtils.createServletURL(req) + "?op=fs_load");
                return;
            }
            Map map = new HashMap();
            map.put("servletURL", WebUtils.createServletURL(req));
            // The session exists here, since currentUserID found an id in it.
            map.put("username", req.getSession().getAttribute("fr_username"));
            WebUtils.writeOutTemplate("/com/fr/fs/web/main.html", res, map);
            return;
        }
        super.process(req, res, op, sessionID);
    }
}
