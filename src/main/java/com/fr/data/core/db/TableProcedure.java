package com.fr.data.core.db;

/**
 * A table, view or procedure of a database, by schema, name and kind.
 */
public class TableProcedure {
    private String schema;
    private String name;
    private String type;

    /**
     * type is kept exactly as given, for example "TABLE" or "VIEW".
     */
    public TableProcedure(String schema, String name, String type) {
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Only a null schema drops the prefix; an empty schema gives ".name".
     */
    public String toString() {
        return schema == null ? name : schema + "." + name;
    }
}
