package com.fr.fs.base.entity;

/**
 * A role's right to manage users: type 0 with id -1 all departments, with id -2 all custom
 * roles; type 1 one department; type 2 one custom role.
 */
public abstract class RoleDepAndCRolePrivilege extends RolePrivilege {
    private long deporcroleid;
    private int type;

    protected RoleDepAndCRolePrivilege() {
    }

    /**
     * There are no setters, so id and type are fixed here; the -1 and -2 wildcards go with type 0.
     */
    protected RoleDepAndCRolePrivilege(long deporcroleid, int type) {
        this.deporcroleid = deporcroleid;
        this.type = type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public int getType() {
        return type;
    }
}
