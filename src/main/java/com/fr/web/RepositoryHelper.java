package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;

/**
 * Finds the session that a repository writes for.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * The open session of the repository's session id, or null when the repository is null or its
     * session is closed.
     */
    public static SessionIDInfor getSessionIDInfor(Repository repository) {
        if (repository == null) {
            return null;
        }
        // Only the session id is used; the repository's request and resolution play no part.
        return ReportSessionRegistry.getSessionIDInfor(repository.getSessionID());
    }
}
