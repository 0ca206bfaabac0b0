package com.fr.stable.web;

import com.fr.data.TableDataSource;

/**
 * The server-side state of one opened weblet, kept under its session id.
 */
public interface SessionProvider {

    /**
     * The data sets the session's template computes with.
     */
    public TableDataSource getTableDataSource();
}
