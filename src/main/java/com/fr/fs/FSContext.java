package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Module;
import com.fr.fs.datainit.ModuleDataInitJob;

/**
 * Whether the platform is in use, and the start of its data.
 */
public class FSContext {

    private FSContext() {
    }

    public static boolean isUseFS() {
        return FSConfig.getInstance().isUsingFS();
    }

    /**
     * Marks the platform in use (once it keeps its first user), saves that and lays out its data,
     * as FSModule.startFinish does for a platform already in use at the start.
     */
    public static void setUseingFS() {
        FSConfig config = FSConfig.getInstance();
        // A platform already in use writes and lays out nothing, so this runs once.
        if (config.isUsingFS()) {
            return;
        }
        config.setUsingFS(true);
        try {
            // Without a current environment, the flag changes only in memory. A failed save is
            // logged, and the data is still laid out.
            if (FRContext.getCurrentEnv() != null) {
                FRContext.getCurrentEnv().writeResource(config);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        initData();
    }

    /**
     * Lays out the platform's default data (the manager's modules and the plates' modules).
     */
    public static void initData() {
        DAOSession session = FSConfig.getInstance().createSession();
        try {
            // The modules are laid out once: on first use, or while none is stored.
            if (!FSConfig.getInstance().isFirstUse() && !session.list(Module.class).isEmpty()) {
                return;
            }
            ModuleDataInitJob.getInstance().initData(session, false);
        } catch (Exception e) {
            // Failures are logged, not thrown, so a caller carries on without the default data.
            FRContext.getLogger().error(ModuleDataInitJob.getInstance().errorInfo() + " " + e.getMessage(), e);
        }
    }
}
