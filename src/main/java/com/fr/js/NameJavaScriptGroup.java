package com.fr.js;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The named scripts (hyperlinks) of a cell or float element.
 */
public class NameJavaScriptGroup implements XMLable, Serializable {
    public static final String XML_TAG = "NameJavaScriptGroup";

    private List nameJavaScripts = new ArrayList();

    public NameJavaScriptGroup() {
    }

    public int size() {
        return nameJavaScripts.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        return (NameJavaScript) nameJavaScripts.get(index);
    }

    /**
     * Reads the NameJavaScript children of the element the reader stands on.
     */
    public void readXML(XMLableReader reader) {
        // Other children are ignored. The list is not cleared, so reading twice adds the entries
        // again.
        if (reader.isChildNode() && NameJavaScript.XML_TAG.equals(reader.getTagName())) {
            NameJavaScript njs = new NameJavaScript();
            reader.readXMLObject(njs);
            // An entry whose script could not be read is dropped.
            if (njs.getJavaScript() != null) {
                nameJavaScripts.add(njs);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < nameJavaScripts.size(); i++) {
            getNameHyperlink(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup c = (NameJavaScriptGroup) super.clone();
        // Each entry is cloned, so the copy shares no entries with the original.
        c.nameJavaScripts = new ArrayList();
        for (int i = 0; i < nameJavaScripts.size(); i++) {
            c.nameJavaScripts.add(getNameHyperlink(i).clone());
        }
        return c;
    }

    public boolean equals(Object obj) {
        // Order counts: the same scripts in another order are not equal.
        return obj instanceof NameJavaScriptGroup && nameJavaScripts.equals(((NameJavaScriptGroup) obj).nameJavaScripts);
    }

    public int hashCode() {
        return nameJavaScripts.hashCode();
    }
}
