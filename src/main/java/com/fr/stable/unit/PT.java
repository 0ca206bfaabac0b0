/*
 * Point length unit: float point values are scaled to FU through UNIT's float constructor, and
 * valueOf reuses one instance per float value.
 */
package com.fr.stable.unit;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * PT:Point.
 * <p/>
 * <p/>
 * <p/>
 * new PT(10),PT中的FU计算加一个值
 *
 */
public class PT extends LEN_UNIT {
    private static Map cacheMap = new WeakHashMap();

    public PT(float pt) {
        super(pt);
    }

    private PT(long fu) {
        super(fu);
    }

    public static PT valueOfFU(long fu) {
        return new PT(fu);
    }

    public static PT valueOf(float pt) {
        synchronized (cacheMap) {
            PT p = (PT) cacheMap.get(new Float(pt));
            if (p == null) {
                p = new PT(pt);
                cacheMap.put(new Float(pt), p);
            }
            return p;
        }
    }

    public static double pt2pix(double pt, int dpi) {
        return pt * (double) dpi / PT_PER_INCH;
    }

    public boolean equals(Object obj) {
        return (obj instanceof PT) && super.equals(obj);
    }

    protected long getMoreFUScale() {
        // One inch is 3657600 FU, so one point is 3657600 / 72 = 50800 FU, which is this factor
        // 508 times 100.
        return 508;
    }
}
