package com.fr.fs.base.entity;

/**
 * A role's privilege on an entry, named by the entry's type and id.
 */
public abstract class RoleEntryPrivilege extends RolePrivilege {
    private int entrytype;
    private long entryid = -1;

    protected RoleEntryPrivilege() {
    }

    protected RoleEntryPrivilege(int entrytype, long entryid) {
        this.entrytype = entrytype;
        this.entryid = entryid;
    }

    public int getEntrytype() {
        return entrytype;
    }

    public long getEntryid() {
        return entryid;
    }

    /**
     * UserCache matches an entry privilege on entry type and id together.
     */
    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }
}
