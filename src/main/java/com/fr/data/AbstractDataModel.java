package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Base of data models: a row exists when its index is below the row count.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean hasRow(int rowIndex) throws TableDataException {
        // A negative index is never a row.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    /**
     * Nothing to release unless a subclass holds resources.
     */
    public void release() throws Exception {
    }
}
