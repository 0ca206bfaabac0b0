package com.fr.stable.unit;

/**
 * MM: a length in millimetres. An inch is 25.4 mm, so one millimetre is 3657600 / 25.4 = 144000
 * FU.
 */
public class MM extends LEN_UNIT {

    public MM(float mm) {
        super(mm);
    }

    public boolean equals(Object obj) {
        return (obj instanceof MM) && super.equals(obj);
    }

    /**
     * A hundredth of a millimetre is 1440 FU.
     */
    protected long getMoreFUScale() {
        return 1440;
    }
}
