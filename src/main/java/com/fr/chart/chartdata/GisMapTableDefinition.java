/*
 * Builds GIS map chart data from a table data model: each row's value in the address column
 * becomes a key, and each configured series definition adds one titled number, read from its own
 * value column in that row. createChartData creates a GisMapChartData and fills it through
 * createGisMapChartData. That method gathers a per-address map of MapAreaValue objects and a
 * separate address-to-display-name map, then hands both to the chart data together. The address
 * column name, the optional address-name column and the ordered list of series definitions are the
 * shared state. They are set by the setters or by readXML and written back by writeXML.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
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
 * A subclass of TableDataDefinition Gis地图的数据定义
 *
 */
public class GisMapTableDefinition extends TableDataDefinition {
	private static final long serialVersionUID = 5503541167095029143L;
	public static final String XML_TAG = "GisMapTableDefinition";
    /**
     * Name of the data-model column whose cell values become area keys. When it is empty, no area
     * values are built and null is passed on in their place.
     */
    String address;
    /**
     * Name of an optional column whose cells supply display names for addresses. When it is blank,
     * the name lookup is skipped entirely.
     */
    String addressName; //地址名称
    /**
     * Ordered SeriesDefinition entries. Each entry's series name becomes a title, and its value
     * names the column whose number is read for that title.
     */
    private List list = new ArrayList();

    /**
     * 创建ChartData
     * @param model 模型
     * @return Gis地图的数据
     */
    public ChartData createChartData(DataModel model) {
        GisMapChartData chartData = new GisMapChartData();
        createGisMapChartData(model, chartData);

        return chartData;
    }

    /**
     * 创建GisMapChartData
     * @param model 模型
     * @param chartData Gis地图的数据
     */
    public void createGisMapChartData(DataModel model, GisMapChartData chartData) {
        int titleValuesCount = list.size();
        // This stays null unless the address is set and its column is found, so addGisMapData may
        // receive null area values.
        HashMap mapAreaValues = null;
        MapAreaValue areaValue = null;
        if (StringUtils.isNotEmpty(address)) {
            try {
                int rc = model.getRowCount();
                //计算地址在第几列
                int addressIndex = DataUtils.getColumnIndexByName(model, getAddress());
                // When no column has the address name, no rows are read and mapAreaValues stays
                // null.
                if (addressIndex != -1) {
                    mapAreaValues = new HashMap();
                    for (int r = 0; r < rc; r++) {
                        Object addressValue = model.getValueAt(r, addressIndex);
                        if (addressValue == null) {
                            continue;
                        }
                        // Rows whose address converts to an empty string are skipped. A repeated
                        // address replaces the earlier row's MapAreaValue, so rows ("A", 1) then
                        // ("A", 2) leave only the second row's values under "A".
                        if (StringUtils.isNotEmpty(Utils.objectToString(addressValue))) {
                            areaValue = new MapAreaValue();
                            mapAreaValues.put(Utils.objectToString(addressValue), areaValue);
                            // Each series adds one MapTitleValue, in list order. A definition that
                            // is null, has no value column name, or names a column that does not
                            // exist adds nothing for this row.
                            for (int s = 0; s < titleValuesCount; s++) {
                                SeriesDefinition definition = (SeriesDefinition) list.get(s);
                                if (definition == null || definition.getValue() == null) {
                                    continue;
                                }
                                String titleValue = Utils.objectToString(definition.getSeriesName());
                                // The column index is looked up again for every row and series, so
                                // the work grows with rows times series.
                                int valueIndex = DataUtils.getColumnIndexByName(model, Utils.objectToString(definition.getValue()));
                                if (valueIndex == -1) {
                                    continue;
                                }
                                Object value = model.getValueAt(r, valueIndex);
                                Number number = Utils.objectToNumber(value, false);
                                // The cell converted by objectToNumber is stored as a double under
                                // the series title.
                                areaValue.addTitleValue(new MapTitleValue(titleValue, number.doubleValue()));
                            }
                        }
                    }
                }

            } catch (TableDataException e) {
                // A TableDataException only logs a localized message. Area values built before the
                // failure are still passed on below.
                FRLogger.getLogger().error(Inter.getLocText("GisTableDataError"));
            }
        }
        // Names are gathered in a second pass over the model, keyed by the same address string as
        // the area values.
        HashMap addressNames = new HashMap();
        dealWithAddressName(model, addressNames);
        chartData.addGisMapData(addressNames, mapAreaValues);
    }

