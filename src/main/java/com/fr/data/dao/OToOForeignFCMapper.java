package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a field holding the id of another stored bean (one to one) to a column of this table.
 */
public class OToOForeignFCMapper extends CommonFieldColumnMapper {
    /**
     * The referenced bean's id is stored like any other column value. This class only holds the
     * referenced class and the cascade flag alongside it.
     */
    private Class foreignClass;
    private boolean cascadeDelete;

    /**
     * @param foreignClass  the class of the referenced bean
     * @param cascadeDelete whether deleting the referenced bean deletes the beans that refer to it
     */
    public OToOForeignFCMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean nullable,
                               Class foreignClass, boolean cascadeDelete) {
        super(fieldName, type, columnName, columnSize, nullable);
        this.foreignClass = foreignClass;
        this.cascadeDelete = cascadeDelete;
    }

    public Class getForeignClass() {
        return foreignClass;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }
}
