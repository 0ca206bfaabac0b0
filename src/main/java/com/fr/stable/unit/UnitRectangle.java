package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;

/**
 * A rectangle measured in UNITs: the place (x, y) of its top left corner, its width and height.
 * The fields are public and may be set directly.
 */
public class UnitRectangle implements FCloneable, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    public UNIT x;
    public UNIT y;
    public UNIT width;
    public UNIT height;

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A copy of the rectangle r.
     */
    public UnitRectangle(UnitRectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) obj;
        return x.toFU() == r.x.toFU() && y.toFU() == r.y.toFU()
                && width.toFU() == r.width.toFU() && height.toFU() == r.height.toFU();
    }

    public int hashCode() {
        return (int) (x.toFU() * 31 + y.toFU() * 17 + width.toFU() * 7 + height.toFU());
    }

    public String toString() {
        return getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
