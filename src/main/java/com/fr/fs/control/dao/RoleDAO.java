/*
 * Contract for reading and changing a role's privileges by role id. Each getter returns one kind
 * of privilege as a Set. Each updater takes a list of privileges to add and a list to remove. The
 * plate-named pair chooses the kind of privilege by name.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Set;

/**
 * 角色DAO接口
 */
public interface RoleDAO {
    
    Set getEntryPrivileges(long roleId) throws Exception;
    
    Set getDepAndCrolePrivileges(long roleId) throws Exception;

    Set getESPrivileges(long roleId) throws Exception;

    Set getModulePrivileges(long roleId) throws Exception;
    
    /**
     * plateName selects which plate's privileges are read; updatePlatePrivileges is the matching
     * writer.
     */
    Set getPrivilegesWithPlateName(long roleId, String plateName) throws Exception;

    void updateEntryPrivileges(long roleId, List addSet, List removedSet) throws Exception;

    void updateDepAndCrolePrivilege(long roleId, List addSet, List removedSet) throws Exception;

    void updateESPrivileges(long roleId, List addSet, List removedSet) throws Exception;

    void updateModulePrivileges(long roleId, List addSet, List removedSet) throws Exception;

    void updatePlatePrivileges(long roleId, List addSet, List removedSet, String plateName) throws Exception;

    /**
     * 按条目ID排序
     *
     * @param type    类型
     * @param ids     条目 ID
     * @param session 会话
     * @throws Exception
     */
    void sortByEntryID(int type, long[] ids, DAOSession session) throws Exception;

}
