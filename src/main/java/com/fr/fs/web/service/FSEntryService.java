package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * The manager's work on the directory's entries (op=fs_entry): cmd=entry_add adds an entry of a
 * type (type, pid, name, path, description), cmd=entry_list lists a folder's entries,
 * cmd=entry_delete deletes one.
 */
public class FSEntryService extends FSCommandService {

    /**
     * Builds the entry class for a type code, and an unknown code throws IllegalArgumentException.
     * A folder keeps no path, so path is dropped for it.
     */
    static Entry createEntry(int type, long parentId, String name, String path, String description) {
        switch (type) {
            case Entry.FOLDERENTRY:
                return new FolderEntry(parentId, name, null, description);
            case Entry.REPORTLETENTRY:
                return new ReportletEntry(parentId, name, path, description);
            case Entry.FILEENTRY:
                return new FileEntry(parentId, name, path, description);
            case Entry.URLENTRY:
                return new URLEntry(parentId, name, path, description);
            case Entry.PROCESSENTRY:
                return new ProcessEntry(parentId, name, path, description);
            case Entry.FASTQUERYENTRY:
                return new FastQueryEntry(parentId, name, path, description);
            case Entry.ANALYSISENTRY:
                return new AnalysisEntry(parentId, name, path, description);
            case Entry.BIREPORTENTRY:
                return new BIReportEntry(parentId, name, path, description);
            default:
                throw new IllegalArgumentException("No entry type " + type);
        }
    }

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("entry_add") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // Nothing is read or changed unless the manager is logged in; otherwise only
                    // the error is answered.
                    if (requireManager(req, res)) {
                        // A missing or unparsable type becomes -1, and createEntry throws on it
                        // unless -1 is an entry type. A missing pid becomes -1. The long is cast
                        // to int, so values beyond int range wrap.
                        Entry entry = createEntry((int) longParam(req, "type", -1), longParam(req, "pid", -1),
                                param(req, "name"), param(req, "path"), param(req, "description"));
                        // Answers the id the control gives together with the type of the entry
                        // actually built.
                        long id = EntryControl.getInstance().addEntry(entry);
                        WebUtils.printAsJSON(res, new JSONObject().put("id", id).put("type", entry.getEntryType()));
                    }
                }
            },
            new FSCMD("entry_list") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    if (requireManager(req, res)) {
                        JSONArray ja = new JSONArray();
                        // A missing pid asks for the children of -1.
                        List entries = EntryControl.getInstance().getChildren(longParam(req, "pid", -1));
                        for (int i = 0; i < entries.size(); i++) {
                            ja.put(((Entry) entries.get(i)).createJSONConfig());
                        }
                        WebUtils.printAsJSON(res, ja);
                    }
                }
            },
            new FSCMD("entry_delete") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    if (requireManager(req, res)) {
                        // Type and id together name the entry, and missing ones become -1. success
                        // is whatever deleteEntry returns.
                        boolean done = EntryControl.getInstance().deleteEntry((int) longParam(req, "type", -1), longParam(req, "id", -1));
                        WebUtils.printAsJSON(res, new JSONObject().put("success", done));
                    }
                }
            }
    };

    public String actionOP() {
        return "fs_entry";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
