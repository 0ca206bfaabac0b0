package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named parameter of a template or data set, with its value (a plain value or a Formula).
 * XML: &lt;Attributes name="..."/&gt; and the value as an &lt;O&gt; element.
 */
public class Parameter implements ParameterProvider, Serializable {

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name) {
        // The value is non-null, so writeXML writes it.
        this(name, "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The parameters among the providers, in order; other kinds of provider become Parameters
     * of the same name and value.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            // A null array gives an empty one.
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider p = providers[i];
            // Parameters and nulls are kept as the same objects, not copied.
            parameters[i] = p instanceof Parameter || p == null ? (Parameter) p
                    : new Parameter(p.getName(), p.getValue());
        }
        return parameters;
    }

    public String xmlTag() {
        return "Parameter";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (xmlTag().equals(tag)) {
                // read as a whole element, as StableXMLUtils.readParameter hands it over
                reader.readXMLObject(this);
            } else if ("Attributes".equals(tag)) {
                name = reader.getAttrAsString("name", name);
            } else if ("O".equals(tag) || "Object".equals(tag)) {
                // Both "O" and "Object" are accepted as the value's element.
                value = BaseXMLUtils.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        // A null value writes no element, so reading it back keeps the value the reader's
        // parameter already had.
        if (value != null) {
            BaseXMLUtils.writeObject(writer, value);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the value object, such as a Formula.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // The class must match exactly, so a subclass never equals a plain Parameter.
        return obj instanceof Parameter && obj.getClass() == getClass()
                && ComparatorUtils.equals(name, ((Parameter) obj).name)
                && ComparatorUtils.equals(value, ((Parameter) obj).value);
    }

    public int hashCode() {
        // Equal parameters have equal names, so hashing on the name alone agrees with equals.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
