package com.fr.data.core.db.handler;

import java.sql.Blob;

/**
 * A Blob read from the database together with its bytes, so that they stay readable after the
 * result set is closed.
 */
public class BlobDelegate {
    private Blob blob;
    private byte[] bytes;

    public BlobDelegate(Blob blob, byte[] bytes) {
        this.blob = blob;
        this.bytes = bytes;
    }

    public Blob getBlob() {
        return blob;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        // A null byte array shows as 0 bytes.
        return "Blob[" + (bytes == null ? 0 : bytes.length) + " bytes]";
    }
}
