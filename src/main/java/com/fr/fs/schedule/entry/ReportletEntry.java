package com.fr.fs.schedule.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.entry.Entry;

/**
 * An entry that opens a reportlet (a template under the reportlets folder).
 */
public class ReportletEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(ReportletEntry.class, "FR_T_REPORTLETENTRY");

    public ReportletEntry() {
    }

    public String getReportletPath() {
        return path;
    }

    public ReportletEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return REPORTLETENTRY;
    }

    public String createShowURL(String servletURL) {
        return servletURL + "?reportlet=" + encode(path);
    }
}
