package com.fr.base;

/**
 * Thrown when paging can make no progress, because a row or column does not fit on any page.
 */
public class DeathCycleException extends RuntimeException {

    /**
     * Unchecked, so paging loops can throw it without declaring it.
     */
    public DeathCycleException(String message) {
        super(message);
    }
}
