package com.fr.fs.cache;

import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;

import java.util.List;

/**
 * What is read of the custom roles' privileges.
 */
public class CustomRoleCache {
    /**
     * One cache for all custom roles, shared by every caller.
     */
    private static final RolePrivilegeCache CACHE = new RolePrivilegeCache(HSQLCustomRoleDAO.getInstance());

    private CustomRoleCache() {
    }

    public static List getAllDepAndCRolePrivileges(long roleID, boolean useCache) throws Exception {
        return CACHE.getAllDepAndCRolePrivileges(roleID, useCache);
    }

    /**
     * Two entries of the role swapped places: what was read of the role is read again.
     */
    public static void refreshEntryPrivileges(long roleID, int type, long firstID, long secondID) {
        // Drops the role's kept list and every user's privileges, since any user may hold the
        // role.
        CACHE.refresh(roleID);
    }
}
