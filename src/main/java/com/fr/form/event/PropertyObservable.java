package com.fr.form.event;

import com.fr.stable.core.PropertyChangeListener;

/**
 * An object that tells its listeners when one of its properties has changed.
 */
public interface PropertyObservable {

    /**
     * Tells every listener that a property has changed.
     */
    public void firePropertyChange();

    /**
     * Adds a listener; one equal to a listener already held takes its place.
     * @param listener the listener
     */
    public void addPropertyListener(PropertyChangeListener listener);
}
