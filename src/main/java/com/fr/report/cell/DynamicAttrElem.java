package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell whose value is shown through a Present.
 */
public interface DynamicAttrElem {

    /**
     * Null when no present is set.
     */
    Present getPresent();

    void setPresent(Present present);
}
