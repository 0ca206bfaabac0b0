package com.fr.stable.xml;

/**
 * A file held as a value (an uploaded attachment put into a cell): its content type, its name
 * and its bytes.
 */
public class FRFile {

    private final String type;
    private final String fileName;
    private final byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /**
     * @return the file's content
     */
    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return fileName == null ? String.valueOf(type) : fileName;
    }
}
