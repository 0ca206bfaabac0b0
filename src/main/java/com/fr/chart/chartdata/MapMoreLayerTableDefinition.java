/*
 * Table-data counterpart of the multi-layer map definition: an ordered list of single-layer table
 * definitions, one per layer. createChartData builds a fresh MapChartData and asks each non-null
 * layer to fill it, passing the layer's list position as its layer index. XML is written under a
 * MoreMapSingle element. Reading also accepts MoreTableNameValue input, where each named
 * SeriesDefinition becomes a one-series layer whose area name is that series name.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图数据定义，通用
 * GIS MAP
 */
public class MapMoreLayerTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "MapMoreLayerTableDefinition";
    private static final long serialVersionUID = 3389355131090619354L;
    /**
     * A layer's position in this list is the index passed to it when chart data is built.
     */
    private List nameValueList = new ArrayList();//地图数据的所有数据

    public ChartData createChartData(DataModel dm) {
        MapChartData chartData = new MapChartData();
        chartData.clearAllMap();//先清空所有图层数据
        for (int i = 0; i < nameValueList.size(); i++) {
            MapSingleLayerTableDefinition tableDef = (MapSingleLayerTableDefinition) nameValueList.get(i);
            // Null entries are skipped but still use up their position, so with layers [A, null,
            // B], B is passed index 2 and nothing is built for index 1.
            if (tableDef != null) {
                tableDef.createMapDataWithLayerIndex(chartData, dm, i);
            }
        }
        return chartData;
    }

    /**
     * 清空所有数据
     */
    public void clearNameValues() {
        nameValueList.clear();
    }

    /**
     * 返回多图层地图数据定义
     *
     * @return 多图层数据定义集合
     */
    public MapSingleLayerTableDefinition[] getNameValues() {
        // Returns a new array, so changing the array does not change the list, but the layer
        // objects are shared.
        return (MapSingleLayerTableDefinition[]) nameValueList.toArray(new MapSingleLayerTableDefinition[nameValueList.size()]);
    }

    /**
     * 添加一个图层的数据
     *
     * @param another 另外一图层的定义
     */
    public void addNameValue(MapSingleLayerTableDefinition another) {
        nameValueList.add(another);
    }

    /**
     * 返回单图层数据的个数
     *
     * @return 当前多图层数据个数
     */
    public int size() {
        return nameValueList.size();
    }

    /**
     * 输出XML
     *
     * @param writer XML流写者
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The MoreMapSingle wrapper is written only when there is at least one layer.
        if (nameValueList != null && !nameValueList.isEmpty()) {
            writer.startTAG("MoreMapSingle");
            for (int i = 0; i < nameValueList.size(); i++) {
                ((MapSingleLayerTableDefinition) nameValueList.get(i)).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 读入XML
     *
     * @param reader XML流读者
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (ComparatorUtils.equals("MoreMapSingle", name)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader child) {
                        // Children with any other tag name are ignored.
                        if (ComparatorUtils.equals("MapSingleLayerTableDefinition", child.getTagName())) {
                            MapSingleLayerTableDefinition layerD = (MapSingleLayerTableDefinition) child.readXMLObject(new MapSingleLayerTableDefinition());
                            addNameValue(layerD);
                        }
                    }
                });
            }else if(ComparatorUtils.equals("MoreTableNameValue", name)){
            	reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader child) {
						if(ComparatorUtils.equals("SeriesDefinition", child.getTagName())){
							SeriesDefinition definition = (SeriesDefinition) child.readXMLObject(new SeriesDefinition());
							MapSingleLayerTableDefinition d = new MapSingleLayerTableDefinition();
                            // A series without a name is dropped entirely, since its name is what
                            // becomes the area name.
                            if (definition.getSeriesName() == null) {
                                return;
                            }
                            // The area name is the string form of the series name; the series
                            // itself is then relabelled with the localized "Value" text.
                            d.setAreaName(Utils.objectToString(definition.getSeriesName()));
                            definition.setSeriesName(Inter.getLocText("Value"));
                            d.addTitleValue(definition);
                            addNameValue(d);
						}
					}
                });
            }
        }
    }
}
