package com.fr.report.core.expand;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * Turns the parameters a template is executed with into what formulas look names up in.
 */
public class ParameterHelper {

    /**
     * No instances; only the static helper is used.
     */
    private ParameterHelper() {
    }

    /**
     * A name space over the parameter map (names without regard to case, with or without "$").
     */
    public static NameSpace toNameSpace(Map parameterMap) {
        // The map is read by name through the returned name space.
        return ParameterMapNameSpace.create(parameterMap);
    }
}
