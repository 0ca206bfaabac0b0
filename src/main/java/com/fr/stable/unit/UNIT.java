package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A measure unit used to locate where a point is, how long the distance between
 * two points are. This class is <b>IMMUTABLE</b>. So this class <b>CAN BE</b>
 * used as a lock of <code>synchronized(UNIT)</code>.
 */
public abstract class UNIT implements FCloneable, Serializable {
    public final static int PT_PER_INCH = 72;
    public static final FU ZERO = new FU(0); // made here: reading FU.ZERO gives null while FU is loaded first
    private final long fu; // The length of this FU.

    /**
     * Creates a UNIT object by long length.
     *
     * @param fu the length of the UNIT
     */

    protected UNIT(long fu) {// 默认为 混合名称体系的FU
        this.fu = fu;
    }

    protected UNIT(float fu) {
        // The float goes through its decimal string, so 0.1f becomes exactly 0.1, not the binary
        // float value. The product is truncated to a long before getMoreFUScale is applied.
        this.fu = new BigDecimal(fu + "").multiply(getScaleNumber()).longValue() * getMoreFUScale();
    }

    protected abstract BigDecimal getScaleNumber();

    protected abstract long getMoreFUScale();

    public int toPixI(int dpi) {
        // Truncates toward zero, e.g. 3657600 FU at 96 dpi gives 96 px. Multiplying first keeps
        // precision, and fu * dpi stays within long range for realistic lengths.
        return (int) (fu * dpi / 36576 / 100);
    }

    public static int toPixI(long fu, int dpi) {
        return (int) (fu * dpi / 36576 / 100);
    }

    public float toPixF(int dpi) {
        // The float and double forms keep the fraction that toPixI drops.
        return fu * dpi / 100f / 36576;
    }

    public double toPixD(int dpi) {
        return fu * dpi / 100.0 / 36576;
    }

    /**
     * Converts this UNIT to a native FU value. A INCH contains 3657600 FU. Note
     * that FU value is only for inner memory process. For presenting an UNIT
     * value outside to the clients, use toXXX value.
     *
     * @return the FU value of the UNIT.
     */
    public long toFU() {
        return fu;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }


    public float toCMValue4Scale2() {

        // One cm is 1440000 FU. Integer division first truncates to hundredths, e.g. 1450000 FU
        // gives 1.0, not 1.007.
        return (fu / 14400) / 100f;
    }

    public float toINCHValue4Scale3() {
        // fu / 3657600 = (fu * 10 / 36576) / 1000，保留3位小数
        return (fu * 10 / 36576) / 1000f;
    }

    public float toMMValue4Scale2() {

        // One mm is 144000 FU, so fu / 1440 counts hundredths of a millimetre.
        return (fu / 1440) / 100f;
    }

    public float toPTValue4Scale2() {

        // One point is 50800 FU, so fu / 508 counts hundredths of a point.
        return (fu / 508) / 100f;
    }

    /**
     * Returns true if the obj is an instance of UNIT and also has the same fu value.
     *
     * @param obj the test object.
     * @return true if the obj is an instance of UNIT and also has the same fu value.
     */
    public boolean equals(Object obj) {
        // Only the FU length is compared, so two UNITs of different classes with the same length
        // are equal here. FU and PT override equals to require their own class.
        return (obj instanceof UNIT) && (((UNIT) obj).fu == fu);
    }

    /**
     * Adds a UNIT to this UNIT, return the sum UNIT.
     *
     * @param unit The UNIT to be added to this one.
     * @return A new UNIT which value equals to (this + unit).
     */
    public FU add(UNIT unit) {
        if (unit == null) {
            // A null argument counts as zero. The result is always an FU, whatever the subclasses
            // of the operands.
            return FU.getInstance(fu);
        }
        return FU.getInstance(fu + unit.toFU());
    }

    /**
     * Subtracts a UNIT from this UNIT, return the difference UNIT.
     *
     * @param unit The UNIT to be subtracted from this one.
     * @return A new UNIT which value equals to (this - unit).
     */
    public FU subtract(UNIT unit) {
        if (unit != null) {
            return FU.getInstance(fu - unit.toFU());
        }
        return FU.getInstance(fu);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static UNIT max(UNIT u1, UNIT u2) {
        if (u1 == null || u2 == null) {
            // A null argument loses, so null is returned only when both are null. On a tie the
            // second argument is returned.
            return u1 == null ? u2 : u1;
        } else {
            return u1.toFU() > u2.toFU() ? u1 : u2;
        }
    }

    public static UNIT min(UNIT u1, UNIT u2) {
        if (u1 == null || u2 == null) {
            return u1 == null ? u2 : u1;
        } else {
            // On a tie the first argument is returned.
            return u1.toFU() > u2.toFU() ? u2 : u1;
        }
    }

    public String toString() {
        return getClass().getName() + "[fu=" + fu + "]";
    }

}
