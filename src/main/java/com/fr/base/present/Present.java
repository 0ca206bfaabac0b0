package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * Turns a value into the value shown for it (a dictionary look-up, a formula...).
 */
public interface Present extends XMLable {

    /**
     * Returns the value shown for value.
     *
     * @param value      the original value
     * @param calculator the calculator to evaluate with
     * @return the shown value
     */
    public Object present(Object value, Calculator calculator);
}
