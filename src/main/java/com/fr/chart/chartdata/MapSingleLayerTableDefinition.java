package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map data of one layer from table columns: the area name column and the titled value columns.
 */
public class MapSingleLayerTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "MapSingleLayerTableDefinition";

    private String areaName;
    private List titleValues = new ArrayList();

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void addTitleValue(SeriesDefinition value) {
        titleValues.add(value);
    }

    public void clearTitleValue() {
        titleValues.clear();
    }

    public int getTitleValueSize() {
        return titleValues.size();
    }

    public SeriesDefinition getTitleValueWithIndex(int index) {
        return index >= 0 && index < titleValues.size() ? (SeriesDefinition) titleValues.get(index) : null;
    }

    /**
     * A map of one layer (layer 0).
     */
    public ChartData createChartData(DataModel model) {
        MapChartData data = new MapChartData();
        createMapDataWithLayerIndex(data, model, 0);
        return data;
    }

    /**
     * Puts the areas of the rows into layer index of data: each area gets one titled value per
     * series whose column exists; a repeated area adds up its values.
     */
    public void createMapDataWithLayerIndex(MapChartData data, DataModel model, int index) {
        // Keyed by area name. A later row for the same area replaces the entry with a summed one.
        HashMap areas = new HashMap();
        try {
            int areaCol = DataUtils.getColumnIndexByName(model, areaName);
            // Without the area column no rows are read, and an empty map still becomes the layer.
            if (areaCol != -1) {
                for (int r = 0, rc = model.getRowCount(); r < rc; r++) {
                    String area = Utils.objectToString(model.getValueAt(r, areaCol));
                    // Rows with an empty area name are skipped.
                    if (StringUtils.isEmpty(area)) {
                        continue;
                    }
                    MapAreaValue old = (MapAreaValue) areas.get(area);
                    MapAreaValue areaValue = new MapAreaValue();
                    for (int s = 0; s < titleValues.size(); s++) {
                        SeriesDefinition sd = (SeriesDefinition) titleValues.get(s);
                        int col = DataUtils.getColumnIndexByName(model, Utils.objectToString(sd.getValue()));
                        // A series whose column is missing adds no value, so an area can hold
                        // fewer values than there are series.
                        if (col == -1) {
                            continue;
                        }
                        Number n = Utils.objectToNumber(model.getValueAt(r, col), true);
                        // A missing or non-numeric cell counts as 0.
                        double v = n == null ? 0 : n.doubleValue();
                        // Values match the earlier row of the same area by position. The same
                        // columns are missing on every row, so positions line up: rows (A, 3) and
                        // (A, 4) give A one value of 7.
                        int at = areaValue.titleValueSize();
                        if (old != null && at < old.titleValueSize()) {
                            v += old.getTitleValue(at).getValue();
                        }
                        areaValue.addTitleValue(new MapTitleValue(Utils.objectToString(sd.getSeriesName()), v));
                    }
                    areas.put(area, areaValue);
                }
            }
        } catch (TableDataException e) {
            // On a table error, the areas read so far are still added to the layer below.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        data.addDataWithLayerIndex(index, areas);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("AreaName".equals(tagName)) {
                areaName = reader.getAttrAsString("value", null);
            } else if ("DefinitionList".equals(tagName)) {
                // Each DefinitionList adds to the series already held; the list is not cleared
                // first. writeXML writes one DefinitionList per series.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader child) {
                        if (child.isChildNode() && SeriesDefinition.XML_TAG.equals(child.getTagName())) {
                            addTitleValue((SeriesDefinition) child.readXMLObject(new SeriesDefinition()));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if (areaName != null) {
            writer.startTAG("AreaName").attr("value", areaName).end();
        }
        for (int i = 0; i < titleValues.size(); i++) {
            writer.startTAG("DefinitionList");
            ((SeriesDefinition) titleValues.get(i)).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof MapSingleLayerTableDefinition
                && ComparatorUtils.equals(((MapSingleLayerTableDefinition) obj).areaName, areaName)
                && ComparatorUtils.equals(((MapSingleLayerTableDefinition) obj).titleValues, titleValues)
                && super.equals(obj);
    }

    public Object clone() throws CloneNotSupportedException {
        MapSingleLayerTableDefinition cloned = (MapSingleLayerTableDefinition) super.clone();
        // A new list holding the same SeriesDefinition objects. Adding or removing series on the
        // clone leaves this one's list as it is.
        cloned.titleValues = new ArrayList(titleValues);
        return cloned;
    }
}
