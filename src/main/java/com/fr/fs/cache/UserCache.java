package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.RoleDAO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * What a logged-in user may do, worked out from his roles once and kept until it changes: his
 * role names, entry privileges and module privileges. The manager may do everything.
 */
public class UserCache {
    /**
     * Maps the user id (Long) to his UserPrivileges; every access locks on this map.
     */
    private static final Map CACHE = new HashMap();

    private UserCache() {
    }

    /**
     * A user's roles and privileges.
     */
    private static class UserPrivileges {
        Set companyRoles = new HashSet();
        Set customRoles = new HashSet();
        Set roleNames = new HashSet();
        Set entryPrivileges = new HashSet();
        Set modulePrivileges = new HashSet();
    }

    /**
     * Works the user's privileges out anew.
     */
    public static void cache(long userID) throws Exception {
        UserPrivileges up = new UserPrivileges();
        // A negative id gets empty privileges, which are still kept.
        if (userID >= 0) {
            up.companyRoles.addAll(CompanyRoleControl.getInstance().getCompanyRoleSet(userID));
            up.customRoles.addAll(CustomRoleControl.getInstance().getCustomRoleSet(userID));
            RoleDAO companyDAO = FSConfig.getInstance().getControl().getCompanyRoleDAO();
            RoleDAO customDAO = FSConfig.getInstance().getControl().getCustomRoleDAO();
            for (Iterator it = up.companyRoles.iterator(); it.hasNext(); ) {
                CompanyRole role = (CompanyRole) it.next();
                // A company role is named by its post; a post that is gone adds no name.
                String postName = PostControl.getInstance().getPostName(new Long(role.getPostId()));
                if (postName != null) {
                    up.roleNames.add(postName);
                }
                add(up, companyDAO, role.getId());
            }
            for (Iterator it = up.customRoles.iterator(); it.hasNext(); ) {
                CustomRole role = (CustomRole) it.next();
                up.roleNames.add(role.getRolename());
                add(up, customDAO, role.getId());
            }
        }
        // Replaces whatever was kept, so a recompute also drops stale privileges.
        synchronized (CACHE) {
            CACHE.put(new Long(userID), up);
        }
    }

    private static void add(UserPrivileges up, RoleDAO dao, long roleID) throws Exception {
        up.entryPrivileges.addAll(dao.getEntryPrivileges(roleID));
        for (Iterator it = dao.getModulePrivileges(roleID).iterator(); it.hasNext(); ) {
            // Only the module ids are kept, as Long.
            up.modulePrivileges.add(new Long(((RoleModulePrivilege) it.next()).getModuleid()));
        }
    }

    private static UserPrivileges get(long userID) {
        synchronized (CACHE) {
            UserPrivileges up = (UserPrivileges) CACHE.get(new Long(userID));
            if (up != null) {
                return up;
            }
        }
        // Worked out outside the lock, so a slow lookup holds up no other user.
        try {
            cache(userID);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // On failure the user gets no privileges for this call; nothing is kept, so the next
            // call tries again.
            return new UserPrivileges();
        }
        synchronized (CACHE) {
            return (UserPrivileges) CACHE.get(new Long(userID));
        }
    }

    private static boolean isManager(long userID) {
        // The manager passes every check below without his roles being looked at.
        return userID == UserControl.getInstance().getSuperManagerID();
    }

    public static void removeCache(long userID) {
        synchronized (CACHE) {
            CACHE.remove(new Long(userID));
        }
    }

    public static void removeAllCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    /**
     * The user got a job: his privileges are worked out anew.
     */
    public static void cacheJob(long userID, long depID, long postID) throws Exception {
        // Only the user id matters here; everything is worked out again.
        cache(userID);
    }

    public static void refreshCacheJob(long userID) throws Exception {
        cache(userID);
    }

    public static void cacheSRole(long userID, CustomRole role) throws Exception {
        cache(userID);
    }

    public static void removeCacheSRole(long userID, CustomRole role) throws Exception {
        cache(userID);
    }

    /**
     * The names of the user's roles: his custom roles and the posts he holds.
     */
    public static Set getAllSRoleNames(long userID) {
        // Copies, so callers cannot change the kept sets.
        return new HashSet(get(userID).roleNames);
    }

    /**
     * The entry privileges (RoleEntryPrivilege) of all the user's roles.
     */
    public static Set getAllEntryPrivileges(long userID) {
        return new HashSet(get(userID).entryPrivileges);
    }

    /**
     * The ids (Long) of the modules the user may use.
     */
    public static Set getAllModulePrivileges(long userID) {
        return new HashSet(get(userID).modulePrivileges);
    }

    public static boolean containModulePrivilege(long userID, long moduleID) {
        return isManager(userID) || get(userID).modulePrivileges.contains(new Long(moduleID));
    }

    /**
     * Whether one of the user's roles holds the object of the id in the plate's privileges.
     */
    public static boolean containPlatePrivilege(long userID, long portalID, String plateID) {
        if (isManager(userID)) {
            return true;
        }
        UserPrivileges up = get(userID);
        try {
            // Every call asks the DAOs anew; nothing of the plate's privileges is kept.
            if (contains(FSConfig.getInstance().getControl().getCompanyRoleDAO(), up.companyRoles, plateID, portalID)
                    || contains(FSConfig.getInstance().getControl().getCustomRoleDAO(), up.customRoles, plateID, portalID)) {
                return true;
            }
        } catch (Exception e) {
            // A failed lookup counts as no privilege.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    private static boolean contains(RoleDAO dao, Set roles, String plateName, long id) throws Exception {
        for (Iterator it = roles.iterator(); it.hasNext(); ) {
            long roleID = ((com.fr.data.dao.DAOBean) it.next()).getId();
            for (Iterator p = dao.getPrivilegesWithPlateName(roleID, plateName).iterator(); p.hasNext(); ) {
                Object o = p.next();
                // Objects that are not DAOBeans are skipped; the first id match ends the search.
                if (o instanceof com.fr.data.dao.DAOBean && ((com.fr.data.dao.DAOBean) o).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containEntryPrivilege(long userID, int privilegeType, long entryID) {
        if (isManager(userID)) {
            return true;
        }
        // A linear scan; a privilege counts only when both its type and its id match.
        for (Iterator it = get(userID).entryPrivileges.iterator(); it.hasNext(); ) {
            RoleEntryPrivilege p = (RoleEntryPrivilege) it.next();
            if (p.getEntrytype() == privilegeType && p.getEntryid() == entryID) {
                return true;
            }
        }
        return false;
    }
}
