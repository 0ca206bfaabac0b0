package com.fr.fs.base.entity;

/**
 * A custom role's entry privilege.
 */
public class CustomRoleEntryPrivilege extends RoleEntryPrivilege {
    public CustomRoleEntryPrivilege() {
    }

    /**
     * Stored in FR_T_CUSTOMROLE_ENTRY, with the role's id in the roleid column.
     */
    public CustomRoleEntryPrivilege(int entrytype, long entryid) {
        super(entrytype, entryid);
    }
}
