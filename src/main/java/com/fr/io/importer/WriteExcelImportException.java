package com.fr.io.importer;

/**
 * Thrown when the data of an imported Excel file can't be matched to the cells of a write report.
 */
public class WriteExcelImportException extends Exception {

    /**
     * A fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public WriteExcelImportException(String message) {
        super(message);
    }
}
