package com.fr.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;


/**
 * An entry that opens a link.
 */
public class URLEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(URLEntry.class, "FR_T_URLENTRY");

    public URLEntry() {
    }

    public URLEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return URLENTRY;
    }

    public String createShowURL(String servletURL) {
        return path;
    }
}
