package com.fr.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;


/**
 * An entry that opens a saved analysis (BI) report by its id.
 */
public class BIReportEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(BIReportEntry.class, "FR_T_BIREPORTENTRY");

    public BIReportEntry() {
    }

    public BIReportEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return BIREPORTENTRY;
    }

    public String createShowURL(String servletURL) {
        return servletURL + "?op=fr_bi&id=" + encode(path);
    }
}
