package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * A length unit made from a float count of that unit. The count is kept to hundredths (see
 * UNIT(float)), and each subclass gives, as getMoreFUScale, how many FU a hundredth of its unit
 * is.
 */
public abstract class LEN_UNIT extends UNIT {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    protected LEN_UNIT(float len) {
        super(len);
    }

    protected LEN_UNIT(long fu) {
        super(fu);
    }

    /**
     * Counts are kept to hundredths of the unit.
     */
    protected BigDecimal getScaleNumber() {
        return HUNDRED;
    }
}
