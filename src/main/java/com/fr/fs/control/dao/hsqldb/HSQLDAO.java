package com.fr.fs.control.dao.hsqldb;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;

/**
 * A DAO over the platform's embedded database: sessions and their ending.
 */
public abstract class HSQLDAO {

    /**
     * Asks the config for a session on each call. The caller ends any transaction it begins.
     */
    protected DAOSession createSession() {
        return FSConfig.getInstance().createSession();
    }

    /**
     * Rolls the session's transaction back; a failure there is only logged.
     */
    protected void rollbackSession(DAOSession session) {
        // The session is null when createSession itself threw.
        if (session == null) {
            return;
        }
        try {
            session.rollback();
        } catch (Exception e) {
            FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
        }
    }

    /**
     * Accepts null so it can run in a finally block even when no session was made.
     */
    protected void closeSession(DAOSession session) {
        if (session != null) {
            session.closeTransaction();
        }
    }
}
