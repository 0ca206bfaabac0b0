/*
 * Stores, loads and queries company roles, each linked to a department and a post, through
 * sessions from createSession. It also hands the inherited role logic the company-specific
 * privilege entity classes and relation mappers. Every entity class is looked up by name once and
 * kept in a static field, so the inline lookups in each method and the getter methods share one
 * cached Class. Deletion runs in its own transaction with rollback on failure, while save, update
 * and the finders call straight into a fresh session. Sort refreshes are forwarded to
 * CompanyRoleCache.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司角色DAO, 简单的CRUD操作
 */
public class HSQLCompanyRoleDAO extends HSQLRoleDAO implements CompanyRoleDAO {

    /**
     * Created lazily by getInstance on first call; the private constructor leaves that as the only
     * way to get an instance.
     */
    private static HSQLCompanyRoleDAO instance;

    public static HSQLCompanyRoleDAO getInstance() {
        if (instance == null) {
            instance = new HSQLCompanyRoleDAO();
        }
        return instance;
    }

    private HSQLCompanyRoleDAO() {
    }

    public void save(CompanyRole companyRole) throws Exception {
        createSession().save(companyRole);
    }

    /**
     * A null role yields false; otherwise deletion goes by the role's id, so a negative id is also
     * rejected by deleteByID.
     */
    public boolean delete(CompanyRole companyRole) throws Exception {
        if (companyRole == null) {
            return false;
        }
        return this.deleteByID(companyRole.getId());
    }

    public boolean deleteByID(long roleID) throws Exception {
        // Negative ids are rejected before any session is opened, e.g. deleteByID(-1) returns
        // false without touching the store.
        if (roleID < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // The first call loads the CompanyRole class by name and stores it in
            // companyRoleClass; later calls reuse the stored Class.
            boolean ifSuccess = session.deleteByPrimaryKey(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass, roleID);
            session.commit();
            return ifSuccess;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public boolean update(long roleId, Department department, Post post) throws Exception {
        if (roleId < 0 || department == null || post == null) {
            return false;
        }

        // The keys are CompanyRole field names and the values are the ids of the given department
        // and post, boxed as Long.
        Map valueMap = new HashMap();
        valueMap.put("departmentId", new Long(department.getId()));
        valueMap.put("postId", new Long(post.getId()));

        return createSession().update(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass,
                roleId, valueMap);
    }

    public CompanyRole findByID(long roleID) throws Exception {
        return (CompanyRole) createSession().load(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass, roleID);
    }

    public List findAll() throws Exception {
        return createSession().list(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass);
    }

    /**
     * 根据岗位查询公司角色
     *
     * @param post .
     * @return List
     * @throws Exception .
     */
    public List findByPost(Post post) throws Exception {
        // A null post returns null rather than an empty list, so callers must check for null.
        if (post == null) {
            return null;
        }

        return createSession().listByFieldValue(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass,
                "postId", post);
    }

    /**
     * 根据部门查询公司角色
     *
     * @param department .
     * @return List
     * @throws Exception .
     */
    public List findByDepartMent(Department department) throws Exception {
        if (department == null) {
            return null;
        }

        return createSession().listByFieldValue(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass,
                "departmentId", department);
    }

    /**
     * 根据岗位和部门一起查询公司角色
     */
    public List findByPostAndDepartment(Long postID, Long[] departIDs) throws Exception {
        // A null for either argument returns null; otherwise postId maps to a single id while
        // departmentId maps to the whole array, both passed in one map.
        if (postID == null || departIDs == null) {
            return null;
        }

        Map map = new HashMap();
        map.put("postId", postID);
        map.put("departmentId", departIDs);
        return createSession().listByFieldValues4MVFilter(companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass,
                map);
    }

    /**
     * A new mapper is built on each call from the entryPrivileges field, the
     * CompanyRoleEntryPrivilege entity and its roleid column; the three mappers below follow the
     * same pattern for the other privilege kinds.
     */
    protected RelationFCMapper getEntryRelation() {
        return new OToMRelationFCMapper("entryPrivileges", companyRoleEntryPrivilegeClass == null ? (companyRoleEntryPrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleEntryPrivilege")) : companyRoleEntryPrivilegeClass, "roleid");
    }

    protected RelationFCMapper getESRelation() {
        return new OToMRelationFCMapper("ESPrivileges", companyRoleESPrivilegeClass == null ? (companyRoleESPrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleESPrivilege")) : companyRoleESPrivilegeClass, "roleid");
    }

    protected RelationFCMapper getDepAndCroleRelation() {
        return new OToMRelationFCMapper("depandcrolePrivileges", companyRoleDepAndCRolePrivilegeClass == null ? (companyRoleDepAndCRolePrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege")) : companyRoleDepAndCRolePrivilegeClass, "roleid");
    }

    protected RelationFCMapper getModuleRelation() {
        return new OToMRelationFCMapper("modulePrivileges", companyRoleModulePrivilegeClass == null ? (companyRoleModulePrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleModulePrivilege")) : companyRoleModulePrivilegeClass, "roleid");
    }

    /**
     * Plate privileges are not fixed here; PlateFactory picks the company-side mapper for the
     * given plate name.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName) {
        return PlateFactory.getRelationFCMapper4Company(plateName);
    }
    
    /**
     * Shared cache for the CompanyRole class, filled on first use by any method here or by
     * getRoleClass.
     */
    static Class companyRoleClass;

    protected Class getRoleClass() {
        return companyRoleClass == null ? (companyRoleClass = classForName("com.fr.fs.base.entity.CompanyRole")) : companyRoleClass;
    }

    static Class companyRoleEntryPrivilegeClass;

    protected Class getRoleEntryPrivilegeClass() {
        return companyRoleEntryPrivilegeClass == null ? (companyRoleEntryPrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleEntryPrivilege")) : companyRoleEntryPrivilegeClass;

    }

    static Class companyRoleESPrivilegeClass;

    protected Class getRoleESPrivilegeClass() {
        return companyRoleESPrivilegeClass == null ? (companyRoleESPrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleESPrivilege")) : companyRoleESPrivilegeClass;
    }

    static Class companyRoleDepAndCRolePrivilegeClass;

    protected Class getRoleDepAndCrolePrivilegeClass() {
        return companyRoleDepAndCRolePrivilegeClass == null ? (companyRoleDepAndCRolePrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege")) : companyRoleDepAndCRolePrivilegeClass;
    }

    static Class companyRoleModulePrivilegeClass;

    protected Class getRoleModulePrivilegeClass() {
        return companyRoleModulePrivilegeClass == null ? (companyRoleModulePrivilegeClass =
            classForName("com.fr.fs.base.entity.CompanyRoleModulePrivilege")) : companyRoleModulePrivilegeClass;
    }

    /**
     * Forwards the role, type and both entry ids unchanged to
     * CompanyRoleCache.refreshEntryPrivileges, where the cache update happens.
     */
    protected void cache4Sort(long roleID, int type, long firstID, long secondID) {
        CompanyRoleCache.refreshEntryPrivileges(roleID, type, firstID, secondID);
    }

    /**
     * 按类名加载类, 找不到时抛出 NoClassDefFoundError
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with
            // the original as cause. This lets the mapper and getter methods, which declare no
            // exceptions, load classes inline.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
