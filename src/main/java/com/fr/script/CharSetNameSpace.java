package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Tells a commit the character sets of its connection: $$_NEWCHAR is the set that the values
 * were read in, $$_ORIGINALCHAR the database's own.
 */
public class CharSetNameSpace extends AbstractNameSpace {

    private String newCharset;
    private String originalCharset;

    public CharSetNameSpace(String newCharset, String originalCharset) {
        this.newCharset = newCharset;
        this.originalCharset = originalCharset;
    }

    /**
     * Names that are not these two Strings, including non-String names, give null. Either charset
     * may itself be null and is returned as given.
     */
    public Object getVariable(Object name, CalculatorProvider cal) {
        if ("$$_NEWCHAR".equals(name)) {
            return newCharset;
        } else if ("$$_ORIGINALCHAR".equals(name)) {
            return originalCharset;
        }
        return null;
    }
}
