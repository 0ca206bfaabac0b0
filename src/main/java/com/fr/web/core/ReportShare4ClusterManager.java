package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The cluster share information of each template path.
 */
public class ReportShare4ClusterManager {

    private static final ReportShare4ClusterManager INSTANCE = new ReportShare4ClusterManager();

    /**
     * Entries are never removed: there is one per distinct bookPath ever asked for. The map is
     * guarded by the synchronized getter.
     */
    private final Map infos = new HashMap();

    private ReportShare4ClusterManager() {
    }

    public static ReportShare4ClusterManager getInstance() {
        return INSTANCE;
    }

    /**
     * The share information of a template path, made on first use.
     */
    public synchronized ClusterShareInfo getClusterShareInfo(String bookPath) {
        // Synchronized so two threads asking for a new path get the same info, not two. A null
        // path is a valid HashMap key.
        ClusterShareInfo info = (ClusterShareInfo) infos.get(bookPath);
        if (info == null) {
            info = new ClusterShareInfo();
            infos.put(bookPath, info);
        }
        return info;
    }
}
