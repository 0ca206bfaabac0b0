package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A privilege that a role holds; the row keeps the role's id.
 */
public abstract class RolePrivilege extends DAOBean {
    /**
     * Stays -1 until a subclass fills it; protected for that reason.
     */
    protected long roleid = -1;

    public long getRoleid() {
        return roleid;
    }
}
