package com.fr.stable.core;

/**
 * Told when a property of the object it listens to has changed.
 */
public interface PropertyChangeListener {

    /**
     * Called after the change.
     */
    public void propertyChange();
}
