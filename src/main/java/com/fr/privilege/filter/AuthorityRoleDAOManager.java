/*
 * Static helpers that add, remove, rename or replace entries in an AuthorityControlFilter's role
 * map; each mutator can also save the whole PrivilegeManager through doDiskSyn. The synchronized
 * methods all lock the class, so edits made through them do not interleave, though direct calls on
 * the filter skip that lock. getAuthControlFilter returns the installed filter or a fresh one, and
 * doEnd makes a filter active, registers it and saves.
 */
package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;

public class AuthorityRoleDAOManager {

    /**
     * With coverFlag false an existing entry for the name is kept and nothing is saved; with true
     * it is replaced.
     */
    public static synchronized void addAuthorityRole(AuthorityControlFilter filter, Authority au, Allocation allocation, boolean coverFlag, boolean diskSyn) throws Exception {
        if (!coverFlag) {
            if (filter.getAuthorityAllocation(au.getName()) != null) return;
        }

        filter.addAuthorityAllocation(
                new AuthorityAllocation(au, allocation)
        );
        if (diskSyn) {
            doDiskSyn();
        }
    }

    /**
     * Returns whether an entry existed; the save still runs when nothing was removed.
     */
    public static synchronized boolean removeAuthorityRole(AuthorityControlFilter filter, Authority au, boolean diskSyn) throws Exception {

        boolean ret = filter.removeAuthorityAllocation(au);
        if (diskSyn) {
            doDiskSyn();
        }

        return ret;
    }

    /**
     * Only replaces an entry that already exists; an unknown name returns false without saving.
     */
    public static synchronized boolean editAuthorityRole(AuthorityControlFilter filter, Authority au, Allocation allocation, boolean diskSyn) throws Exception {
        if (filter.getAuthorityAllocation(au.getName()) == null) {
            return false;
        }
        filter.addAuthorityAllocation(
                new AuthorityAllocation(au, allocation)
        );
        if (diskSyn) {
            doDiskSyn();
        }
        return true;
    }

    /**
     * Moves the allocation under newName by removing the old entry and adding with cover set, so
     * any entry already named newName is overwritten. Returns the moved allocation, or null when
     * oldName is unknown.
     */
    public static synchronized Allocation changeAuthorityRoleName(AuthorityControlFilter filter, String oldName, String newName, boolean diskSyn) throws Exception {
        AuthorityAllocation aa = getAuthorityAllocation(filter, oldName);
        if (aa == null) {
            return null;
        }
        removeAuthorityRole(filter, new Authority(oldName), false);
        addAuthorityRole(filter, new Authority(newName), aa.getAllocation(), true, diskSyn);
        if (diskSyn) {
            doDiskSyn();
        }
        return aa.getAllocation();
    }

    public static synchronized AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String name) throws Exception {

        return filter.getAuthorityAllocation(name);
    }

    public static synchronized Iterator authorityAllocationIterator(AuthorityControlFilter filter) throws Exception {
        return filter.authorityAllocationIterator();
    }

    /**
     * Returns the installed filter when it is an AuthorityControlFilter. Otherwise it returns a
     * new, unregistered instance when create is true, or null; a new one is not active until
     * passed to doEnd.
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean create) {
        PrivilegeFilter pf = PrivilegeManager.getInstance().getPrivilegeFilter();
        if (!(pf instanceof AuthorityControlFilter)) {
            pf = create ? new AuthorityControlFilter() : null;
        }
        return (AuthorityControlFilter) pf;

    }

    public static synchronized void clearAuthorityAllocation(AuthorityControlFilter filter, boolean diskSyn) throws Exception {
        filter.clearAuthorityAllocation();
        if (diskSyn) {
            doDiskSyn();
        }
    }

    /**
     * Installs the filter before registering it and writing the manager to disk.
     */
    public static void doEnd(AuthorityControlFilter filter) throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(filter);
        PrivilegeFilterRegister.registPrivilegeFilter(filter);
        doDiskSyn();
    }

    /**
     * Failures from writing the resource propagate to the caller.
     */
    public static void doDiskSyn() throws Exception {
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
    }

}
