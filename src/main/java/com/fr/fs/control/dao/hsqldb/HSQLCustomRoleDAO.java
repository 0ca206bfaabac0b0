/*
 * Manages custom roles: saving, renaming, deleting and finding them by id or by name, and keeping
 * the set of users assigned to each role. User membership changes run in one transaction that
 * loads the role first and fails if it is absent. The changes go through a DAOHashSet bound to the
 * role's user relation. The transaction commits at the end, or rolls back and rethrows on any
 * error. As in the company role DAO, entity classes are resolved by name once and kept in static
 * fields. The protected overrides hand the inherited role logic the custom-role privilege classes
 * and relation mappers, and sort refreshes go to CustomRoleCache.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义角色DAO
 */
public class HSQLCustomRoleDAO extends HSQLRoleDAO implements CustomRoleDAO {
    /**
     * Field name used both when renaming a role and when searching by name, so both address the
     * same field.
     */
    public static final String FIELD_ROLENAME = "rolename";
    /**
     * Created on the first getInstance call; the private constructor leaves that as the only way
     * in.
     */
    private static HSQLCustomRoleDAO instance;

    public static HSQLCustomRoleDAO getInstance() {
        if (instance == null) {
            instance = new HSQLCustomRoleDAO();
        }
        return instance;
    }

    private HSQLCustomRoleDAO() {
    }

    public void save(CustomRole customRole) throws Exception {
        createSession().save(customRole);
    }

    public boolean delete(CustomRole customRole) throws Exception {
        if (customRole == null) {
            return false;
        }
        return this.deleteByID(customRole.getId());
    }

