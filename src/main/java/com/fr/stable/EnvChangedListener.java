package com.fr.stable;

/**
 * Told when the current environment changes, so that what was read from the old one is dropped.
 */
public interface EnvChangedListener {

    /**
     * Called after the new environment has become current.
     */
    public void envChanged();
}
