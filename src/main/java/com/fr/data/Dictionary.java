package com.fr.data;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * Maps stored values (models) to the values shown for them (views).
 */
public interface Dictionary extends XMLable {

    /**
     * The shown value for the stored value key, or null.
     */
    Object get(Object key, Calculator calculator);

    /**
     * Iterates the pairs as {@link MV}.
     */
    Iterator entrys(Calculator calculator);

    /**
     * Parameter names the dictionary depends on.
     */
    String[] getDependence(Calculator calculator);

    /**
     * Forgets cached pairs so that they are read again.
     */
    void reset();

    /**
     * The condition that the pairs must meet, or null.
     */
    Condition getCondition();

    /**
     * One pair of a stored value and its shown value.
     */
    public static class MV {
        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        public String toString() {
            return model + "=" + view;
        }
    }
}
