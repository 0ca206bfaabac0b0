package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ConditionCollection;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.GanttTableDefinition;
import com.fr.chart.chartdata.GisMapReportDefinition;
import com.fr.chart.chartdata.GisMapTableDefinition;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapMoreLayerTableDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.stable.xml.XMLableReader;

/**
 * Reading of chart parts whose form changed between versions.
 */
public class ChartXMLCompatibleUtils {

    private ChartXMLCompatibleUtils() {
    }

    /**
     * Reads the data definition the reader stands on, chosen by its tag; null for an unknown tag.
     */
    public static TopDefinition readDefinition(XMLableReader reader) {
        // Only the tag decides, so the reader must stand on the definition element itself.
        String tagName = reader.getTagName();
        TopDefinition definition;
        // Each branch matches one tag exactly. A new definition kind needs its own branch, or it
        // reads as null.
        if (NormalReportDataDefinition.XML_TAG.equals(tagName)) {
            definition = new NormalReportDataDefinition();
        } else if (MoreNameCDDefinition.XML_TAG.equals(tagName)) {
            definition = new MoreNameCDDefinition();
        } else if (OneValueCDDefinition.XML_TAG.equals(tagName)) {
            definition = new OneValueCDDefinition();
        } else if (GanttReportDefinition.XML_TAG.equals(tagName)) {
            definition = new GanttReportDefinition();
        } else if (GanttTableDefinition.XML_TAG.equals(tagName)) {
            definition = new GanttTableDefinition();
        } else if (GisMapReportDefinition.XML_TAG.equals(tagName)) {
            definition = new GisMapReportDefinition();
        } else if (GisMapTableDefinition.XML_TAG.equals(tagName)) {
            definition = new GisMapTableDefinition();
        } else if (MapMoreLayerReportDefinition.XML_TAG.equals(tagName)) {
            definition = new MapMoreLayerReportDefinition();
        } else if (MapMoreLayerTableDefinition.XML_TAG.equals(tagName)) {
            definition = new MapMoreLayerTableDefinition();
        } else if (MapSingleLayerReportDefinition.XML_TAG.equals(tagName)) {
            definition = new MapSingleLayerReportDefinition();
        } else if (MapSingleLayerTableDefinition.XML_TAG.equals(tagName)) {
            definition = new MapSingleLayerTableDefinition();
        } else {
            // An unknown tag returns before any reading, so nothing of that element is consumed
            // here.
            return null;
        }
        // The result of readXMLObject is not used; the instance passed in is the one filled and
        // returned.
        reader.readXMLObject(definition);
        return definition;
    }

    /**
     * Turns off the lines (isLine) or the markers of the series, for files that kept showLine
     * and showMarker flags.
     */
    public static void changeAttrNone(ConditionCollection collection, boolean isLine) {
        // A null collection is left alone.
        if (collection == null) {
            return;
        }
        if (isLine) {
            // The condition is added at the data-series level, so it applies to all series rather
            // than a single one.
            collection.addDataSeriesCondition(new AttrLineStyle(0));
        } else {
            collection.addDataSeriesCondition(new AttrMarkerType(AttrMarkerType.NULL_MARKER));
        }
    }
}
