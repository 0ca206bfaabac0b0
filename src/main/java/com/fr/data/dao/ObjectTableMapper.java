package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the fields of a bean class to the columns of a table (and to relations kept in other tables).
 * Fields are read and written directly, whatever their visibility.
 */
public class ObjectTableMapper {
    private Class objectClass;
    private Table table;
    private FieldColumnMapper[] fieldColumnMappers;
    private PrimaryKeyFCMapper primaryKey;
    private CommonFieldColumnMapper[] columnMappers;
    private RelationFCMapper[] relationMappers;
    private Map fields = new HashMap();

    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers) {
        this.objectClass = objectClass;
        this.table = table;
        // A null mapper array becomes an empty one, so the loops below never see null.
        this.fieldColumnMappers = fieldColumnMappers == null ? new FieldColumnMapper[0] : fieldColumnMappers;
        List columns = new ArrayList();
        List relations = new ArrayList();
        for (int i = 0; i < this.fieldColumnMappers.length; i++) {
            FieldColumnMapper fcm = this.fieldColumnMappers[i];
            // Only the first PrimaryKeyFCMapper becomes the key. As a CommonFieldColumnMapper, it
            // is also listed among the columns.
            if (fcm instanceof PrimaryKeyFCMapper && primaryKey == null) {
                primaryKey = (PrimaryKeyFCMapper) fcm;
            }
            // Mappers of neither kind are kept only in fieldColumnMappers.
            if (fcm instanceof CommonFieldColumnMapper) {
                columns.add(fcm);
            } else if (fcm instanceof RelationFCMapper) {
                relations.add(fcm);
            }
        }
        columnMappers = (CommonFieldColumnMapper[]) columns.toArray(new CommonFieldColumnMapper[columns.size()]);
        relationMappers = (RelationFCMapper[]) relations.toArray(new RelationFCMapper[relations.size()]);
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    /**
     * The mapper of the id field; the DAO needs one to store beans.
     */
    public PrimaryKeyFCMapper getPrimaryKeyMapper() {
        // The check is made here, not in the constructor, so a mapper for a class without an id
        // can still be built.
        if (primaryKey == null) {
            throw new IllegalStateException("No primary key is mapped for " + objectClass.getName());
        }
        return primaryKey;
    }

    /**
     * The mappers of the fields that are columns of this table, the primary key among them.
     */
    public CommonFieldColumnMapper[] getColumnMappers() {
        return columnMappers;
    }

    public RelationFCMapper[] getRelationMappers() {
        return relationMappers;
    }

    /**
     * The column mapper of the field, or null.
     */
    public CommonFieldColumnMapper getColumnMapperByField(String fieldName) {
        for (int i = 0; i < columnMappers.length; i++) {
            if (columnMappers[i].getFieldName().equals(fieldName)) {
                return columnMappers[i];
            }
        }
        return null;
    }

    /**
     * The column mapper of the column (case ignored), or null.
     */
    public CommonFieldColumnMapper getColumnMapperByColumn(String columnName) {
        for (int i = 0; i < columnMappers.length; i++) {
            if (columnMappers[i].getColumnName().equalsIgnoreCase(columnName)) {
                return columnMappers[i];
            }
        }
        return null;
    }

    /**
     * A new, empty bean made with the class's constructor without arguments.
     */
    public Object newInstance() throws Exception {
        // The no-argument constructor may be private. A class without one throws
        // NoSuchMethodException.
        Constructor constructor = objectClass.getDeclaredConstructor(new Class[0]);
        constructor.setAccessible(true);
        return constructor.newInstance(new Object[0]);
    }

    public long getId(Object bean) throws Exception {
        Object id = getFieldValue(bean, getPrimaryKeyMapper().getFieldName());
        // A null id reads as -1, the "not stored" value that callers test with id < 0. An Integer
        // or BigDecimal id is widened to long.
        return id == null ? -1 : ((Number) convert(id, Long.class)).longValue();
    }

    public void setId(Object bean, long id) throws Exception {
        setFieldValue(bean, getPrimaryKeyMapper().getFieldName(), new Long(id));
    }

    /**
     * Whether the bean's class (or a super class) has the field.
     */
    public boolean hasField(String fieldName) {
        return findField(fieldName) != null;
    }

    public Object getFieldValue(Object bean, String fieldName) throws Exception {
        return getField(fieldName).get(bean);
    }

    /**
     * Sets the field, converting the value (as read from the database) to the field's type.
     */
    public void setFieldValue(Object bean, String fieldName, Object value) throws Exception {
        Field field = getField(fieldName);
        field.set(bean, convert(value, field.getType()));
    }

    /**
     * The type of the field, or null when there is no such field.
     */
    public Class getFieldType(String fieldName) {
        Field field = findField(fieldName);
        return field == null ? null : field.getType();
    }

    private Field getField(String fieldName) {
        Field field = findField(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + objectClass.getName());
        }
        return field;
    }

    /**
     * Synchronized because the cache map is shared. Misses are cached as null, so a missing field
     * is searched only once. The nearest declaration wins, so a subclass field hides a super-class
     * field of the same name.
     */
    private synchronized Field findField(String fieldName) {
        if (fields.containsKey(fieldName)) {
            return (Field) fields.get(fieldName);
        }
        Field found = null;
        for (Class c = objectClass; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredField(fieldName);
                found.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        fields.put(fieldName, found);
        return found;
    }

    /**
     * Converts a value read from the database to the given field type.
     */
    static Object convert(Object value, Class type) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // A Clob is read whole into a String; its positions start at 1.
            value = clob.getSubString(1, (int) clob.length());
        }
        // Null becomes false, '\0' or zero of the type for primitives, and stays null for object
        // types.
        if (value == null) {
            if (type == Boolean.TYPE) {
                return Boolean.FALSE;
            }
            if (type == Character.TYPE) {
                return new Character('\0');
            }
            return type.isPrimitive() ? convert(new Integer(0), type) : null;
        }
        // A value already of the wanted object type is returned unchanged. Primitive types never
        // match isInstance, so they go through the conversions below.
        if (!type.isPrimitive() && type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Boolean.TYPE || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // A number is true when non-zero. A string is true only as "true" (any case) or
                // "1", so "yes" gives false.
                return Boolean.valueOf(((Number) value).intValue() != 0);
            }
            String s = value.toString().trim();
            return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
        }
        if (type == Character.TYPE || type == Character.class) {
            String s = value.toString();
            // The first character is kept; an empty string gives '\0'.
            return new Character(s.length() == 0 ? '\0' : s.charAt(0));
        }
        // Other object types, such as dates, get the value unconverted, and Field.set throws
        // IllegalArgumentException on a mismatch.
        if (!type.isPrimitive() && !Number.class.isAssignableFrom(type)) {
            return value;
        }
        // A DAOBean given for a numeric field stands for its id.
        if (value instanceof DAOBean) {
            value = new Long(((DAOBean) value).getId());
        }
        // Strings are trimmed and parsed as BigDecimal, and a non-number throws
        // NumberFormatException. Narrowing truncates and wraps: " 12.7 " to int gives 12, and 300
        // to byte gives 44.
        Number number = value instanceof Number ? (Number) value
                : (value instanceof Boolean ? new Integer(((Boolean) value).booleanValue() ? 1 : 0) : new BigDecimal(value.toString().trim()));
        if (type == Long.TYPE || type == Long.class) {
            return new Long(number.longValue());
        }
        if (type == Integer.TYPE || type == Integer.class) {
            return new Integer(number.intValue());
        }
        if (type == Short.TYPE || type == Short.class) {
            return new Short(number.shortValue());
        }
        if (type == Byte.TYPE || type == Byte.class) {
            return new Byte(number.byteValue());
        }
        if (type == Double.TYPE || type == Double.class) {
            return new Double(number.doubleValue());
        }
        if (type == Float.TYPE || type == Float.class) {
            return new Float(number.floatValue());
        }
        if (type == BigDecimal.class) {
            // Going through the string keeps the decimal digits. A Double 0.1 gives exactly 0.1,
            // not its binary expansion.
            return new BigDecimal(number.toString());
        }
        return value;
    }
}
