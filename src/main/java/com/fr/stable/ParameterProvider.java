package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * A named parameter with a value, read from and written to XML as an element whose tag it names.
 */
public interface ParameterProvider extends XMLable {

    /**
     * The tag of the element this parameter is written as (e.g. "Parameter"), by which it is
     * created again when read.
     */
    public String xmlTag();

    /**
     * The name of the parameter, as distinct from the tag it is written as.
     */
    public String getName();

    public Object getValue();
}