    public boolean deleteByID(long roleID) throws Exception {
        // Negative ids return false before a session is opened; otherwise the delete runs in a
        // transaction that is rolled back and rethrown on failure and closed in every case.
        if (roleID < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean ifSuccess = session.deleteByPrimaryKey(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, roleID);
            session.commit();
            return ifSuccess;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public CustomRole findByID(long roleID) throws Exception {
        return (CustomRole) createSession().load(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, roleID);
    }

    public boolean updateRoleName(long roleID, String roleName) throws Exception {
        // Only the negative-id check guards this call; roleName is put into the map as given, with
        // no check for null or empty.
        if (roleID < 0) {
            return false;
        }

        Map customRoleMap = new HashMap();
        customRoleMap.put(FIELD_ROLENAME, roleName);

        return createSession().update(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, roleID, customRoleMap);
    }

    public List findAll() throws Exception {
        return createSession().list(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass);
    }

    public CustomRole findByRoleName(String roleName) throws Exception {
        // When several roles share the name, only the first in the list is returned; no match
        // gives null.
        List list = createSession().listByFieldValue(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass,
                FIELD_ROLENAME, roleName);

        if (!list.isEmpty()) {
            return (CustomRole) list.get(0);
        }

        return null;
    }

    public Set getUserSet(long roleID, boolean checkRelation) throws Exception {
        // Negative ids give null instead of an empty set.
        if (roleID < 0) {
            return null;
        }

        // The set is backed by the role's user relation in a fresh session and converted with
        // toSet, passing checkRelation on unchanged.
        return new DAOHashSet(createSession(), EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, new Long(roleID)).toSet(checkRelation);
    }

    public void addUsers(long roleID, Set userSet) throws Exception {
        // addUsers and removeUsers share one transactional routine and differ only in the add
        // flag.
        addOrRemoveUsers(roleID, userSet, true);
    }

    public void removeUsers(long roleID, Set userSet) throws Exception {
        addOrRemoveUsers(roleID, userSet, false);
    }

    public void updateUsers(long roleID, Set userSet) throws Exception {
        // Replaces the whole membership: e.g. users {A, B} with userSet {B, C} end as {B, C},
        // since the set is cleared before the new users are added.
        if (roleID < 0) {
            return;
        }

        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();

            CustomRole customRole = (CustomRole) session.load(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, roleID);

            // Thrown inside the try, so the open transaction is rolled back before the error
            // reaches the caller.
            if (customRole == null) {
                throw new RuntimeException("The role don't exist!");
            }

            DAOHashSet daoHashSet = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, new Long(roleID));
            // Clearing happens before the null check below, so a null userSet removes every user
            // from the role instead of being ignored.
            daoHashSet.clear();
            if (userSet != null) {
                for (Object o : userSet) {
                    daoHashSet.add(o);
                }
            }

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    private void addOrRemoveUsers(long roleID, Set userSet, boolean add) throws Exception {
        // Unlike updateUsers, a null userSet here is a silent no-op, as is a negative id.
        if (roleID < 0 || userSet == null) {
            return;
        }

        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();

            CustomRole customRole = (CustomRole) session.load(customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, roleID);

            if (customRole == null) {
                throw new RuntimeException("The role don't exist!");
            }

            DAOHashSet daoHashSet = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass, new Long(roleID));
            // All elements go through the same DAOHashSet in one transaction; if any add or remove
            // throws, commit is skipped and rollbackSession is called for the whole batch.
            if (add) {
                for (Object o : userSet) {
                    daoHashSet.add(o);
                }
            } else {
                for (Object o : userSet) {
                    daoHashSet.remove(o);
                }
            }

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Entry privileges use the shared RELATION_ENTRY constant from EntityDAOConstants instead of
     * building a new mapper as the other relation getters do.
     */
    protected RelationFCMapper getEntryRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY;
    }

    /**
     * Each static Class field sits beside the mapper that first needs it and is shared with the
     * matching getter further down.
     */
    static Class customRoleESPrivilegeClass;
    protected RelationFCMapper getESRelation() {
        return new OToMRelationFCMapper("ESPrivileges", customRoleESPrivilegeClass == null ? (customRoleESPrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleESPrivilege")) : customRoleESPrivilegeClass, "roleid");
    }


    static Class customRoleDepAndCRolePrivilegeClass;
    protected RelationFCMapper getDepAndCroleRelation() {
        return new OToMRelationFCMapper("depandcrolePrivileges", customRoleDepAndCRolePrivilegeClass == null ? (customRoleDepAndCRolePrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege")) : customRoleDepAndCRolePrivilegeClass, "roleid");
    }

    
    static Class customRoleModulePrivilegeClass;
    protected RelationFCMapper getModuleRelation() {
        return new OToMRelationFCMapper("modulePrivileges", customRoleModulePrivilegeClass == null ? (customRoleModulePrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleModulePrivilege")) : customRoleModulePrivilegeClass, "roleid");
    }

    
    /**
     * PlateFactory chooses the custom-side mapper for the given plate name.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName) {
        return PlateFactory.getRelationFCMapper4Custom(plateName);
    }

    
    static Class customRoleClass;
    protected Class getRoleClass() {
        return customRoleClass == null ? (customRoleClass = classForName("com.fr.fs.base.entity.CustomRole")) : customRoleClass;
    }

    static Class customRoleEntryPrivilegeClass;
    protected Class getRoleEntryPrivilegeClass() {
        return customRoleEntryPrivilegeClass == null ? (customRoleEntryPrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleEntryPrivilege")) : customRoleEntryPrivilegeClass;
    }

    protected Class getRoleESPrivilegeClass() {
        return customRoleESPrivilegeClass == null ? (customRoleESPrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleESPrivilege")) : customRoleESPrivilegeClass;
    }

    protected Class getRoleDepAndCrolePrivilegeClass() {
        return customRoleDepAndCRolePrivilegeClass == null ? (customRoleDepAndCRolePrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege")) : customRoleDepAndCRolePrivilegeClass;
    }

    protected Class getRoleModulePrivilegeClass() {
        return customRoleModulePrivilegeClass == null ? (customRoleModulePrivilegeClass =
            classForName("com.fr.fs.base.entity.CustomRoleModulePrivilege")) : customRoleModulePrivilegeClass;
    }

    /**
     * Hands the role, type and both entry ids unchanged to CustomRoleCache.refreshEntryPrivileges.
     */
    protected void cache4Sort(long roleID, int type, long firstID, long secondID) {
        CustomRoleCache.refreshEntryPrivileges(roleID, type, firstID, secondID);
    }

    /**
     * 按类名加载类, 找不到时抛出 NoClassDefFoundError
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception in an unchecked Error keeps the cause and lets the
            // getters and mapper builders, which declare no exceptions, load classes inline.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
