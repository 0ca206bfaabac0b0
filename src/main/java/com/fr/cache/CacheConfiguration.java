package com.fr.cache;

/**
 * The settings of a cache: how many elements it keeps in memory, which it gives up first, and
 * how long (in seconds, 0 for no limit) an element lives unused and at all.
 */
public class CacheConfiguration {

    /**
     * The defaults are 100 elements, LRU, and 0 for both times, where 0 means no limit.
     */
    private int maxElementsInMemory = 100;
    private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
    private long timeToIdleSeconds = 0;
    private long timeToLiveSeconds = 0;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        // Zero is accepted. A negative value throws and leaves the old value in place.
        if (maxElementsInMemory < 0) {
            throw new IllegalArgumentException("maxElementsInMemory < 0: " + maxElementsInMemory);
        }
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    /**
     * @param policy LRU, LFU or FIFO; any other gives LRU
     */
    public void setMemoryStoreEvictionPolicy(String policy) {
        // fromString never gives null, so an unknown or null name falls back to LRU.
        this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(policy);
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        // 0 means no limit; a negative value throws and keeps the old value. The same rule holds
        // for timeToLiveSeconds.
        if (timeToIdleSeconds < 0) {
            throw new IllegalArgumentException("timeToIdleSeconds < 0: " + timeToIdleSeconds);
        }
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        if (timeToLiveSeconds < 0) {
            throw new IllegalArgumentException("timeToLiveSeconds < 0: " + timeToLiveSeconds);
        }
        this.timeToLiveSeconds = timeToLiveSeconds;
    }
}