    /**
     * Maps each non-empty address string to the string in the addressName column of the same row.
     * This happens only when addressName is not blank and both columns exist; otherwise the map
     * stays empty.
     */
    private void dealWithAddressName(DataModel model, HashMap addressNames) {
        if (StringUtils.isNotBlank(this.getAddressName())) {
            try {
                int rc = model.getRowCount();
                //计算地址在第几列
                int addressIndex = DataUtils.getColumnIndexByName(model, getAddress());
                if (addressIndex == -1) {
                    return;
                }
                for (int r = 0; r < rc; r++) {
                    Object addressValue = model.getValueAt(r, addressIndex);
                    if (addressValue == null) {
                        continue;
                    }
                    if (StringUtils.isNotEmpty(Utils.objectToString(addressValue))) {
                        // If the name column is missing, no entries are added. A later row with
                        // the same address overwrites the earlier name.
                        int areaNameIndex = DataUtils.getColumnIndexByName(model, this.getAddressName());
                        if (areaNameIndex != -1) {
                            Object areaName = model.getValueAt(r, areaNameIndex);
                            addressNames.put(Utils.objectToString(addressValue), Utils.objectToString(areaName));
                        }
                    }
                }
            } catch (TableDataException e) {
                FRLogger.getLogger().error(Inter.getLocText("GisTableDataError"));
            }
        }
    }

    /**
     * Returns the address
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * 设置地址
     *
     * @param cate 地址
     */
    public void setAddress(String cate) {
        address = cate;
    }

    /**
     * 获取地址别名
     *
     * @return 地址别名
     */
    public String getAddressName() {
        return addressName;
    }

    /**
     * 设置地址别名
     *
     * @param cateName 地址别名
     */
    public void setAddressName(String cateName) {
        this.addressName = cateName;
    }

    /**
     * 添加系列定义
     *
     * @param value 系列定义
     */
    public void addTittleValue(SeriesDefinition value) {
        list.add(value);
    }

    /**
     * 清空所有系列定义
     */
    public void clearTittleValue() {
        list.clear();
    }

    /**
     * 获取系列定义总个数
     *
     * @return 系列定义总个数
     */
    public int getTittleValueSize() {
        return list.size();
    }

    /**
     * 根据索引获取系列定义
     *
     * @param index 索引号
     * @return 系列定义
     */
    public SeriesDefinition getTittleValueWithIndex(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < list.size()) {
            return (SeriesDefinition) list.get(index);
        }
        return null;
    }

    /**
     * 写XML
     *
     * @param writer XML流写者
     */
    public void writeXML(XMLPrintWriter writer) {
        // Inside XML_TAG, the output holds the superclass content, then one AddressAndName
        // element, then one DefinitionList element per series definition in list order. The
        // AddressAndName element always carries address, and carries addressName only when it is
        // not blank.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("AddressAndName");
        writer.attr("address", getAddress());
        if (addressName != null && StringUtils.isNotBlank(addressName)) {
            writer.attr("addressName", getAddressName());
        }
        writer.end();
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                writer.startTAG("DefinitionList");
                ((SeriesDefinition) list.get(i)).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * 比较相等
     *
     * @param obj 比较的对象
     * @return 相等true, 否则false
     */
    public boolean equals(Object obj) {
        // Equality requires a GisMapTableDefinition with equal superclass state, equal address and
        // address-name strings, and series lists that ComparatorUtils finds equal.
        return obj instanceof GisMapTableDefinition &&
                super.equals(obj) &&
                ComparatorUtils.equals(address, ((GisMapTableDefinition) obj).getAddress()) &&
                ComparatorUtils.equals(addressName, ((GisMapTableDefinition) obj).getAddressName()) &&
                ComparatorUtils.equals(list, ((GisMapTableDefinition) obj).getTittleValue());
    }

    /**
     * 获取系列定义
     *
     * @return 系列定义列表
     */
    public List getTittleValue() {
        return list;
    }

    /**
     * 读入XML
     *
     * @param reader XML流读者
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads first. An AddressAndName child then sets address and addressName,
        // each defaulting to an empty string when its attribute is absent. Each DefinitionList
        // child appends one SeriesDefinition, so reading into an object that already has series
        // adds to them rather than replacing them.
        super.readXML(reader);
        reader.getTagName();
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("AddressAndName", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        r.getAttrAsString("address", "");
                        setAddress(r.getAttrAsString("address", ""));
                        setAddressName(r.getAttrAsString("addressName", ""));
                    }
                });
            } else if (ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader child) {
                        SeriesDefinition definition = (SeriesDefinition) child.readXMLObject(new SeriesDefinition());
                        GisMapTableDefinition.this.addTittleValue(definition);
                    }
                });
            }
        }

    }
}
