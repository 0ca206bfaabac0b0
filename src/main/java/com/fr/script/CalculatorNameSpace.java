package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 * Lets one calculator see everything that another one resolves: its variables, name spaces and
 * functions.
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    /**
     * Holds the name space whose host lookup is running on this thread. Because it is per thread,
     * concurrent evaluations don't see each other's lookups.
     */
    private static final ThreadLocal RESOLVING = new ThreadLocal();

    private Calculator host;

    public CalculatorNameSpace(Calculator host) {
        this.host = host;
    }

    /**
     * A lookup that comes back here while it runs (the host holds this name space too) finds
     * nothing instead of looping.
     */
    public Object getVariable(Object name, CalculatorProvider cal) {
        // A host asking itself gets null, so it does not search itself through this name space.
        if (host == null || host == cal || RESOLVING.get() == this) {
            return null;
        }
        // The outer value is restored, not cleared, so a lookup nested through another
        // CalculatorNameSpace keeps its own guard. The finally restores it even when resolving
        // throws.
        Object outer = RESOLVING.get();
        RESOLVING.set(this);
        try {
            return host.resolveVariable(name);
        } finally {
            RESOLVING.set(outer);
        }
    }

    public Function getMethod(Object name, CalculatorProvider cal) {
        if (host == null || host == cal || RESOLVING.get() == this) {
            return null;
        }
        Object outer = RESOLVING.get();
        RESOLVING.set(this);
        try {
            return host.resolveMethod(name);
        } finally {
            RESOLVING.set(outer);
        }
    }
}
