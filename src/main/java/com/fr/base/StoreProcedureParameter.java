package com.fr.base;

/**
 * One declared parameter of a stored procedure: its name, direction, SQL type and value.
 */
public class StoreProcedureParameter implements Cloneable {
    /**
     * Direction values held in schema.
     */
    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int INOUT = 2;

    private String name;
    /**
     * A new parameter is IN and VARCHAR until set otherwise.
     */
    private int schema = IN;
    private int type = java.sql.Types.VARCHAR;
    private Object value;

    public StoreProcedureParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * IN, OUT or INOUT.
     */
    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    /**
     * A java.sql.Types type.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Shallow: the copy shares the value object with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // The name, which is null until one is set.
        return name;
    }
}
