package com.fr.web.platform.dataModel;

import com.fr.general.data.DataModel;

/**
 * A data model whose values a submitted form sets and that then stores them back to its source.
 */
public interface FormSubmitJob extends DataModel {

    /**
     * Sets the value of the cell at the row and column of the model.
     */
    void setValueAt(int rowIndex, int columnIndex, Object value) throws Exception;

    /**
     * Writes the values set to the model's source.
     */
    void store() throws Exception;
}
