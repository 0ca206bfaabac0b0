package com.fr.fs.base.entity;

/**
 * A role's privilege on an external source, named by its kind and id.
 */
public abstract class RoleESPrivilege extends RolePrivilege {
    private int estype;
    private long esid = -1;

    protected RoleESPrivilege() {
    }

    /**
     * There are no setters, so kind and id are fixed here; esid stays -1 with the no-argument
     * constructor.
     */
    protected RoleESPrivilege(int estype, long esid) {
        this.estype = estype;
        this.esid = esid;
    }

    public int getEstype() {
        return estype;
    }

    public long getEsid() {
        return esid;
    }
}
