package com.fr.fs.cache;

import com.fr.fs.control.dao.RoleDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The privileges of the roles of one kind, read from their DAO and kept until refreshed.
 */
class RolePrivilegeCache {
    private RoleDAO dao;
    private Map depAndCRole = new HashMap();

    RolePrivilegeCache(RoleDAO dao) {
        this.dao = dao;
    }

    /**
     * The role's user-management privileges.
     *
     * @param useCache whether a list read before may be answered
     */
    synchronized List getAllDepAndCRolePrivileges(long roleID, boolean useCache) throws Exception {
        Long key = new Long(roleID);
        // With useCache false the list is always read again and replaces what was kept.
        if (!useCache || !depAndCRole.containsKey(key)) {
            depAndCRole.put(key, new ArrayList(dao.getDepAndCrolePrivileges(roleID)));
        }
        // A copy, so callers cannot change the kept list.
        return new ArrayList((List) depAndCRole.get(key));
    }

    /**
     * Forgets what was read of the role; the users' caches follow.
     */
    synchronized void refresh(long roleID) {
        depAndCRole.remove(new Long(roleID));
        // Users' privileges are built from their roles, so all of them are dropped, not just those
        // of users holding this role.
        UserCache.removeAllCache();
    }
}
