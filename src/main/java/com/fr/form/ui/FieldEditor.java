package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.general.GeneralUtils;
import org.json.JSONException;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A widget the user edits a value in.
 */
public abstract class FieldEditor extends Widget {

    public boolean isEditor() {
        return true;
    }

    /**
     * The text a value is sent to the browser as: "" for null, whole numbers without a fraction.
     * @param value the value
     * @return the text
     */
    public static String toJSONString(Object value) {
        // Example: null gives "".
        return Utils.objectToString(value);
    }

    /**
     * The values of the widgets a widget depends on, as the browser sends them: a JSON object of
     * widget name to value. Names match without regard to case, with or without "$".
     */
    public static class DependenceNameSpace extends AbstractNameSpace {
        private ParameterMapNameSpace values;

        /**
         * @param dependence the JSON object text; null or malformed text gives no values
         */
        public DependenceNameSpace(String dependence) {
            // Starting from an empty map, text that fails to parse still gives an empty namespace.
            Map map = new HashMap();
            try {
                map = GeneralUtils.jsonString2Map(dependence);
            } catch (JSONException e) {
                // Malformed text is logged, not thrown, so a bad dependence never stops the
                // request.
                FRContext.getLogger().error(e.getMessage(), e);
            }
            values = ParameterMapNameSpace.create(map);
        }

        public Object getVariable(Object name, CalculatorProvider cal) {
            // Name matching, with or without "$", is left to ParameterMapNameSpace.
            return values.getVariable(name, cal);
        }
    }
}
