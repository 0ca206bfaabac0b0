package com.fr.web.weblet;

import java.util.HashMap;
import java.util.Map;

/**
 * A formlet over a template path with parameters of its own, which the session is opened with.
 */
public abstract class ParameterFormlet extends Formlet {

    protected Map parameterMap;

    public ParameterFormlet(String path) {
        this(path, null);
    }

    public ParameterFormlet(String path, Map parameterMap) {
        this.tplPath = path;
        // The given map is kept, not copied, so changes made through either reference are shared.
        // Null becomes an empty map, so the field is never null after construction.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    /**
     * The formlet's own parameters.
     */
    public Map getParameterMap() {
        return parameterMap;
    }
}
