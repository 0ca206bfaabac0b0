package com.fr.fs.base.entity;

/**
 * A custom role's user management privilege.
 */
public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {
    public CustomRoleDepAndCRolePrivilege() {
    }

    /**
     * Stored in FR_T_CUSTOMROLE_DEPANDCROLE, with the role's id in the roleid column.
     */
    public CustomRoleDepAndCRolePrivilege(long deporcroleid, int type) {
        super(deporcroleid, type);
    }
}
