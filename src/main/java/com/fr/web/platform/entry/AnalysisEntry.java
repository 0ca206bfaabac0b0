package com.fr.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;


/**
 * An entry that opens a reportlet for analysis (op=view).
 */
public class AnalysisEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(AnalysisEntry.class, "FR_T_ANALYSISENTRY");

    public AnalysisEntry() {
    }

    public AnalysisEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return ANALYSISENTRY;
    }

    public String createShowURL(String servletURL) {
        return servletURL + "?reportlet=" + encode(path) + "&op=view";
    }
}
