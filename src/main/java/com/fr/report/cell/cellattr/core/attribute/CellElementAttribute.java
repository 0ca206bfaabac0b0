package com.fr.report.cell.cellattr.core.attribute;

import java.io.Serializable;

/**
 * The key of an optional cell attribute: cells keep such attributes in an OptionalAttribute map.
 */
public class CellElementAttribute implements Serializable {
    /**
     * Keys compare by name alone, so two instances with one name address the same map entry.
     */
    private String name;

    public CellElementAttribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality by name lets a key made elsewhere with the same name find a stored value.
     */
    public boolean equals(Object obj) {
        return obj instanceof CellElementAttribute && name.equals(((CellElementAttribute) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
