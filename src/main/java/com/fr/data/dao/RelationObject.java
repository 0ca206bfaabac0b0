package com.fr.data.dao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One row of a relation between several stored beans (a user's department and post, say): the
 * row's id and, for each bean class, the id of the bean it links.
 */
public class RelationObject {
    /**
     * -1 means not stored. MToMRelationFCMapper.add sets the real id, and remove deletes by id
     * once it is 0 or more.
     */
    private long id = -1;
    /**
     * Keys are bean classes and values are Long ids. getInstance uses each bean's runtime class,
     * so a subclass bean is keyed by the subclass, not by a mapper's related class.
     */
    private Map values = new HashMap();

    /**
     * A relation, not yet stored, between the given beans.
     */
    public static RelationObject getInstance(DAOBean[] beans) {
        RelationObject relation = new RelationObject();
        for (int i = 0; beans != null && i < beans.length; i++) {
            if (beans[i] != null) {
                relation.setValue(beans[i].getClass(), beans[i].getId());
            }
        }
        return relation;
    }

    /**
     * The id of the relation row; -1 until it is stored.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The id (a Long) of the linked bean of the given class, or null.
     */
    public Object getValue(Class beanClass) {
        return values.get(beanClass);
    }

    void setValue(Class beanClass, long beanId) {
        values.put(beanClass, new Long(beanId));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RelationObject)) {
            return false;
        }
        RelationObject other = (RelationObject) obj;
        // Two stored relations compare by row id. Otherwise the linked ids decide, so an unstored
        // relation equals a stored one that links the same beans.
        return id >= 0 && other.id >= 0 ? id == other.id : values.equals(other.values);
    }

    public int hashCode() {
        // equals matches stored rows by id and unstored ones by linked ids, so only a constant agrees with it
        return 0;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("RelationObject[").append(id);
        for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(", ").append(((Class) entry.getKey()).getName()).append('=').append(entry.getValue());
        }
        return sb.append(']').toString();
    }
}
