package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.control.dao.RoleDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What company and custom roles share: their privileges, kept as relations of the role.
 */
public abstract class HSQLRoleDAO extends HSQLDAO implements RoleDAO {

    /**
     * The relations that tie a role to each kind of privilege. A null one makes the get and update
     * methods throw.
     */
    protected abstract RelationFCMapper getEntryRelation();

    protected abstract RelationFCMapper getESRelation();

    protected abstract RelationFCMapper getDepAndCroleRelation();

    protected abstract RelationFCMapper getModuleRelation();

    /**
     * A null result for the plate name makes the get and update methods throw
     * IllegalArgumentException.
     */
    protected abstract RelationFCMapper getRelationFCMapperWithPlateName(String plateName);

    protected abstract Class getRoleClass();

    protected abstract Class getRoleEntryPrivilegeClass();

    protected abstract Class getRoleESPrivilegeClass();

    protected abstract Class getRoleDepAndCrolePrivilegeClass();

    protected abstract Class getRoleModulePrivilegeClass();

    /**
     * Tells the role's cache that two entries swapped places.
     */
    protected abstract void cache4Sort(long roleID, int type, long firstID, long secondID);

    private Set getPrivileges(RelationFCMapper relation, long roleId) throws Exception {
        if (relation == null) {
            throw new IllegalArgumentException("No such privilege relation");
        }
        // Read through a session of its own, outside any transaction.
        return new DAOHashSet(createSession(), relation, getRoleClass(), new Long(roleId)).toSet(true);
    }

    public Set getEntryPrivileges(long roleId) throws Exception {
        return getPrivileges(getEntryRelation(), roleId);
    }

    public Set getDepAndCrolePrivileges(long roleId) throws Exception {
        return getPrivileges(getDepAndCroleRelation(), roleId);
    }

    public Set getESPrivileges(long roleId) throws Exception {
        return getPrivileges(getESRelation(), roleId);
    }

    public Set getModulePrivileges(long roleId) throws Exception {
        return getPrivileges(getModuleRelation(), roleId);
    }

    public Set getPrivilegesWithPlateName(long roleId, String plateName) throws Exception {
        return getPrivileges(getRelationFCMapperWithPlateName(plateName), roleId);
    }

    /**
     * Adds and removes the privileges in one transaction.
     */
    private void updatePrivileges(RelationFCMapper relation, long roleId, List addSet, List removedSet) throws Exception {
        // The relation is checked before the role id, so a null relation throws even for a
        // negative id.
        if (relation == null) {
            throw new IllegalArgumentException("No such privilege relation");
        }
        // Negative role ids give nothing to update, and this returns quietly.
        if (roleId < 0) {
            return;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            DAOHashSet set = new DAOHashSet(session, relation, getRoleClass(), new Long(roleId));
            // Removals go before additions, so a privilege named in both lists ends up present. A
            // null list counts as empty.
            for (int i = 0; removedSet != null && i < removedSet.size(); i++) {
                set.remove(removedSet.get(i));
            }
            for (int i = 0; addSet != null && i < addSet.size(); i++) {
                set.add(addSet.get(i));
            }
            // Nothing is kept until the commit. Any failure rolls back all removals and additions
            // and is rethrown.
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public void updateEntryPrivileges(long roleId, List addSet, List removedSet) throws Exception {
        updatePrivileges(getEntryRelation(), roleId, addSet, removedSet);
    }

    public void updateDepAndCrolePrivilege(long roleId, List addSet, List removedSet) throws Exception {
        updatePrivileges(getDepAndCroleRelation(), roleId, addSet, removedSet);
    }

    public void updateESPrivileges(long roleId, List addSet, List removedSet) throws Exception {
        updatePrivileges(getESRelation(), roleId, addSet, removedSet);
    }

    public void updateModulePrivileges(long roleId, List addSet, List removedSet) throws Exception {
        updatePrivileges(getModuleRelation(), roleId, addSet, removedSet);
    }

    public void updatePlatePrivileges(long roleId, List addSet, List removedSet, String plateName) throws Exception {
        updatePrivileges(getRelationFCMapperWithPlateName(plateName), roleId, addSet, removedSet);
    }

    /**
     * Swaps the places of two entries (ids[0] and ids[1], of the type) in the entry lists of
     * every role that holds both: the two privilege rows exchange their entries.
     */
    public void sortByEntryID(int type, long[] ids, DAOSession session) throws Exception {
        // With fewer than two ids there is nothing to swap. Ids past the second are ignored.
        if (ids == null || ids.length < 2) {
            return;
        }
        // Works in the caller's session and never begins or commits, so the swaps join the
        // caller's transaction.
        List roles = session.list(getRoleClass());
        for (int r = 0; r < roles.size(); r++) {
            long roleID = ((com.fr.data.dao.DAOBean) roles.get(r)).getId();
            Set privileges = new DAOHashSet(session, getEntryRelation(), getRoleClass(), new Long(roleID)).toSet(false);
            RoleEntryPrivilege first = null;
            RoleEntryPrivilege second = null;
            // If a role has several rows for the same entry, the last one seen is used.
            for (Iterator it = privileges.iterator(); it.hasNext(); ) {
                RoleEntryPrivilege p = (RoleEntryPrivilege) it.next();
                if (p.getEntrytype() == type && p.getEntryid() == ids[0]) {
                    first = p;
                } else if (p.getEntrytype() == type && p.getEntryid() == ids[1]) {
                    second = p;
                }
            }
            // Roles that hold only one of the two entries are left as they are.
            if (first != null && second != null) {
                // The rows keep their own ids and trade entry ids. For example, row A for entry 5
                // and row B for entry 9 become A for 9 and B for 5.
                session.update(getRoleEntryPrivilegeClass(), first.getId(), entryID(ids[1]));
                session.update(getRoleEntryPrivilegeClass(), second.getId(), entryID(ids[0]));
                // The cache is told only about roles whose rows changed.
                cache4Sort(roleID, type, ids[0], ids[1]);
            }
        }
    }

    /**
     * The one-field change map that session.update takes.
     */
    private static Map entryID(long id) {
        Map map = new HashMap();
        map.put("entryid", new Long(id));
        return map;
    }
}
