package com.fr.report.block;

import com.fr.report.stable.Block;
import com.fr.stable.unit.UNIT;

/**
 * The executed result of a block of a poly sheet.
 */
public interface ResultBlock extends Block {

    /**
     * The width that the executed content takes.
     */
    public UNIT getEffectiveWidth();

    /**
     * The height that the executed content takes.
     */
    public UNIT getEffectiveHeight();
}
