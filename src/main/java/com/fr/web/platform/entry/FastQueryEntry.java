package com.fr.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;


/**
 * An entry that opens a reportlet as a fast query.
 */
public class FastQueryEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(FastQueryEntry.class, "FR_T_FASTQUERYENTRY");

    public FastQueryEntry() {
    }

    public FastQueryEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return FASTQUERYENTRY;
    }

    public String createShowURL(String servletURL) {
        return servletURL + "?reportlet=" + encode(path) + "&op=fastquery";
    }
}
