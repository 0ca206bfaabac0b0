package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The marker drawn at the data points of a line: "RoundFilledMarker", "SquareFilledMarker",
 * "TriangleFilledMarker" or "NullMarker" for none.
 */
public class AttrMarkerType extends DataSeriesCondition {

    public static final String XML_TAG = "AttrMarkerType";
    public static final String NULL_MARKER = "NullMarker";
    public static final String ROUND_MARKER = "RoundFilledMarker";

    private String markerType = ROUND_MARKER;

    public AttrMarkerType() {
    }

    public AttrMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing attribute gives the round marker, the same as a new instance, not the null
            // marker.
            markerType = reader.getAttrAsString("markerType", ROUND_MARKER);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).startTAG("Attr").attr("markerType", markerType).end().end();
    }

    public boolean equals(Object obj) {
        // Two attributes are equal when their marker strings are equal.
        return obj instanceof AttrMarkerType && ComparatorUtils.equals(((AttrMarkerType) obj).markerType, markerType);
    }

    public int hashCode() {
        // A null marker type hashes to 0, so hashing never throws on it.
        return markerType == null ? 0 : markerType.hashCode();
    }
}
