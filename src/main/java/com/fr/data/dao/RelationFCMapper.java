package com.fr.data.dao;

import java.sql.Connection;
import java.util.List;

/**
 * Maps a field of a bean to the beans related to it, kept in another table. The session (and the
 * DAOHashSet over the relation) reads and changes the relation through these methods.
 */
public abstract class RelationFCMapper extends FieldColumnMapper {

    /**
     * The abstract methods are package private, so only classes in this package can implement or
     * call them.
     */
    protected RelationFCMapper(String fieldName) {
        super(fieldName);
    }

    /**
     * The related objects of the owner with the id.
     *
     * @param checkRelation whether links to objects that are no longer stored are dropped (and deleted)
     */
    abstract List load(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, boolean checkRelation) throws Exception;

    /**
     * Links the object to the owner; false when it was linked already.
     */
    abstract boolean add(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, Object related) throws Exception;

    /**
     * Unlinks the object from the owner; false when it was not linked.
     */
    abstract boolean remove(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, Object related) throws Exception;

    /**
     * Unlinks everything from the owner (from every owner for an id below 0).
     */
    abstract void clear(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId) throws Exception;
}
