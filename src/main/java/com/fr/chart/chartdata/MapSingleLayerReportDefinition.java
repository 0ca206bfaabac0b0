/*
 * Holds one map layer's report data definition: the superclass content plus an ordered list of
 * series definitions, one per title shown for each area. writeXML puts each series inside its own
 * DefinitionList element. readXML accepts those elements and also a bare SeriesDefinition child.
 * Such a child is turned into a single series whose former name becomes the layer's category name
 * and whose own name becomes the localized "Value" label.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapSingleReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图数据定义，单一图层
 * GIS MAP
 */
public class MapSingleLayerReportDefinition extends ReportDataDefinition implements BaseMapSingleReportDefinition {
    public static final String XML_TAG = "MapSingleLayerReportDefinition";
    private static final long serialVersionUID = 3472666877272036900L;
    /**
     * Series definitions kept in the order they were added; write and read preserve that order.
     */
    private List list = new ArrayList();

    /**
     * 添加系列定义
     *
     * @param value 系列定义
     */
    public void addTitleValue(SeriesDefinition value) {
        list.add(value);
    }

    /**
     * 清空所有系列定义
     */
    public void clearTitleValue() {
        list.clear();
    }

    /**
     * 获取系列定义总个数
     *
     * @return 系列定义总个数
     */
    public int getTitleValueSize() {
        return list.size();
    }

    /**
     * 根据索引获取系列定义
     *
     * @param index 索引号
     * @return 系列定义
     */
    public BaseSeriesDefinition getTitleValueWithIndex(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < list.size()) {
            return (SeriesDefinition) list.get(index);
        }
        return null;
    }

    /**
     * 写成XML
     *
     * @param writer 流写者
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each series gets its own DefinitionList wrapper, matching the branch readXML
                // expects, so a written layer reads back with the same series in the same order.
                writer.startTAG("DefinitionList");
                ((SeriesDefinition) list.get(i)).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * 读入XML
     *
     * @param reader XML流读者
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own children first; only DefinitionList and SeriesDefinition
        // children are handled here, and any other tag adds nothing.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (ComparatorUtils.equals("DefinitionList", name)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader child) {
                        SeriesDefinition serieDef = (SeriesDefinition) child.readXMLObject(new SeriesDefinition());
                        addTitleValue(serieDef);
                    }
                });
            } else if ("SeriesDefinition".equals(name)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader child) {
                        SeriesDefinition definition = (SeriesDefinition) child.readXMLObject(new SeriesDefinition());
                        // Each bare SeriesDefinition child overwrites the category name, so with
                        // several such children the last one's name remains as the category while
                        // every series is appended.
                        setCategoryName(definition.getSeriesName());
                        definition.setSeriesName(Inter.getLocText("Value"));
                        addTitleValue(definition);
                    }
                });
            }
        }
    }

}
