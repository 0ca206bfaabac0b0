package com.fr.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;


/**
 * An entry that opens a process (workflow) by its name.
 */
public class ProcessEntry extends Entry {
    public static final ObjectTableMapper TABLE_MAPPER = createTableMapper(ProcessEntry.class, "FR_T_PROCESSENTRY");

    public ProcessEntry() {
    }

    public ProcessEntry(long parentId, String displayName, String path, String description) {
        super(parentId, displayName, path, description);
    }

    public int getEntryType() {
        return PROCESSENTRY;
    }

    public String createShowURL(String servletURL) {
        return servletURL + "?op=fr_process&processname=" + encode(path);
    }
}
