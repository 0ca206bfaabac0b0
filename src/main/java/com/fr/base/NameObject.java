package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * An object with a name.
 */
public class NameObject implements Cloneable, Serializable {

    private String name;
    private Object object;

    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameObject
                && ComparatorUtils.equals(((NameObject) obj).name, name)
                && ComparatorUtils.equals(((NameObject) obj).object, object);
    }

    public int hashCode() {
        // Equal objects have equal names, so hashing on the name alone agrees with equals.
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Clones the object too when it can be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        NameObject cloned = (NameObject) super.clone();
        // The name is shared, which is harmless since Strings are immutable.
        cloned.object = BaseUtils.cloneObject(object);
        return cloned;
    }
}
