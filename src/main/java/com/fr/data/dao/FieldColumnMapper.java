package com.fr.data.dao;

/**
 * Maps one field of a bean class to where its value is stored.
 */
public abstract class FieldColumnMapper {
    /**
     * The bean field's name; MToMRelationFCMapper also uses it to name its link table.
     */
    protected String fieldName;

    protected FieldColumnMapper(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
