package com.fr.report.cell.cellattr.core.attribute;

/**
 * An attribute set shared by several cells: it cannot be changed, a cell copies it first.
 */
public class SharedOptionalAttribute extends OptionalAttribute {

    public SharedOptionalAttribute() {
    }

    /**
     * Copies the entries of src, not its values; later puts on src do not reach this set.
     */
    public SharedOptionalAttribute(OptionalAttribute src) {
        this.attrs.putAll(src.attrs);
    }

    /**
     * Returns a set that can be changed and holds the same entries. The values are shared with
     * this set, not cloned.
     */
    public OptionalAttribute copyToNewOptionalAttribute() {
        OptionalAttribute oa = new OptionalAttribute();
        oa.attrs.putAll(this.attrs);
        return oa;
    }

    public void put(CellElementAttribute key, Object value) {
        throw new UnsupportedOperationException("shared attributes cannot be changed");
    }

    public Object remove(CellElementAttribute key) {
        // Removing a key that is not there is allowed and returns null, so callers can clear a key
        // without checking first.
        if (!attrs.containsKey(key)) {
            return null;
        }
        throw new UnsupportedOperationException("shared attributes cannot be changed");
    }

    /**
     * Nothing can change this set, so one instance can serve in place of every copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return this;
    }
}
