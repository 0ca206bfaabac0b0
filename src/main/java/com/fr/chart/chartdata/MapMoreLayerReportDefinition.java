/*
 * Holds an ordered list of single-layer report definitions, where a layer's position in the list
 * is its layer index. It writes the layers under a MoreReportDef element and reads them back. It
 * also accepts MoreTableNameValue input, where each SeriesDefinition becomes its own one-series
 * layer: the series name becomes the layer's category name and the series is renamed to the
 * localized "Value" label.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapMoreReportDefinition;
import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图数据定义，通用
 * GIS MAP
 */
public class MapMoreLayerReportDefinition extends ReportDataDefinition implements BaseMapMoreReportDefinition {

    public static final String XML_TAG = "MapMoreLayerReportDefinition";
    private static final long serialVersionUID = 5391477577745806036L;
    /**
     * A layer's position in this list is its layer index. Entries are appended by addNameValue and
     * readXML, or inserted by getValueWithLayerIndex.
     */
    private List nameValueList = new ArrayList();//地图数据的所有数据

    /**
     * Returns the existing layer when index is below the list size; otherwise it creates a layer
     * and inserts it at index. With three layers, index 3 adds a fourth, and later calls with 3
     * return that same layer.
     */
    public MapSingleLayerReportDefinition getValueWithLayerIndex(int index) {
        if (index < nameValueList.size()) {
            return ((MapSingleLayerReportDefinition) nameValueList.get(index));
        } else {
            MapSingleLayerReportDefinition ret = new MapSingleLayerReportDefinition();
            nameValueList.add(index, ret);
            return ret;
        }
    }

    /**
     * Performs the same lookup, returned as the base interface type, so it too creates a layer
     * when the index equals the current count.
     */
    public BaseMapSingleReportDefinition getValueWithLayerIndex4Eng(int index) {
        return getValueWithLayerIndex(index);
    }

    /**
     * 返回多图层地图数据
     *
     * @return 多图层地图对象
     */
    public MapSingleLayerReportDefinition[] getNameValues() {
        // Returns a new array, so changing the array does not change the list, but the layer
        // objects in it are shared.
        return (MapSingleLayerReportDefinition[]) nameValueList.toArray(new MapSingleLayerReportDefinition[nameValueList.size()]);
    }

    /**
     * 添加一个图层的数据
     *
     * @param another 另外一图层的定义
     */
    public void addNameValue(MapSingleLayerReportDefinition another) {
        nameValueList.add(another);
    }

    /**
     * 清空所有数据
     */
    public void clearNameValues() {
        nameValueList.clear();
    }

    public int getLayerCount() {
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
        // The MoreReportDef wrapper is written only when there is at least one layer, so an empty
        // definition writes just the superclass content.
        if (nameValueList != null && !nameValueList.isEmpty()) {
            writer.startTAG("MoreReportDef");
            for (int i = 0; i < nameValueList.size(); i++) {
                ((MapSingleLayerReportDefinition) nameValueList.get(i)).writeXML(writer);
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
            if (ComparatorUtils.equals("MoreReportDef", name)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader child) {
                        // Children with any other tag name are ignored.
                        if (ComparatorUtils.equals("MapSingleLayerReportDefinition", child.getTagName())) {
                            MapSingleLayerReportDefinition layerD = (MapSingleLayerReportDefinition) child.readXMLObject(new MapSingleLayerReportDefinition());
                            addNameValue(layerD);
                        }
                    }
                });
            }else if(ComparatorUtils.equals("MoreTableNameValue", name)){
            	reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader child) {
						if(ComparatorUtils.equals("SeriesDefinition", child.getTagName())){
							SeriesDefinition definition = (SeriesDefinition) child.readXMLObject(new SeriesDefinition());
							MapSingleLayerReportDefinition d = new MapSingleLayerReportDefinition();
                            // The series name is moved to the layer's category name before the
                            // series is renamed. For example, a series "Sales" becomes a layer
                            // with category "Sales" whose single series carries the localized
                            // "Value" title.
                            d.setCategoryName(definition.getSeriesName());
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
