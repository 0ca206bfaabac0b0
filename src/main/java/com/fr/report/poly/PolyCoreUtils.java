package com.fr.report.poly;

import com.fr.report.stable.Block;

/**
 * Helpers about the layout attributes of poly blocks.
 */
public class PolyCoreUtils {

    private PolyCoreUtils() {
    }

    /**
     * True when the block keeps the width it was laid out with instead of its content's.
     */
    public static boolean isFreezeWidth(Block block) {
        // A null block or a null attribute set counts as not frozen.
        return block != null && block.getBlockAttr() != null && block.getBlockAttr().isFreezeWidth();
    }

    /**
     * True when the block keeps the height it was laid out with instead of its content's.
     */
    public static boolean isFreezeHeight(Block block) {
        // Same null rule as isFreezeWidth.
        return block != null && block.getBlockAttr() != null && block.getBlockAttr().isFreezeHeight();
    }
}
