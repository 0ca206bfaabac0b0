package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes every series of a plot gets by default, at most one of each type.
 */
public class ConditionCollection implements XMLable {

    public static final String XML_TAG = "ConditionCollection";

    /**
     * Holds DataSeriesCondition objects, at most one per condition type.
     */
    private List defaultAttrs = new ArrayList();

    /**
     * Puts the attribute, replacing one of the same type.
     */
    public void addDataSeriesCondition(DataSeriesCondition condition) {
        for (int i = 0; i < defaultAttrs.size(); i++) {
            // The condition must not be null, as its type is read here.
            if (((DataSeriesCondition) defaultAttrs.get(i)).getConditionType().equals(condition.getConditionType())) {
                // The replacement keeps the old one's position, so the write order stays the same.
                defaultAttrs.set(i, condition);
                return;
            }
        }
        defaultAttrs.add(condition);
    }

    /**
     * The attribute of the given type (its XML tag), or null.
     */
    public DataSeriesCondition getDataSeriesCondition(String type) {
        for (int i = 0; i < defaultAttrs.size(); i++) {
            DataSeriesCondition c = (DataSeriesCondition) defaultAttrs.get(i);
            if (c.getConditionType().equals(type)) {
                return c;
            }
        }
        return null;
    }

    public int getConditionCount() {
        return defaultAttrs.size();
    }

    /**
     * Whether the series are drawn without markers.
     */
    public boolean isDefaultNullMarker() {
        DataSeriesCondition marker = getDataSeriesCondition(AttrMarkerType.XML_TAG);
        // With no marker attribute the series count as having markers.
        return marker != null && AttrMarkerType.NULL_MARKER.equals(((AttrMarkerType) marker).getMarkerType());
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        DataSeriesCondition condition = null;
        // Unknown tags are skipped.
        if (AttrMarkerType.XML_TAG.equals(tagName)) {
            condition = new AttrMarkerType();
        } else if (AttrLineStyle.XML_TAG.equals(tagName)) {
            condition = new AttrLineStyle();
        } else if (AttrTrendLine.XML_TAG.equals(tagName)) {
            condition = new AttrTrendLine();
        }
        if (condition != null) {
            // Added through addDataSeriesCondition, so when a type appears twice in the XML, the
            // last one wins.
            addDataSeriesCondition((DataSeriesCondition) reader.readXMLObject((XMLReadable) condition));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < defaultAttrs.size(); i++) {
            ((DataSeriesCondition) defaultAttrs.get(i)).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // List equality depends on order. The same attributes in a different order make the
        // collections unequal.
        return obj instanceof ConditionCollection && ((ConditionCollection) obj).defaultAttrs.equals(defaultAttrs);
    }

    public int hashCode() {
        return defaultAttrs.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionCollection cloned = (ConditionCollection) super.clone();
        // A new list of cloned attributes, so edits on the clone never reach the original.
        cloned.defaultAttrs = new ArrayList();
        for (int i = 0; i < defaultAttrs.size(); i++) {
            cloned.defaultAttrs.add(((DataSeriesCondition) defaultAttrs.get(i)).clone());
        }
        return cloned;
    }
}
