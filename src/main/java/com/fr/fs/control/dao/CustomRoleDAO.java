package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CustomRole;

import java.util.List;
import java.util.Set;

/**
 * The stored custom roles, their users and their privileges.
 */
public interface CustomRoleDAO extends RoleDAO {

    void save(CustomRole customRole) throws Exception;

    boolean delete(CustomRole customRole) throws Exception;

    boolean deleteByID(long roleID) throws Exception;

    CustomRole findByID(long roleID) throws Exception;

    /**
     * Renames by id, without loading the role first.
     */
    boolean updateRoleName(long roleID, String roleName) throws Exception;

    List findAll() throws Exception;

    CustomRole findByRoleName(String roleName) throws Exception;

    /**
     * The users (User) who have the role.
     */
    Set getUserSet(long roleID, boolean checkRelation) throws Exception;

    /**
     * These three each take a whole set of users at once for the one role.
     */
    void addUsers(long roleID, Set userSet) throws Exception;

    void removeUsers(long roleID, Set userSet) throws Exception;

    void updateUsers(long roleID, Set userSet) throws Exception;
}
