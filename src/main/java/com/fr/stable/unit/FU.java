package com.fr.stable.unit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the default UNIT which FineReport uses. You can get a
 * instance which cannot be changed throw this class.
 */
public class FU extends UNIT {
    public final static FU ZERO = new FU(0);
    /**
     * One inch is 3657600 FU, so 1440 * 1905 = 2743200 FU is 0.75 inch and 380 * 1905 = 723900 FU
     * is about 0.198 inch.
     */
    public final static long DEFAULT_WIDTH = 1440 * 1905L;
    public final static long DEFAULT_HEIGHT = 380 * 1905L;
    public final static FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);
    public final static FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);
    private static Map cache = new HashMap();

    public long getLen() {
        return this.toFU();
    }

    /**
     * Equal lengths usually return the same shared instance, so callers must not rely on getting a
     * fresh object.
     */
    public static FU getInstance(long len) {
        return getCache(len);
    }

    /**
     * Used to create a UNIT from pix. The UNIT's length equals to the pix value
     * with the DPI specified in the method.
     *
     * @param pix the length of the UNIT.
     * @param dpi the DPI of the pc screen.
     * @return A UNIT from pix.
     */
    public static FU valueOfPix(int pix, int dpi) {
        // Example: 96 px at 96 dpi gives 96 * 3657600 / 96 = 3657600 FU, one inch. The division
        // truncates toward zero, and dpi 0 throws ArithmeticException.
        return FU.getInstance(pix * 3657600L / dpi);
    }

    private static FU getCache(long len) {

        // The default sizes and zero return their static constants, so they never enter the map.
        if (len == DEFAULT_WIDTH) {
            return DEFAULT_WIDTH_FU;
        } else if (len == DEFAULT_HEIGHT) {
            return DEFAULT_HEIGHT_FU;

        } else if (len == 0) {
            return FU.ZERO;
        }

        Long key = new Long(len);
        FU fu = (FU) cache.get(key);
        if (fu == null) {
            fu = new FU(len);
            synchronized (cache) {
                cache.put(key, fu);
            }
        }
        return fu;
    }

    FU(long fu) {
        super(fu);
    }

    public boolean equals(Object obj) {
        return (obj instanceof FU) && super.equals(obj);
    }

    /**
     * FU stores raw FU values and is always built from a long, so the float constructor's scale
     * hooks are never needed here.
     */
    protected long getMoreFUScale() {
        throw new UnsupportedOperationException();
    }

    protected BigDecimal getScaleNumber() {
        throw new UnsupportedOperationException();
    }
}
