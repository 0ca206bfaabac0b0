package com.fr.web.core.upload;

/**
 * One file of a multipart/form-data request: its field, name, content type and bytes.
 */
public class SmartFile {

    private String fieldName;
    private String fileName;
    private String contentType;
    private byte[] bytes;

    /**
     * Only classes in this package can create one. The array is kept as given, not copied, and
     * getBytes returns that same array.
     */
    SmartFile(String fieldName, String fileName, String contentType, byte[] bytes) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The file's name without the folders some browsers send with it.
     */
    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getSize() {
        // The size in bytes, the same as getBytes().length.
        return bytes.length;
    }
}
