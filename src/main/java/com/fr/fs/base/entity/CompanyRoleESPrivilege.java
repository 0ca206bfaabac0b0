package com.fr.fs.base.entity;

/**
 * A company role's external source privilege.
 */
public class CompanyRoleESPrivilege extends RoleESPrivilege {
    public CompanyRoleESPrivilege() {
    }

    /**
     * Stored in FR_T_COMPANYROLE_ES, with the role's id in the roleid column.
     */
    public CompanyRoleESPrivilege(int estype, long esid) {
        super(estype, esid);
    }
}
