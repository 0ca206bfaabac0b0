package com.fr.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file the server keeps for the browser (an uploaded file, an image of a report...), got back
 * by its id through AttachmentSource.
 */
public class Attachment {
    private String id;
    private String type;
    private String filename;
    private byte[] bytes;
    private int width;
    private int height;

    /**
     * @param id       the id it is kept by
     * @param type     the kind of file, e.g. "image"
     * @param filename the name shown and downloaded as
     * @param bytes    the content
     * @param width    the width to show an image at, 0 for its own
     * @param height   the height to show an image at, 0 for its own
     */
    public Attachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        // The array is kept as given, not copied, so later changes by the caller show through
        // getBytes.
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * The filename is the only field that may change after construction.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * What the browser needs to show or fetch the attachment.
     */
    public JSONObject toConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("attach_id", id);
        jo.put("attach_type", type);
        jo.put("filename", filename);
        // Width and height are sent together and only when both are positive. A 0 (own size) or a
        // negative value sends neither.
        if (width > 0 && height > 0) {
            jo.put("width", width);
            jo.put("height", height);
        }
        return jo;
    }
}
