package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Many to many: links are rows of a table of their own, named after the owner's table and the
 * field, holding the owner's id and the ids of the related beans. With one related class the
 * relation holds those beans; with several, each link is a RelationObject.
 */
public class MToMRelationFCMapper extends RelationFCMapper {
    private static final String ID = "id";
    private static final String OWNER_ID = "ownerid";

    private Class[] relatedClasses;

    public MToMRelationFCMapper(String fieldName, Class relatedClass) {
        this(fieldName, new Class[]{relatedClass});
    }

    public MToMRelationFCMapper(String fieldName, Class[] relatedClasses) {
        super(fieldName);
        this.relatedClasses = relatedClasses;
    }

    public Class[] getRelatedClasses() {
        return relatedClasses;
    }

    /**
     * The link table lives in the owner's schema, named after the owner's table and the field. For
     * example, table "user" with field "roles" gives "user_roles".
     */
    private Table linkTable(ObjectTableMapper owner) {
        return new Table(owner.getTable().getSchema(), owner.getTable().getName() + "_" + fieldName);
    }

    /**
     * The simple class name, lower-cased, plus "id". For example, com.x.Department gives
     * "departmentid".
     */
    private static String idColumn(Class relatedClass) {
        String name = relatedClass.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase() + "id";
    }

    /**
     * Every operation calls this first, so the link table exists before it is read or written.
     * Column order is id, ownerid, then one nullable id column per related class, in the order of
     * relatedClasses.
     */
    private Table prepare(DAOSession session, Connection conn, ObjectTableMapper owner) throws Exception {
        Table table = linkTable(owner);
        Column[] columns = new Column[relatedClasses.length + 2];
        columns[0] = new Column(ID, Types.BIGINT, new ColumnSize(10), false);
        columns[0].setPrimaryKey(true);
        columns[1] = new Column(OWNER_ID, Types.BIGINT, new ColumnSize(10), false);
        for (int i = 0; i < relatedClasses.length; i++) {
            columns[i + 2] = new Column(idColumn(relatedClasses[i]), Types.BIGINT, new ColumnSize(10));
        }
        session.ensureTable(conn, table, columns);
        return table;
    }

    /**
     * Selected columns come in the same order as prepare's columns. So row[0] is the link id and
     * row[i + 1] is the id for relatedClasses[i].
     */
    private String select(Dialect dialect, Table table) {
        StringBuffer sql = new StringBuffer("select ").append(dialect.column2SQL(ID));
        for (int i = 0; i < relatedClasses.length; i++) {
            sql.append(", ").append(dialect.column2SQL(idColumn(relatedClasses[i])));
        }
        return sql.append(" from ").append(table.toStatementSQLString(dialect)).append(" where ")
                .append(dialect.column2SQL(OWNER_ID)).append(" = ?").toString();
    }

