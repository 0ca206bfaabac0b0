package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * The stored company roles (a post in a department) and their privileges.
 */
public interface CompanyRoleDAO extends RoleDAO {

    void save(CompanyRole companyRole) throws Exception;

    boolean delete(CompanyRole companyRole) throws Exception;

    boolean deleteByID(long roleID) throws Exception;

    /**
     * Changes a role's department and post by the role's id, without loading the role first.
     */
    boolean update(long roleId, Department department, Post post) throws Exception;

    CompanyRole findByID(long roleID) throws Exception;

    List findAll() throws Exception;

    List findByPost(Post post) throws Exception;

    List findByDepartMent(Department department) throws Exception;

    /**
     * Takes ids where findByPost and findByDepartMent take the entities, and several department
     * ids at once.
     */
    List findByPostAndDepartment(Long postID, Long[] departIDs) throws Exception;
}
