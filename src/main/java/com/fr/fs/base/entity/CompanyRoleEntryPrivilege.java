package com.fr.fs.base.entity;

/**
 * A company role's entry privilege.
 */
public class CompanyRoleEntryPrivilege extends RoleEntryPrivilege {
    public CompanyRoleEntryPrivilege() {
    }

    /**
     * Stored in FR_T_COMPANYROLE_ENTRY, with the role's id in the roleid column.
     */
    public CompanyRoleEntryPrivilege(int entrytype, long entryid) {
        super(entrytype, entryid);
    }
}
