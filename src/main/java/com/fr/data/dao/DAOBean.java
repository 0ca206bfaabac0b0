package com.fr.data.dao;

/**
 * A bean stored by the DAO layer under a long id; -1 until it is saved.
 */
public abstract class DAOBean implements java.io.Serializable {
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Beans of the same class with the same saved id are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Unsaved beans (id below 0) equal only themselves, so two new beans are never taken as
        // one.
        return obj != null && obj.getClass() == getClass() && id >= 0 && ((DAOBean) obj).id == id;
    }

    public int hashCode() {
        // Agrees with equals. The hash changes when save sets the id.
        return id >= 0 ? (int) (id ^ (id >>> 32)) * 31 + getClass().getName().hashCode() : System.identityHashCode(this);
    }
}
