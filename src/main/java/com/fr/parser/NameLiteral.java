package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A name (null, LAYER1, Current_Au) or a parameter ($name), resolved through the name spaces.
 */
public class NameLiteral extends Node {

    private String name;

    public NameLiteral(String name) {
        this.name = name;
    }

    /**
     * A parameter $name is looked up as name first and then as $name; a name that starts with
     * $$ ($$$, the current value) is looked up as written.
     */
    public Object eval(CalculatorProvider cal) {
        // The $$ test keeps $$$ from being looked up as $$.
        if (name.startsWith("$") && !name.startsWith("$$")) {
            Object value = cal.resolveVariable(name.substring(1));
            // A null from the bare name counts as not found, so $name is tried next.
            return value != null ? value : cal.resolveVariable(name);
        }
        return cal.resolveVariable(name);
    }

    public String exString(CalculatorProvider cal) {
        return name;
    }
}
