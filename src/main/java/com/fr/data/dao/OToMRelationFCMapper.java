package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.Types;
import java.util.List;

/**
 * One to many: the related beans are stored in their own table, whose foreign key column holds
 * the owner's id.
 */
public class OToMRelationFCMapper extends RelationFCMapper {
    private Class relatedClass;
    private String foreignKeyColumn;

    /**
     * @param relatedClass     the class of the beans on the many side
     * @param foreignKeyColumn the column of their table that holds the owner's id
     */
    public OToMRelationFCMapper(String fieldName, Class relatedClass, String foreignKeyColumn) {
        super(fieldName);
        this.relatedClass = relatedClass;
        this.foreignKeyColumn = foreignKeyColumn;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public String getForeignKeyColumn() {
        return foreignKeyColumn;
    }

    /**
     * Makes sure the related table exists. If no field of the related class maps to the foreign
     * key column, that column is added as a bare BIGINT, and the link is then kept only in the
     * database.
     */
    private ObjectTableMapper prepare(DAOSession session, Connection conn) throws Exception {
        ObjectTableMapper related = session.getMapper(relatedClass);
        session.ensureTable(conn, related);
        if (related.getColumnMapperByColumn(foreignKeyColumn) == null) {
            session.ensureTable(conn, related.getTable(), new Column[]{new Column(foreignKeyColumn, Types.BIGINT, new ColumnSize(10))});
        }
        return related;
    }

    List load(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, boolean checkRelation) throws Exception {
        // Every related bean whose foreign key column equals the owner id.
        return session.select(conn, prepare(session, conn), new String[]{foreignKeyColumn}, new Object[]{new Long(ownerId)});
    }

    boolean add(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, Object related) throws Exception {
        ObjectTableMapper mapper = prepare(session, conn);
        CommonFieldColumnMapper fk = mapper.getColumnMapperByColumn(foreignKeyColumn);
        // When the foreign key column is mapped to a field, the bean's field also gets the owner
        // id before any insert.
        if (fk != null) {
            mapper.setFieldValue(related, fk.getFieldName(), new Long(ownerId));
        }
        long id = mapper.getId(related);
        // A bean without an id, or whose id isn't stored, is inserted first. Its id is read again
        // because the insert may assign it.
        if (id < 0 || session.loadBean(conn, mapper, id) == null) {
            session.insert(conn, mapper, related);
            id = mapper.getId(related);
        }
        Dialect dialect = session.dialect(conn);
        // The update sets the foreign key even when no field maps it. The result is true whenever
        // the row exists.
        return session.executeUpdate(conn, "update " + mapper.getTable().toStatementSQLString(dialect) + " set "
                + dialect.column2SQL(foreignKeyColumn) + " = ? where " + dialect.column2SQL(mapper.getPrimaryKeyMapper().getColumnName())
                + " = ?", new Object[]{new Long(ownerId), new Long(id)}) > 0;
    }

    boolean remove(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId, Object related) throws Exception {
        ObjectTableMapper mapper = prepare(session, conn);
        long id = session.idOf(related);
        Dialect dialect = session.dialect(conn);
        // This deletes the related bean's own row, not just a link, and only when the row belongs
        // to this owner.
        return session.executeUpdate(conn, "delete from " + mapper.getTable().toStatementSQLString(dialect) + " where "
                + dialect.column2SQL(mapper.getPrimaryKeyMapper().getColumnName()) + " = ? and "
                + dialect.column2SQL(foreignKeyColumn) + " = ?", new Object[]{new Long(id), new Long(ownerId)}) > 0;
    }

    void clear(DAOSession session, Connection conn, ObjectTableMapper owner, long ownerId) throws Exception {
        ObjectTableMapper mapper = prepare(session, conn);
        Dialect dialect = session.dialect(conn);
        String sql = "delete from " + mapper.getTable().toStatementSQLString(dialect) + " where " + dialect.column2SQL(foreignKeyColumn);
        // An owner id below 0 deletes every related row that has an owner. Rows whose foreign key
        // is null stay.
        if (ownerId < 0) {
            session.executeUpdate(conn, sql + " is not null", new Object[0]);
        } else {
            session.executeUpdate(conn, sql + " = ?", new Object[]{new Long(ownerId)});
        }
    }
}
