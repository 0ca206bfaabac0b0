package com.fr.fs.base.entity;

/**
 * A role's privilege on a module of the manager.
 */
public abstract class RoleModulePrivilege extends RolePrivilege {
    private long moduleid = -1;

    protected RoleModulePrivilege() {
    }

    protected RoleModulePrivilege(long moduleid) {
        this.moduleid = moduleid;
    }

    /**
     * UserCache keeps only this id of a module privilege.
     */
    public long getModuleid() {
        return moduleid;
    }
}
