package com.fr.privilege;

import com.fr.stable.FCloneable;

import java.io.Serializable;

/**
 * An authority: a role, known by its name.
 */
public class Authority implements Serializable, Cloneable, FCloneable {

    private static final long serialVersionUID = 1L;

    private String name;

    public Authority() {
    }

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because the only field is an immutable String.
        return super.clone();
    }

    public String toString() {
        // Gives the name, which is null for an Authority made with no name.
        return name;
    }
}
