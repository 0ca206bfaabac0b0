package com.fr.base;

import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads back the base objects that BaseObjectXMLWriterFinder writes: formulas and parameters.
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

    public Object tokenize(XMLableReader reader, String type) {
        XMLable object;
        // The type names are the ones BaseObjectXMLWriterFinder writes into "t"; a renamed
        // constant breaks reading of files already saved.
        if (BaseObjectXMLWriterFinder.FORMULA.equals(type)) {
            object = new Formula();
        } else if (BaseObjectXMLWriterFinder.MULTI_FIELD_PARAMETER.equals(type)) {
            object = new MultiFieldParameter();
        } else if (BaseObjectXMLWriterFinder.PARAMETER.equals(type)) {
            object = new Parameter();
        } else {
            // Returns before reading, so the element is left untouched for another tokenizer to
            // read.
            return null;
        }
        reader.readXMLObject(object);
        return object;
    }
}
