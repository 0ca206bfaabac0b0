package com.fr.privilege;

import com.fr.stable.FCloneable;

import java.io.Serializable;

/**
 * A thing that asks for authorities before it may be used.
 */
public interface Privilege extends Serializable, Cloneable, FCloneable {

    /**
     * @return the authorities of which any one grants this privilege
     */
    public Authority[] neededAuthority();
}
