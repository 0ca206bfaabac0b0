package com.fr.base;

/**
 * Told when a table data is renamed, so that it can follow the new name.
 */
public interface TableDataNameObserver {

    /**
     * Renames the table data oldName to newName; false when there is none called oldName.
     */
    public boolean renameTableData(String oldName, String newName);
}
