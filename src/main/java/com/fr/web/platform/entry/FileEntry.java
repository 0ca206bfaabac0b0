package com.fr.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;


/**
 * An entry that opens a file of the server's home folder, its path relative to the reportlets folder.
 */
public class FileEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(FileEntry.class, "FR_T_FILEENTRY");

    public FileEntry() {
    }

    public FileEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return FILEENTRY;
    }

    public String createShowURL(String servletURL) {
        return servletURL + "?op=fs_main&cmd=entry_file&id=" + getId();
    }
}
