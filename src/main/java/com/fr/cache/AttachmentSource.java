package com.fr.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The attachments the server keeps, by id.
 */
public class AttachmentSource {
    /**
     * Maps id to Attachment and is shared by all callers, so every access locks on the map itself.
     * Entries stay until removeAttachment; nothing here expires them.
     */
    private static final Map ATTACHMENTS = new HashMap();

    private AttachmentSource() {
    }

    /**
     * Keeps the attachment under its id, replacing one kept by the same id.
     */
    public static void putAttachment(Attachment attachment) {
        synchronized (ATTACHMENTS) {
            ATTACHMENTS.put(attachment.getID(), attachment);
        }
    }

    /**
     * The attachment of the id, or null.
     */
    public static Attachment getAttachment(String id) {
        synchronized (ATTACHMENTS) {
            return (Attachment) ATTACHMENTS.get(id);
        }
    }

    /**
     * Forgets the attachment of the id.
     */
    public static void removeAttachment(String id) {
        synchronized (ATTACHMENTS) {
            ATTACHMENTS.remove(id);
        }
    }
}
