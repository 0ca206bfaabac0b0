package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * An entry that a user put among his favorites.
 */
public class FavoriteNode extends DAOBean {
    private long userid = -1;
    private int type;
    private long entryid = -1;

    public FavoriteNode() {
    }

    /**
     * The only way to set the fields; with the no-argument constructor both ids stay -1.
     */
    public FavoriteNode(long userid, int type, long entryid) {
        this.userid = userid;
        this.type = type;
        this.entryid = entryid;
    }

    public long getUserid() {
        return userid;
    }

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }
}
