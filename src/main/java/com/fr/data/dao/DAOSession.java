package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves, loads, updates, deletes and lists beans over a database connection, as the object-table
 * mappers given to it say; creates the tables (and adds the columns) that it needs. Without a
 * transaction each call commits on its own; between beginTransaction and closeTransaction all
 * calls share one connection, which commit or rollback ends.
 */
public class DAOSession {
    /**
     * Tables (by URL, table and columns) already checked in this JVM.
     */
    private static final Set CHECKED_TABLES = Collections.synchronizedSet(new HashSet());
    /**
     * Last id given out per URL and table, so that two sessions don't give the same one.
     */
    private static final Map LAST_IDS = new HashMap();

    private com.fr.data.impl.Connection database;
    private ObjectTableMapper[] mappers;
    private Connection transaction;

    /**
     * @param database the connection to the database that holds the tables
     * @param mappers  the mappers of every bean class that the session stores
     */
    public DAOSession(com.fr.data.impl.Connection database, ObjectTableMapper[] mappers) {
        this.database = database;
        this.mappers = mappers == null ? new ObjectTableMapper[0] : mappers;
    }

    /**
     * The mapper of the class (or of its nearest mapped super class).
     */
    public ObjectTableMapper getMapper(Class beanClass) {
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i] != null && mappers[i].getObjectClass() == beanClass) {
                return mappers[i];
            }
        }
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i] != null && mappers[i].getObjectClass().isAssignableFrom(beanClass)) {
                return mappers[i];
            }
        }
        throw new IllegalArgumentException("No table is mapped for " + beanClass.getName());
    }

    public void beginTransaction() throws Exception {
        if (transaction == null) {
            transaction = database.createConnection();
            transaction.setAutoCommit(false);
        }
    }

    public void commit() throws Exception {
        if (transaction != null) {
            transaction.commit();
        }
    }

    public void rollback() throws Exception {
        if (transaction != null) {
            transaction.rollback();
        }
    }

    /**
     * Ends the transaction; what was not committed is dropped.
     */
    public void closeTransaction() {
        if (transaction != null) {
            DBUtils.rollback(transaction);
            DBUtils.closeConnection(transaction);
            transaction = null;
        }
    }

    /**
     * Inserts the bean; a bean without id (below 0) gets the next free one.
     */
    public void save(Object bean) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            insert(conn, getMapper(bean.getClass()), bean);
            ok = true;
        } finally {
            release(conn, ok);
        }
    }

    /**
     * Updates the stored row of the bean, or inserts the bean when it has none.
     */
    public void saveOrUpdate(Object bean) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            ObjectTableMapper mapper = getMapper(bean.getClass());
            long id = mapper.getId(bean);
            if (id >= 0 && loadBean(conn, mapper, id) != null) {
                CommonFieldColumnMapper[] columns = mapper.getColumnMappers();
                Map values = new HashMap();
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] != mapper.getPrimaryKeyMapper()) {
                        values.put(columns[i].getFieldName(), mapper.getFieldValue(bean, columns[i].getFieldName()));
                    }
                }
                updateRow(conn, mapper, id, values);
                saveRelations(conn, mapper, bean, id);
            } else {
                insert(conn, mapper, bean);
            }
            ok = true;
        } finally {
            release(conn, ok);
        }
    }

    /**
     * Sets the given fields (field name to value; a bean stands for its id) of the row with the id.
     *
     * @return whether there was such a row
     */
    public boolean update(Class beanClass, long id, Map fieldValues) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            boolean done = updateRow(conn, getMapper(beanClass), id, fieldValues);
            ok = true;
            return done;
        } finally {
            release(conn, ok);
        }
    }

    /**
     * The stored bean with the id, or null.
     */
    public Object load(Class beanClass, long id) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            Object bean = loadBean(conn, getMapper(beanClass), id);
            ok = true;
            return bean;
        } finally {
            release(conn, ok);
        }
    }

    /**
     * Every stored bean of the class, by id.
     */
    public List list(Class beanClass) throws Exception {
        return listByFieldValues4MVFilter(beanClass, new HashMap());
    }

    /**
     * The stored beans whose field has the value (a bean stands for its id; null matches null).
     */
    public List listByFieldValue(Class beanClass, String fieldName, Object value) throws Exception {
        Map map = new HashMap();
        map.put(fieldName, value);
        return listByFieldValues4MVFilter(beanClass, map);
    }

    /**
     * The stored beans that match every field of the map; a value that is an array or a
     * collection matches any of its elements (multi-value filter).
     */
    public List listByFieldValues4MVFilter(Class beanClass, Map fieldValues) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            ObjectTableMapper mapper = getMapper(beanClass);
            List columns = new ArrayList();
            List values = new ArrayList();
            for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                columns.add(columnOf(mapper, (String) entry.getKey()).getColumnName());
                values.add(entry.getValue());
            }
            List beans = select(conn, mapper, (String[]) columns.toArray(new String[columns.size()]), values.toArray());
            ok = true;
            return beans;
        } finally {
            release(conn, ok);
        }
    }

    /**
     * Deletes the row with the id, the relations it owns, and the beans that refer to it with
     * cascading delete.
     *
     * @return whether there was such a row
     */
    public boolean deleteByPrimaryKey(Class beanClass, long id) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            boolean done = deleteRow(conn, getMapper(beanClass), id);
            ok = true;
            return done;
        } finally {
            release(conn, ok);
        }
    }

    /**
     * Deletes the stored row of the bean.
     */
    public boolean delete(Object bean) throws Exception {
        ObjectTableMapper mapper = getMapper(bean.getClass());
        return deleteByPrimaryKey(mapper.getObjectClass(), mapper.getId(bean));
    }

    /**
     * Deletes every stored bean of the class, with the relations that they own.
     */
    public void delete(Class beanClass) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            ObjectTableMapper mapper = getMapper(beanClass);
            ensureTable(conn, mapper);
            RelationFCMapper[] relations = mapper.getRelationMappers();
            for (int i = 0; i < relations.length; i++) {
                relations[i].clear(this, conn, mapper, -1);
            }
            executeUpdate(conn, "delete from " + mapper.getTable().toStatementSQLString(dialect(conn)), new Object[0]);
            ok = true;
        } finally {
            release(conn, ok);
        }
    }

    // ---- relations, for DAOHashSet ----

    List loadRelation(RelationFCMapper relation, Class ownerClass, long ownerId, boolean checkRelation) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            List list = relation.load(this, conn, getMapper(ownerClass), ownerId, checkRelation);
            ok = true;
            return list;
        } finally {
            release(conn, ok);
        }
    }

    boolean addRelation(RelationFCMapper relation, Class ownerClass, long ownerId, Object related) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            boolean done = relation.add(this, conn, getMapper(ownerClass), ownerId, related);
            ok = true;
            return done;
        } finally {
            release(conn, ok);
        }
    }

    boolean removeRelation(RelationFCMapper relation, Class ownerClass, long ownerId, Object related) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            boolean done = relation.remove(this, conn, getMapper(ownerClass), ownerId, related);
            ok = true;
            return done;
        } finally {
            release(conn, ok);
        }
    }

    void clearRelation(RelationFCMapper relation, Class ownerClass, long ownerId) throws Exception {
        Connection conn = acquire();
        boolean ok = false;
        try {
            relation.clear(this, conn, getMapper(ownerClass), ownerId);
            ok = true;
        } finally {
            release(conn, ok);
        }
    }

    // ---- work on a connection ----

    private Connection acquire() throws Exception {
        if (transaction != null) {
            return transaction;
        }
        Connection conn = database.createConnection();
        conn.setAutoCommit(false);
        return conn;
    }

    private void release(Connection conn, boolean ok) throws SQLException {
        if (conn == transaction) {
            return;
        }
        try {
            if (ok) {
                conn.commit();
            } else {
                conn.rollback();
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    Dialect dialect(Connection conn) {
        return DialectFactory.generateDialect(conn);
    }

    /**
     * The id of a bean, of a mapped object, or of a number.
     */
    long idOf(Object obj) throws Exception {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof DAOBean) {
            return ((DAOBean) obj).getId();
        }
        return getMapper(obj.getClass()).getId(obj);
    }

    void insert(Connection conn, ObjectTableMapper mapper, Object bean) throws Exception {
        ensureTable(conn, mapper);
        PrimaryKeyFCMapper key = mapper.getPrimaryKeyMapper();
        long id = mapper.getId(bean);
        if (id < 0) {
            if (!key.isAutoIncrement()) {
                throw new IllegalArgumentException("A " + mapper.getObjectClass().getName() + " needs an id to be saved");
            }
            id = nextId(conn, mapper.getTable(), key.getColumnName());
            mapper.setId(bean, id);
        }
        CommonFieldColumnMapper[] columns = mapper.getColumnMappers();
        Dialect dialect = dialect(conn);
        StringBuffer names = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        Object[] values = new Object[columns.length];
        int[] types = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(dialect.column2SQL(columns[i].getColumnName()));
            marks.append('?');
            values[i] = columns[i] == key ? new Long(id) : mapper.getFieldValue(bean, columns[i].getFieldName());
            types[i] = columns[i].getType();
        }
        executeUpdate(conn, "insert into " + mapper.getTable().toStatementSQLString(dialect) + " (" + names
                + ") values (" + marks + ")", values, types);
        saveRelations(conn, mapper, bean, id);
    }

    /**
     * Stores the elements of the bean's relation fields that hold a plain collection.
     */
    private void saveRelations(Connection conn, ObjectTableMapper mapper, Object bean, long id) throws Exception {
        RelationFCMapper[] relations = mapper.getRelationMappers();
        for (int i = 0; i < relations.length; i++) {
            if (!mapper.hasField(relations[i].getFieldName())) {
                continue;
            }
            Object value = mapper.getFieldValue(bean, relations[i].getFieldName());
            if (value instanceof Collection && !(value instanceof DAOHashSet)) {
                for (Iterator it = ((Collection) value).iterator(); it.hasNext(); ) {
                    relations[i].add(this, conn, mapper, id, it.next());
                }
            }
        }
    }

    private boolean updateRow(Connection conn, ObjectTableMapper mapper, long id, Map fieldValues) throws Exception {
        ensureTable(conn, mapper);
        if (fieldValues.isEmpty()) {
            return loadBean(conn, mapper, id) != null;
        }
        Dialect dialect = dialect(conn);
        StringBuffer sql = new StringBuffer("update ").append(mapper.getTable().toStatementSQLString(dialect)).append(" set ");
        Object[] values = new Object[fieldValues.size() + 1];
        int[] types = new int[values.length];
        int i = 0;
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();
            CommonFieldColumnMapper column = columnOf(mapper, (String) entry.getKey());
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(dialect.column2SQL(column.getColumnName())).append(" = ?");
            values[i] = entry.getValue();
            types[i] = column.getType();
        }
        PrimaryKeyFCMapper key = mapper.getPrimaryKeyMapper();
        sql.append(" where ").append(dialect.column2SQL(key.getColumnName())).append(" = ?");
        values[i] = new Long(id);
        types[i] = key.getType();
        return executeUpdate(conn, sql.toString(), values, types) > 0;
    }

    Object loadBean(Connection conn, ObjectTableMapper mapper, long id) throws Exception {
        List list = select(conn, mapper, new String[]{mapper.getPrimaryKeyMapper().getColumnName()}, new Object[]{new Long(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The beans whose columns have the values (arrays and collections: any of their elements), by id.
     */
    List select(Connection conn, ObjectTableMapper mapper, String[] columns, Object[] values) throws Exception {
        ensureTable(conn, mapper);
        Dialect dialect = dialect(conn);
        List params = new ArrayList();
        StringBuffer sql = new StringBuffer("select * from ").append(mapper.getTable().toStatementSQLString(dialect));
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? " where " : " and ").append(dialect.column2SQL(columns[i]));
            List many = asList(values[i]);
            if (many != null) {
                if (many.isEmpty()) {
                    return new ArrayList();
                }
                sql.append(" in (");
                for (int j = 0; j < many.size(); j++) {
                    sql.append(j == 0 ? "?" : ", ?");
                    params.add(many.get(j));
                }
                sql.append(')');
            } else if (values[i] == null) {
                sql.append(" is null");
            } else {
                sql.append(" = ?");
                params.add(values[i]);
            }
        }
        sql.append(" order by ").append(dialect.column2SQL(mapper.getPrimaryKeyMapper().getColumnName()));
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepare(conn, sql.toString(), params.toArray(), null);
            rs = ps.executeQuery();
            Map indexes = columnIndexes(rs.getMetaData());
            CommonFieldColumnMapper[] mapped = mapper.getColumnMappers();
            List beans = new ArrayList();
            while (rs.next()) {
                Object bean = mapper.newInstance();
                for (int i = 0; i < mapped.length; i++) {
                    Integer index = (Integer) indexes.get(mapped[i].getColumnName().toUpperCase());
                    if (index != null) {
                        mapper.setFieldValue(bean, mapped[i].getFieldName(), rs.getObject(index.intValue()));
                    }
                }
                beans.add(bean);
            }
            for (int b = 0; b < beans.size(); b++) {
                bindRelations(mapper, beans.get(b));
            }
            return beans;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    /**
     * Puts a DAOHashSet over each relation in the bean's field that can hold one.
     */
    private void bindRelations(ObjectTableMapper mapper, Object bean) throws Exception {
        RelationFCMapper[] relations = mapper.getRelationMappers();
        for (int i = 0; i < relations.length; i++) {
            Class type = mapper.getFieldType(relations[i].getFieldName());
            if (type != null && type.isAssignableFrom(DAOHashSet.class)) {
                mapper.setFieldValue(bean, relations[i].getFieldName(),
                        new DAOHashSet(this, relations[i], mapper.getObjectClass(), new Long(mapper.getId(bean))));
            }
        }
    }

    boolean deleteRow(Connection conn, ObjectTableMapper mapper, long id) throws Exception {
        ensureTable(conn, mapper);
        RelationFCMapper[] relations = mapper.getRelationMappers();
        for (int i = 0; i < relations.length; i++) {
            relations[i].clear(this, conn, mapper, id);
        }
        // beans that refer to this one and go with it
        for (int m = 0; m < mappers.length; m++) {
            CommonFieldColumnMapper[] columns = mappers[m] == null ? new CommonFieldColumnMapper[0] : mappers[m].getColumnMappers();
            for (int c = 0; c < columns.length; c++) {
                if (columns[c] instanceof OToOForeignFCMapper && ((OToOForeignFCMapper) columns[c]).isCascadeDelete()
                        && ((OToOForeignFCMapper) columns[c]).getForeignClass().isAssignableFrom(mapper.getObjectClass())) {
                    List referring = select(conn, mappers[m], new String[]{columns[c].getColumnName()}, new Object[]{new Long(id)});
                    for (int r = 0; r < referring.size(); r++) {
                        deleteRow(conn, mappers[m], mappers[m].getId(referring.get(r)));
                    }
                }
            }
        }
        Dialect dialect = dialect(conn);
        return executeUpdate(conn, "delete from " + mapper.getTable().toStatementSQLString(dialect) + " where "
                + dialect.column2SQL(mapper.getPrimaryKeyMapper().getColumnName()) + " = ?", new Object[]{new Long(id)}) > 0;
    }

    private CommonFieldColumnMapper columnOf(ObjectTableMapper mapper, String fieldName) {
        CommonFieldColumnMapper column = mapper.getColumnMapperByField(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("No column is mapped for field " + fieldName + " of " + mapper.getObjectClass().getName());
        }
        return column;
    }

    /**
     * The next id of the table: above the largest stored one and above every one given out.
     */
    long nextId(Connection conn, Table table, String keyColumn) throws Exception {
        Dialect dialect = dialect(conn);
        List rows = queryRows(conn, "select max(" + dialect.column2SQL(keyColumn) + ") from "
                + table.toStatementSQLString(dialect), new Object[0]);
        Object max = ((Object[]) rows.get(0))[0];
        long next = max == null ? 1 : ((Number) max).longValue() + 1;
        String key = conn.getMetaData().getURL() + "|" + table;
        synchronized (LAST_IDS) {
            Long last = (Long) LAST_IDS.get(key);
            if (last != null && last.longValue() >= next) {
                next = last.longValue() + 1;
            }
            LAST_IDS.put(key, new Long(next));
        }
        return next;
    }

    /**
     * Makes sure the table of the mapper exists with all its columns.
     */
    void ensureTable(Connection conn, ObjectTableMapper mapper) throws Exception {
        CommonFieldColumnMapper[] columns = mapper.getColumnMappers();
        Column[] defs = new Column[columns.length];
        for (int i = 0; i < columns.length; i++) {
            defs[i] = columns[i].toColumn();
        }
        ensureTable(conn, mapper.getTable(), defs);
    }

    /**
     * Creates the table with the columns when it doesn't exist, adds those it lacks when it does.
     */
    void ensureTable(Connection conn, Table table, Column[] columns) throws Exception {
        StringBuffer key = new StringBuffer(conn.getMetaData().getURL()).append('|').append(table);
        for (int i = 0; i < columns.length; i++) {
            key.append('|').append(columns[i].getName());
        }
        if (CHECKED_TABLES.contains(key.toString())) {
            return;
        }
        Dialect dialect = dialect(conn);
        String tableSQL = table.toStatementSQLString(dialect);
        Set existing = existingColumns(conn, table);
        if (existing == null) {
            StringBuffer sql = new StringBuffer("create table ").append(tableSQL).append(" (");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(columns[i].toSQL(dialect));
            }
            executeUpdate(conn, sql.append(')').toString(), new Object[0]);
        } else {
            for (int i = 0; i < columns.length; i++) {
                if (!existing.contains(columns[i].getName().toUpperCase())) {
                    executeUpdate(conn, "alter table " + tableSQL + " add " + columns[i].toSQL(dialect), new Object[0]);
                }
            }
        }
        if (conn != transaction) {
            conn.commit();
            CHECKED_TABLES.add(key.toString());
        }
    }

    /**
     * The upper-cased column names of the table, or null when there is no such table.
     */
    private Set existingColumns(Connection conn, Table table) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        String[] names = {table.getName(), table.getName().toUpperCase(), table.getName().toLowerCase()};
        String schema = table.getSchema();
        for (int i = 0; i < names.length; i++) {
            ResultSet rs = meta.getTables(null, schema, names[i], null);
            boolean found;
            try {
                found = rs.next();
            } finally {
                DBUtils.closeResultSet(rs);
            }
            if (found) {
                Set columns = new HashSet();
                rs = meta.getColumns(null, schema, names[i], null);
                try {
                    while (rs.next()) {
                        columns.add(rs.getString("COLUMN_NAME").toUpperCase());
                    }
                } finally {
                    DBUtils.closeResultSet(rs);
                }
                return columns;
            }
        }
        return null;
    }

    int executeUpdate(Connection conn, String sql, Object[] values) throws Exception {
        return executeUpdate(conn, sql, values, null);
    }

    private int executeUpdate(Connection conn, String sql, Object[] values, int[] types) throws Exception {
        PreparedStatement ps = prepare(conn, sql, values, types);
        try {
            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }

    /**
     * The rows of the query, each an Object[].
     */
    List queryRows(Connection conn, String sql, Object[] values) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepare(conn, sql, values, null);
            rs = ps.executeQuery();
            int count = rs.getMetaData().getColumnCount();
            List rows = new ArrayList();
            while (rs.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    private PreparedStatement prepare(Connection conn, String sql, Object[] values, int[] types) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                int type = types == null ? Types.NULL : types[i];
                Object value = toDB(values[i], type);
                if (value == null) {
                    ps.setNull(i + 1, type == Types.NULL ? Types.VARCHAR : type);
                } else if (type == Types.NULL) {
                    ps.setObject(i + 1, value);
                } else {
                    ps.setObject(i + 1, value, type);
                }
            }
        } catch (Exception e) {
            DBUtils.closeStatement(ps);
            throw e;
        }
        return ps;
    }

    /**
     * A field value as a JDBC parameter: beans by their id, dates as timestamps, text as text.
     */
    private Object toDB(Object value, int type) throws Exception {
        if (value == null) {
            return null;
        }
        if (value instanceof DAOBean || (!(value instanceof Number) && hasMapper(value.getClass()))) {
            value = new Long(idOf(value));
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                && !(value instanceof java.sql.Time) && !(value instanceof java.sql.Timestamp)) {
            value = new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        if ((type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR) && !(value instanceof String)) {
            value = value.toString();
        }
        if (value instanceof Character) {
            value = value.toString();
        }
        return value;
    }

    private boolean hasMapper(Class beanClass) {
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i] != null && mappers[i].getObjectClass().isAssignableFrom(beanClass)) {
                return true;
            }
        }
        return false;
    }

    private static Map columnIndexes(ResultSetMetaData meta) throws SQLException {
        Map indexes = new HashMap();
        for (int i = meta.getColumnCount(); i > 0; i--) {
            String label = meta.getColumnLabel(i);
            indexes.put((label == null || label.length() == 0 ? meta.getColumnName(i) : label).toUpperCase(), new Integer(i));
        }
        return indexes;
    }

    /**
     * The elements of an array or a collection, or null for any other value.
     */
    private static List asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList((Collection) value);
        }
        if (value != null && value.getClass().isArray()) {
            List list = new ArrayList();
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return null;
    }
}
