package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sizes of rows or columns: an entry that was never set has the default size.
 */
public class DynamicUnitList implements Cloneable, Serializable {
    private UNIT defaultValue;
    /**
     * A null entry means "unset" and reads as defaultValue, so changing the default also changes
     * every unset entry.
     */
    private List list;

    public DynamicUnitList(UNIT defaultValue) {
        this(defaultValue, 0);
    }

    public DynamicUnitList(UNIT defaultValue, int size) {
        this.defaultValue = defaultValue;
        this.list = new ArrayList(Math.max(size, 4));
        for (int i = 0; i < size; i++) {
            list.add(null);
        }
    }

    public UNIT getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(UNIT defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int size() {
        return list.size();
    }

    public UNIT get(int index) {
        // Out of range, including a negative index, gives the default instead of throwing.
        if (index < 0 || index >= list.size()) {
            return defaultValue;
        }
        UNIT u = (UNIT) list.get(index);
        return u == null ? defaultValue : u;
    }

    public void set(int index, UNIT value) {
        if (index < 0) {
            return;
        }
        // Pads with unset (null) entries up to index.
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    public void insert(int index) {
        // Only inside the list: at or past the end nothing is added, because those indexes already
        // read as the default.
        if (index >= 0 && index < list.size()) {
            list.add(index, null);
        }
    }

    public void remove(int index) {
        if (index >= 0 && index < list.size()) {
            // The later entries move down by one.
            list.remove(index);
        }
    }

    /**
     * The sum of the entries from start (included) to end (excluded).
     */
    public UNIT getRangeValue(int start, int end) {
        // Summed in FU as a long to avoid int overflow. Indexes outside the list add the default.
        long sum = 0;
        for (int i = start; i < end; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * The sum of the first count entries.
     */
    public UNIT getRangeValueFromZero(int count) {
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += get(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * The entries as FU lengths joined by commas, the default written for unset ones.
     */
    public String toFUString() {
        // Unset entries are written as the current default's value, so after parseFUString they
        // become explicit and no longer follow a later change of the default.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(get(i).toFU());
        }
        return sb.toString();
    }

    /**
     * Reads what toFUString wrote.
     */
    public void parseFUString(String s) {
        // Cleared first. A part that is not a number throws NumberFormatException and leaves only
        // the entries parsed so far.
        list.clear();
        if (s == null || s.trim().length() == 0) {
            return;
        }
        String[] parts = s.split(",");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            // An empty part, as in "10,,20", is read back as an unset entry.
            list.add(p.length() == 0 ? null : FU.getInstance(Long.parseLong(p)));
        }
    }

    /**
     * The same sizes in pixels at screen resolution (96 dpi).
     */
    public DynamicPixList toDynamicPixList() {
        // A null default becomes 0 pixels for indexes past the end.
        DynamicPixList pix = new DynamicPixList(defaultValue == null ? 0 : defaultValue.toPixI(96), list.size());
        for (int i = 0; i < list.size(); i++) {
            pix.set(i, get(i).toPixI(96));
        }
        return pix;
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList c = (DynamicUnitList) super.clone();
        // Only the list is new; the UNIT objects are shared with the original.
        c.list = new ArrayList(this.list);
        return c;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DynamicUnitList)) {
            return false;
        }
        DynamicUnitList o = (DynamicUnitList) obj;
        int n = Math.max(size(), o.size());
        // get(n) is past both ends, so this compares the two default values.
        if (get(n).toFU() != o.get(n).toFU()) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (get(i).toFU() != o.get(i).toFU()) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Consistent with equals, which requires equal defaults.
        return (int) defaultValue.toFU();
    }
}
