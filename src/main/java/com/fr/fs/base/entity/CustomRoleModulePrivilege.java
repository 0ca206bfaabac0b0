package com.fr.fs.base.entity;

/**
 * A custom role's module privilege.
 */
public class CustomRoleModulePrivilege extends RoleModulePrivilege {
    public CustomRoleModulePrivilege() {
    }

    /**
     * Stored in FR_T_CUSTOMROLE_MODULE, with the role's id in the roleid column.
     */
    public CustomRoleModulePrivilege(long moduleid) {
        super(moduleid);
    }
}
