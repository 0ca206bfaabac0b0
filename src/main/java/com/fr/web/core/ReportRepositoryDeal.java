package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository that a report session's pages are written with: the request, the session and
 * the resolution of the page.
 */
public class ReportRepositoryDeal extends RepositoryDeal {

    /**
     * @param req        the request being answered
     * @param session    the report session whose pages are written
     * @param resolution the resolution (dpi) of the page
     */
    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor session, int resolution) {
        // All three arguments go to RepositoryDeal unchanged; this class keeps no state of its
        // own.
        super(req, session, resolution);
    }
}
