package com.fr.data.dao;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The set of objects that a relation links to one stored owner. Adding, removing and clearing
 * write through the session at once; reading loads the current links.
 */
public class DAOHashSet extends AbstractSet {
    private DAOSession session;
    private RelationFCMapper relation;
    private Class ownerClass;
    private long ownerId;

    public DAOHashSet(DAOSession session, RelationFCMapper relation, Class ownerClass, Long ownerId) {
        this.session = session;
        this.relation = relation;
        this.ownerClass = ownerClass;
        // ownerId is unboxed here, so it must not be null.
        this.ownerId = ownerId.longValue();
    }

    /**
     * A plain set of the objects linked now.
     *
     * @param checkRelation whether links to objects that are no longer stored are deleted
     */
    public Set toSet(boolean checkRelation) throws Exception {
        return new HashSet(session.loadRelation(relation, ownerClass, ownerId, checkRelation));
    }

    /**
     * Every read loads the links again from the database. size, contains and iteration each cost a
     * query and may see different contents.
     */
    private Set current() {
        try {
            return toSet(false);
        } catch (Exception e) {
            // Set methods cannot throw checked exceptions, so they are wrapped.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public Iterator iterator() {
        // Iterates over a snapshot taken now; adds and removes made later do not change it.
        final Iterator it = current().iterator();
        return new Iterator() {
            private Object last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                return last = it.next();
            }

            // Removes the element that next last returned, through the session, not from the
            // snapshot.
            public void remove() {
                DAOHashSet.this.remove(last);
            }
        };
    }

    public int size() {
        return current().size();
    }

    public boolean contains(Object o) {
        return current().contains(o);
    }

    public boolean add(Object o) {
        try {
            return session.addRelation(relation, ownerClass, ownerId, o);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean remove(Object o) {
        try {
            return session.removeRelation(relation, ownerClass, ownerId, o);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void clear() {
        try {
            session.clearRelation(relation, ownerClass, ownerId);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
