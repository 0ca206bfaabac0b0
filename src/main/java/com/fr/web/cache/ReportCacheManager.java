package com.fr.web.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The cached templates of the server, one ReportEntry per reportlet path.
 */
public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final Map entries = new HashMap();

    private ReportCacheManager() {
    }

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The entry of a template path, made on first use.
     */
    public ReportEntry getReportEntry(String bookPath) {
        // The lookup and the put run under one lock, so two threads asking for the same path get
        // the same entry.
        synchronized (entries) {
            ReportEntry entry = (ReportEntry) entries.get(bookPath);
            if (entry == null) {
                entry = new ReportEntry(bookPath);
                entries.put(bookPath, entry);
            }
            return entry;
        }
    }

    /**
     * Forgets every cached template.
     */
    public void clear() {
        synchronized (entries) {
            // Entries already handed out keep working; only later lookups make new ones.
            entries.clear();
        }
    }
}
