package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One layer of a tree built layer by layer: the dictionary that gives the layer's nodes.
 */
public class TreeNodeAttr implements XMLable {
    private Dictionary dictionary;

    public TreeNodeAttr() {
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Reads the Dictionary child of the TreeNodeAttr element.
     */
    public void readXML(XMLableReader reader) {
        // Only a Dictionary child is read. With no such child, the dictionary keeps the value it
        // had.
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataXMLUtils.readXMLDictionary(reader);
        }
    }

    /**
     * Writes the dictionary inside the TreeNodeAttr element that the caller opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null dictionary writes nothing, so a fresh instance reads it back as null.
        if (dictionary != null) {
            DataXMLUtils.writeXMLDictionary(writer, dictionary);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The dictionary is cloned too, so the two layers don't share one.
        TreeNodeAttr cloned = (TreeNodeAttr) super.clone();
        if (dictionary != null) {
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }
}
