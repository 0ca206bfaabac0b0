package com.fr.stable;

import java.awt.font.FontRenderContext;

/**
 * Constants shared by the painting code.
 */
public interface CoreConstants {

    /**
     * The font render context used to measure text: no transform, anti-aliased, fractional
     * metrics.
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);
}