    List load(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, boolean checkRelation) throws Exception {
        Table table = prepare(session, conn, owner);
        Dialect dialect = session.dialect(conn);
        // Ordering by link id keeps the list in the same order between loads.
        List rows = session.queryRows(conn, select(dialect, table) + " order by " + dialect.column2SQL(ID), new Object[]{new Long(ownerId)});
        List result = new ArrayList();
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);
            long linkId = ((Number) row[0]).longValue();
            boolean dangling = false;
            Object single = null;
            // With one related class, its bean is always loaded; a null id or a missing bean makes
            // the link dangling. With several classes, null ids are allowed, and beans are looked
            // up only when checkRelation is set. The loop stops at the first dangling id.
            for (int i = 0; i < relatedClasses.length && !dangling; i++) {
                if (relatedClasses.length == 1 || (checkRelation && row[i + 1] != null)) {
                    single = row[i + 1] == null ? null : session.loadBean(conn, session.getMapper(relatedClasses[i]), ((Number) row[i + 1]).longValue());
                    dangling = single == null;
                }
            }
            // Dangling links are always left out of the result. They are deleted from the table
            // only when checkRelation is set.
            if (dangling) {
                if (checkRelation) {
                    deleteLink(session, conn, table, linkId);
                }
                continue;
            }
            if (relatedClasses.length == 1) {
                result.add(single);
            } else {
                // The owner's own id is stored under the owner's class, next to the ids of the
                // linked beans.
                RelationObject relation = new RelationObject();
                relation.setId(linkId);
                relation.setValue(owner.getObjectClass(), ownerId);
                for (int i = 0; i < relatedClasses.length; i++) {
                    if (row[i + 1] != null) {
                        relation.setValue(relatedClasses[i], ((Number) row[i + 1]).longValue());
                    }
                }
                result.add(relation);
            }
        }
        return result;
    }

    boolean add(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, Object related) throws Exception {
        Table table = prepare(session, conn, owner);
        Dialect dialect = session.dialect(conn);
        Object[] ids = relatedIds(session, related);
        // A link with exactly the same ids, nulls included, means the pair is already linked. In
        // that case nothing is inserted.
        if (findLinks(session, conn, table, ownerId, ids).size() > 0) {
            return false;
        }
        long linkId = session.nextId(conn, table, ID);
        StringBuffer names = new StringBuffer(dialect.column2SQL(ID)).append(", ").append(dialect.column2SQL(OWNER_ID));
        StringBuffer marks = new StringBuffer("?, ?");
        Object[] values = new Object[ids.length + 2];
        values[0] = new Long(linkId);
        values[1] = new Long(ownerId);
        for (int i = 0; i < ids.length; i++) {
            names.append(", ").append(dialect.column2SQL(idColumn(relatedClasses[i])));
            marks.append(", ?");
            values[i + 2] = ids[i];
        }
        session.executeUpdate(conn, "insert into " + table.toStatementSQLString(dialect) + " (" + names + ") values (" + marks + ")", values);
        // Giving the RelationObject its new link id lets remove delete it by id, and lets equals
        // match it against loaded relations.
        if (related instanceof RelationObject) {
            ((RelationObject) related).setId(linkId);
        }
        return true;
    }

    boolean remove(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, Object related) throws Exception {
        Table table = prepare(session, conn, owner);
        List links;
        // A stored RelationObject is removed by its link id; anything else removes every link with
        // the same ids. The delete also requires the owner id, so a link id belonging to another
        // owner removes nothing.
        if (related instanceof RelationObject && ((RelationObject) related).getId() >= 0) {
            links = new ArrayList();
            links.add(new Long(((RelationObject) related).getId()));
        } else {
            links = findLinks(session, conn, table, ownerId, relatedIds(session, related));
        }
        Dialect dialect = session.dialect(conn);
        int count = 0;
        for (int i = 0; i < links.size(); i++) {
            count += session.executeUpdate(conn, "delete from " + table.toStatementSQLString(dialect) + " where "
                    + dialect.column2SQL(ID) + " = ? and " + dialect.column2SQL(OWNER_ID) + " = ?", new Object[]{links.get(i), new Long(ownerId)});
        }
        return count > 0;
    }

    void clear(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId) throws Exception {
        Table table = prepare(session, conn, owner);
        Dialect dialect = session.dialect(conn);
        // An id below 0 empties the whole link table, for every owner.
        if (ownerId < 0) {
            session.executeUpdate(conn, "delete from " + table.toStatementSQLString(dialect), new Object[0]);
        } else {
            session.executeUpdate(conn, "delete from " + table.toStatementSQLString(dialect) + " where "
                    + dialect.column2SQL(OWNER_ID) + " = ?", new Object[]{new Long(ownerId)});
        }
    }

    /**
     * The ids (Long, or null) of the related beans, in the order of the related classes.
     */
    private Object[] relatedIds(DAOSession session, Object related) throws Exception {
        Object[] ids = new Object[relatedClasses.length];
        // A plain bean is accepted only with a single related class, and its id goes in the one
        // slot. Several classes need a RelationObject.
        if (related instanceof RelationObject) {
            for (int i = 0; i < relatedClasses.length; i++) {
                ids[i] = ((RelationObject) related).getValue(relatedClasses[i]);
            }
        } else if (relatedClasses.length == 1) {
            ids[0] = new Long(session.idOf(related));
        } else {
            throw new IllegalArgumentException("A RelationObject is needed to link several beans");
        }
        return ids;
    }

    /**
     * The ids (Long) of the owner's links to exactly these related ids.
     */
    private List findLinks(DAOSession session, Connection conn, Table table, long ownerId, Object[] ids) throws Exception {
        Dialect dialect = session.dialect(conn);
        StringBuffer sql = new StringBuffer("select ").append(dialect.column2SQL(ID)).append(" from ")
                .append(table.toStatementSQLString(dialect)).append(" where ").append(dialect.column2SQL(OWNER_ID)).append(" = ?");
        List values = new ArrayList();
        values.add(new Long(ownerId));
        for (int i = 0; i < ids.length; i++) {
            sql.append(" and ").append(dialect.column2SQL(idColumn(relatedClasses[i])));
            // SQL "= null" never matches, so an absent id has to be tested with "is null".
            if (ids[i] == null) {
                sql.append(" is null");
            } else {
                sql.append(" = ?");
                values.add(ids[i]);
            }
        }
        List rows = session.queryRows(conn, sql.toString(), values.toArray());
        List links = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            links.add(new Long(((Number) ((Object[]) rows.get(i))[0]).longValue()));
        }
        return links;
    }

    private void deleteLink(DAOSession session, Connection conn, Table table, long linkId) throws Exception {
        Dialect dialect = session.dialect(conn);
        session.executeUpdate(conn, "delete from " + table.toStatementSQLString(dialect) + " where "
                + dialect.column2SQL(ID) + " = ?", new Object[]{new Long(linkId)});
    }
}
