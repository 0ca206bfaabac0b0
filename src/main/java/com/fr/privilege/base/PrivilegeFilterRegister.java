package com.fr.privilege.base;

import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.record.DBRecordManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the privilege filter that the server applies; none lets every request through.
 */
public class PrivilegeFilterRegister {

    private static PrivilegeFilter privilegeFilter = null;

    private PrivilegeFilterRegister() {
    }

    /**
     * Makes the filter the server's filter (null: none) and starts it.
     */
    public static synchronized void registPrivilegeFilter(PrivilegeFilter filter) {
        // The field is set before init4Server runs under the lock, so requests wait for the init
        // to finish. If init4Server throws, the filter stays registered.
        privilegeFilter = filter;
        if (filter != null) {
            filter.init4Server();
        }
    }

    public static synchronized void removePrivilegeFilter() {
        privilegeFilter = null;
    }

    /**
     * @return the vote of the server's filter on the request (kept in the log database), success
     * when there is no filter
     */
    public static PrivilegeVote doPrivilegeFilter(HttpServletRequest req) {
        PrivilegeFilter filter;
        // Only the read is locked. The filter runs outside the lock, so requests do not queue
        // behind one another.
        synchronized (PrivilegeFilterRegister.class) {
            filter = privilegeFilter;
        }
        if (filter == null) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        PrivilegeVote vote = filter.filter(req);
        vote = vote == null ? PrivilegeVoteImpls.MP_ROLE_ERROR : vote;
        // Only filtered requests are recorded. Requests let through with no filter never reach the
        // log.
        DBRecordManager.recordAccess("privilege", WebUtils.getIpAddr(req), WebUtils.getHTTPRequestParameter(req, "reportlet"), vote.isPermitted());
        return vote;
    }
}
