package com.fr.web.core;

/**
 * Hands out the ids of the nodes of one tree: 1, 2, 3...
 */
public class IdGenerator {

    private int lastId = 0;

    public IdGenerator() {
    }

    /**
     * The next id.
     */
    public synchronized int generateId() {
        // The method is synchronized so two threads never get the same id. The first id is 1.
        return ++lastId;
    }
}
