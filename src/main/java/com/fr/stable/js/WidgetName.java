package com.fr.stable.js;

import java.io.Serializable;

/**
 * A value that stands for the value of the widget of that name: where it is used, the widget's
 * name is evaluated to the widget's current value.
 */
public class WidgetName implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        // Equal by name, null names included, with a matching hashCode, so it can serve as a map
        // key.
        return obj instanceof WidgetName
                && (name == null ? ((WidgetName) obj).name == null : name.equals(((WidgetName) obj).name));
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // Returns null when the name is null.
        return name;
    }
}
