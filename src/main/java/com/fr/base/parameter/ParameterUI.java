package com.fr.base.parameter;

import com.fr.form.main.Form;
import com.fr.stable.xml.XMLable;

/**
 * The pane a template's parameters are entered in.
 */
public interface ParameterUI extends XMLable {

    /**
     * The form that holds the pane's widgets.
     */
    Form convert();
}
