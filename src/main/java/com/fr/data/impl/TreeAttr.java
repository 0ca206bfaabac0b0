package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a tree widget behaves: several nodes selectable or one, leaves only, loaded by layer (ajax).
 */
public class TreeAttr implements XMLable {
    public static final String XML_TAG = "TreeAttr";

    /**
     * These defaults match the readXML defaults. A missing attribute reads as what a new instance
     * holds.
     */
    private boolean multipleSelection = true;
    private boolean selectLeafOnly = false;
    private boolean ajax = true;

    public TreeAttr() {
    }

    /**
     * @param ajax whether the nodes of a layer are loaded only when it opens
     */
    public TreeAttr(boolean ajax) {
        // Only ajax is set. Selection keeps its defaults: several nodes, not leaves only.
        this.ajax = ajax;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    /**
     * Reads the attributes of the TreeAttr element the reader is on.
     */
    public void readXML(XMLableReader reader) {
        // Only attributes of the current element are read. The element has no children.
        multipleSelection = reader.getAttrAsBoolean("multiple", true);
        selectLeafOnly = reader.getAttrAsBoolean("leafOnly", false);
        ajax = reader.getAttrAsBoolean("ajax", true);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("multiple", multipleSelection).attr("leafOnly", selectLeafOnly)
                .attr("ajax", ajax).end();
    }

    /**
     * A shallow copy is a full copy, since every field is a primitive.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
