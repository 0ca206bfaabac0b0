package com.fr.fs.base.entity;

/**
 * A custom role's external source privilege.
 */
public class CustomRoleESPrivilege extends RoleESPrivilege {
    public CustomRoleESPrivilege() {
    }

    /**
     * Stored in FR_T_CUSTOMROLE_ES, with the role's id in the roleid column.
     */
    public CustomRoleESPrivilege(int estype, long esid) {
        super(estype, esid);
    }
}
