package com.fr.cache;

/**
 * Which cached element a full memory store gives up first: the least recently used (LRU), the
 * least frequently used (LFU) or the oldest (FIFO).
 */
public final class MemoryStoreEvictionPolicy {

    /**
     * These are the only three instances because the private constructor allows no others, so ==
     * compares policies.
     */
    public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
    public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
    public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

    private final String name;

    private MemoryStoreEvictionPolicy(String name) {
        this.name = name;
    }

    /**
     * The policy of a name (any case); LRU for a name that is none of them.
     */
    public static MemoryStoreEvictionPolicy fromString(String policy) {
        if (policy != null) {
            // Trimmed and upper-cased, so " fifo " gives FIFO; "LRU" and any unknown name fall to
            // the default below.
            String p = policy.trim().toUpperCase();
            if (LFU.name.equals(p)) {
                return LFU;
            }
            if (FIFO.name.equals(p)) {
                return FIFO;
            }
        }
        return LRU;
    }

    public String toString() {
        return name;
    }
}
