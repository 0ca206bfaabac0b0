package com.fr.fs.base.entity;

/**
 * A company role's module privilege.
 */
public class CompanyRoleModulePrivilege extends RoleModulePrivilege {
    public CompanyRoleModulePrivilege() {
    }

    /**
     * Stored in FR_T_COMPANYROLE_MODULE, with the role's id in the roleid column.
     */
    public CompanyRoleModulePrivilege(long moduleid) {
        super(moduleid);
    }
}
