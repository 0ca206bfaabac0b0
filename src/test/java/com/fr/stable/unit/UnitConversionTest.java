package com.fr.stable.unit;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The unit rules that layout and printing rest on: FU is the inner length, PT and the other
 * units convert into it, and UNIT's arithmetic and comparisons work across them.
 */
public class UnitConversionTest {

    @Test
    public void pixelsAndPointsConvertThroughFU() {
        FU inch = FU.valueOfPix(96, 96);
        assertEquals(3657600, inch.toFU());
        assertEquals(96, inch.toPixI(96));
        assertEquals(72, inch.toPixI(72));
        assertEquals(0.5, FU.getInstance(3657600 / 2).toPixD(1), 1e-9);
        assertEquals(12 * 50800, new PT(12).toFU());
        assertEquals(PT.valueOfFU(50800), new PT(1));
        assertEquals(16.0, PT.pt2pix(12, 96), 1e-9);
        assertEquals(12f, new PT(12).toPTValue4Scale2(), 0f);
        assertEquals(1f, inch.toINCHValue4Scale3(), 0f);
        // hundredths are truncated, not rounded
        assertEquals(1.0f, FU.getInstance(1450000).toCMValue4Scale2(), 0f);
        assertEquals(25.4f, inch.toMMValue4Scale2(), 0.001f);
    }

    @Test
    public void fuInstancesAreSharedAndEqualityKeepsTheClass() {
        assertSame(FU.getInstance(1234), FU.getInstance(1234));
        assertSame(FU.ZERO, FU.getInstance(0));
        assertSame(FU.DEFAULT_WIDTH_FU, FU.getInstance(FU.DEFAULT_WIDTH));
        // same length, other classes: FU and PT insist on their own class
        assertFalse(FU.getInstance(50800).equals(new PT(1)));
        assertFalse(new PT(1).equals(FU.getInstance(50800)));
        try {
            FU.valueOfPix(1, 0);
            fail("dpi 0 divides by zero");
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void zeroIsThereWhicheverUnitLoadsFirst() throws Exception {
        java.net.URL classes = FU.class.getProtectionDomain().getCodeSource().getLocation();
        for (String first : new String[]{"com.fr.stable.unit.FU", "com.fr.stable.unit.UNIT"}) {
            ClassLoader fresh = new java.net.URLClassLoader(new java.net.URL[]{classes}, null);
            Class.forName(first, true, fresh);
            Object zero = Class.forName("com.fr.stable.unit.UNIT", true, fresh).getField("ZERO").get(null);
            assertNotNull(first + " loaded first", zero);
            assertNotNull(Class.forName("com.fr.stable.unit.FU", true, fresh).getField("ZERO").get(null));
        }
    }

    @Test
    public void arithmeticAndComparisons() {
        UNIT one = new PT(1);
        UNIT two = new PT(2);
        assertEquals(FU.getInstance(3 * 50800), one.add(two));
        assertEquals(FU.getInstance(-50800), one.subtract(two));
        assertEquals(FU.getInstance(50800), one.add(null));
        assertEquals(FU.getInstance(50800), one.subtract(null));
        assertSame(two, UNIT.max(one, two));
        assertSame(one, UNIT.min(one, two));
        assertSame(one, UNIT.max(null, one));
        assertNull(UNIT.min(null, null));
        UNIT same = PT.valueOfFU(50800);
        assertSame(same, UNIT.max(one, same));
        assertSame(one, UNIT.min(one, same));
        assertTrue(one.subtract(two).less_than_zero());
        assertTrue(FU.ZERO.equal_zero() && FU.ZERO.more_than_or_equal_zero());
    }
}
