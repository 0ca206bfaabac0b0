package com.fr.fs.base.entity;

/**
 * A company role's user management privilege.
 */
public class CompanyRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {
    public CompanyRoleDepAndCRolePrivilege() {
    }

    /**
     * Stored in FR_T_COMPANYROLE_DEPANDCROLE, with the role's id in the roleid column.
     */
    public CompanyRoleDepAndCRolePrivilege(long deporcroleid, int type) {
        super(deporcroleid, type);
    }
}
