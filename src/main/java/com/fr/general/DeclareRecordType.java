package com.fr.general;

/**
 * The kinds of access that are declared to the log manager and recorded.
 */
public enum DeclareRecordType {
    /**
     * The constant's name is the logged kind of a web write; a rename changes the log text.
     */
    WEB_WRITE_TYPE_PAGE,
    WEB_WRITE_TYPE_FORM,
    WEB_WRITE_TYPE_WRITE,
    WEB_WRITE_TYPE_EDIT,
    PRINT_TYPE_APPLET,
    EXPORT_TYPE_PDF,
    EXPORT_TYPE_EXCEL
}
