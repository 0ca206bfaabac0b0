package com.fr.fs.schedule.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.entry.Entry;

/**
 * A folder of the directory: it holds the entries whose parent it is, and opens nothing.
 */
public class FolderEntry extends Entry {
    /**
     * Folders are kept in table FR_T_FOLDERENTRY.
     */
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(FolderEntry.class, "FR_T_FOLDERENTRY");

    public FolderEntry() {
    }

    public FolderEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return FOLDERENTRY;
    }

    /**
     * A folder opens nothing, so its URL is null rather than empty, and callers must check for it.
     */
    public String createShowURL(String servletURL) {
        return null;
    }
}
