package com.fr.stable.unit;

/**
 * INCH: a length in inches. One inch is 3657600 FU, so new INCH(1) has 3657600 FU.
 */
public class INCH extends LEN_UNIT {

    public INCH(float inch) {
        super(inch);
    }

    public boolean equals(Object obj) {
        return (obj instanceof INCH) && super.equals(obj);
    }

    /**
     * A hundredth of an inch is 3657600 / 100 = 36576 FU.
     */
    protected long getMoreFUScale() {
        return 36576;
    }
}
