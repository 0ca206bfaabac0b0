package com.fr.stable.core;

import java.io.Serializable;

/**
 * A universally unique identifier, written as 36 chars: 32 hex digits in groups 8-4-4-4-12
 * separated by '-'.
 */
public final class UUID implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * equals, hashCode and toString all use this value, so two wrappers of equal values are equal.
     */
    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns a new random (version 4) UUID.
     */
    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public boolean equals(Object obj) {
        // Equal only to another of this class, never to a java.util.UUID of the same value.
        return obj instanceof UUID && ((UUID) obj).uuid.equals(uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }

    public String toString() {
        return uuid.toString();
    }
}
