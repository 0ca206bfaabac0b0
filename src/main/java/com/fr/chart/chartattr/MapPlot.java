/*
 * Turns map data into a map plot glyph whose series are the value bands of a color scale.
 * addSeries2PlotGlyph reads every layer to find the value range, refreshes the band colors, and
 * creates one series per band plus one for areas without a value. It then walks the map's shapes,
 * recursing into lower layers, and puts each area's data point into the series of its band, after
 * which values are summed per series name to set each point's percent. The map name, layer count
 * and hotAreaColor are shared by these steps. The map name and colors also drive the legend, the
 * XML form, equality and cloning.
 */
package com.fr.chart.chartattr;

import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 地图。
 */
public class MapPlot extends Plot {
	/**
	 * Name of the element that writeXML opens; also returned as the data pane name.
	 */
	public static final String XML_TAG = "MapPlot";

	private static final long serialVersionUID = 8037342693603720271L;

	//地图是哪张图
	private String mapName = Inter.getLocText("China");

	/**
	 * Overwritten with the data's layer count by addSeries2PlotGlyph. add4NextSeries reads it to
	 * decide whether to go into lower layers, so it must be set before the walk starts.
	 */
	private int mapLayerSize = 1;
	//地图区域的分段颜色
	private MapHotAreaColor hotAreaColor = new MapHotAreaColor();

	/**
	 * A single shared instance. It gets its layer-0 data in the static block and is returned by
	 * every call to defaultChartData, so a change to it is seen by all map plots.
	 */
	public static final MapChartData MAP_CHART_DATA = new MapChartData();

	/**
	 * Maps keys from the older newattr201106 tag to localized map names. It is filled by the
	 * constructor, so it stays empty until a MapPlot has been constructed.
	 */
	private static final HashMap XML_NAMES = new HashMap();
	static {
		MAP_CHART_DATA.addDataWithLayerIndex(0, getFirst());
	}

	public MapPlot() {
		// Each construction puts the same keys again, so the map keeps one entry per key, holding
		// the latest localized text.
		XML_NAMES.put("World", Inter.getLocText("World Map"));
		XML_NAMES.put("China", Inter.getLocText("China"));
		XML_NAMES.put("Anhui", Inter.getLocText("Anhui"));
		XML_NAMES.put("Aomen", Inter.getLocText("Aomen"));
		XML_NAMES.put("Beijing", Inter.getLocText("Beijing"));
		XML_NAMES.put("Tianjin", Inter.getLocText("Tianjin"));
		XML_NAMES.put("Hebei", Inter.getLocText("Hebei"));
		XML_NAMES.put("Shanxi", Inter.getLocText("Shanxi"));
		XML_NAMES.put("Nei Mongol", Inter.getLocText("Neimenggu"));
		XML_NAMES.put("Liaoning", Inter.getLocText("Liaoning"));
		XML_NAMES.put("Jilin", Inter.getLocText("Jilin"));
		XML_NAMES.put("Heilongjiang", Inter.getLocText("Heilongjiang"));
		XML_NAMES.put("Shanghai", Inter.getLocText("Shanghai"));
		XML_NAMES.put("Jiangsu", Inter.getLocText("Jiangsu"));
		XML_NAMES.put("Zhejiang", Inter.getLocText("Zhejiang"));
		XML_NAMES.put("Fujian", Inter.getLocText("Fujian"));
		XML_NAMES.put("Jiangxi", Inter.getLocText("Jiangxi"));
		XML_NAMES.put("Shandong", Inter.getLocText("Shandong"));
		XML_NAMES.put("Henan", Inter.getLocText("Henan"));
		XML_NAMES.put("Guangdong", Inter.getLocText("Guangdong"));
		XML_NAMES.put("Guangxi", Inter.getLocText("Guangxi"));
		XML_NAMES.put("Hainan", Inter.getLocText("Hainan"));
		XML_NAMES.put("Chongqing", Inter.getLocText("Chongqing"));
		XML_NAMES.put("Sichuan", Inter.getLocText("Sichuan"));
		XML_NAMES.put("Guizhou", Inter.getLocText("Guizhou"));
		XML_NAMES.put("Yunnan", Inter.getLocText("Yunnan"));
		XML_NAMES.put("Xizang", Inter.getLocText("Xizang"));
		XML_NAMES.put("Shaanxi", Inter.getLocText("Shaanxi"));
		XML_NAMES.put("Gansu", Inter.getLocText("Gansu"));
		XML_NAMES.put("Qinghai", Inter.getLocText("Qinghai"));
		XML_NAMES.put("Ningxia", Inter.getLocText("Ningxia"));
		XML_NAMES.put("Xinjiang", Inter.getLocText("Xinjiang"));
		XML_NAMES.put("Taiwan", Inter.getLocText("Taiwan"));
		XML_NAMES.put("Xianggangdao", Inter.getLocText("Xianggang"));
	}

	/**
	 * 创建PlotGlyph。
	 *
	 * @param data 地图数据
	 * @return 返回地图PlotGlyph对象
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		MapPlotGlyph plotGlyph = new MapPlotGlyph();

		install4PlotGlyph(plotGlyph, data);
		plotGlyph.setMapName(mapName);
		plotGlyph.setAreaColors(this.hotAreaColor);

		return plotGlyph;
	}
	/**
	 * 按颜色分段添加Series，并把各地区的数据点加入对应的Series。
	 *
	 * @param plotGlyph 图
	 * @param data 添加的数据
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
		MapChartData mapData = (MapChartData) data;
		// The layer count is stored before the range loop and the recursive walk below, both of
		// which read it.
		this.mapLayerSize = mapData.getLayerSize();
		//算最小最大值 Math
		double max = 0;
		// max starts at 0, so it never drops below zero, and min is reset to 0 when there are no
		// layers. For values 300, 100 and 500 the range is 100 to 500; for -5 and -2 it is -5 to
		// 0.
		double min = Double.MAX_VALUE;
		for (int i = 0; i < this.mapLayerSize; i++) {//地图层次的总的层数。
			Map map = mapData.getDataWithLayerIndex(i);//地图上的地区和地区的值
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				// Each key's layer value is cast to MapAreaValue, and only its first title value
				// counts toward the range.
				double v = ((MapAreaValue)mapData.getLayerValue(i, key)).getFirstTitleValue();
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (this.mapLayerSize == 0) {
			min = 0.0;
		}
		// The range is set before initColor, and the band count is read only after both calls.
		this.hotAreaColor.refreshMinMax(min, max);//根据最大最小值算分段颜色
		this.hotAreaColor.initColor();
		int colorNumber = this.hotAreaColor.getAreaNumber();
		// 多出的最后一个Series存放空值区域
		for (int i = 0; i < colorNumber + 1; i++) {
			// Series indices 0 to N-1 line up with the band indices from getColorsIndex. With 5
			// bands, valued areas go to series 0 to 4 and null areas to series 5.
			DataSeries dataSeries = new DataSeries(i);
			plotGlyph.addSeries(dataSeries);
		}

		// The walk starts at layer 0, with the current map as both the parent name and the map to
		// read.
		add4NextSeries(this.mapName, this.mapName, 0, plotGlyph, mapData, this.hotAreaColor);

		createDataPointLabel(plotGlyph);
	}

	protected void createDataPointLabel(PlotGlyph plotGlyph) {
		// Totals and percent values are set on the points before the per-series labels are
		// created.
		initTotalValue(plotGlyph);
		this.createDataLabel4EverySeries(plotGlyph);
	}

	/*
     * 算总价的时候用到,遍历地图的每个地区相同的标题,加到一起
     * 处理为百分比显示的时候,会用到总和计算百分比
     */
	private void initTotalValue(PlotGlyph plotGlyph) {
		HashMap valueMap = new HashMap();
		int seriesSize = plotGlyph.getSeriesSize();
		for (int i = 0; i < seriesSize; i++) {
			DataSeries ds = plotGlyph.getSeries(i);
			int pointCount = ds.getDataPointCount();
			for (int j = 0; j < pointCount; j++) {
				DataPoint dp = ds.getDataPoint(j);
				// The category index is the point's position within its own series, not across the
				// whole map.
				dp.setCategoryIndex(j);
				if (!dp.isValueIsNull()) {
					String name = dp.getSeriesName();
					// Totals are kept per series name across every series, so points of one map
					// spread over several color bands still add up together. Points with a null
					// value are left out.
					if (valueMap.containsKey(name)) {
						double d = Utils.objectToNumber(valueMap.get(name),
								false).doubleValue();
						valueMap.remove(name);
						valueMap.put(name, new Double(d + dp.getValue()));
					} else {
						valueMap.put(name, new Double(dp.getValue()));
					}
				}
			}
		}
		dealDataPointPercent(plotGlyph, valueMap);
	}

	private void dealDataPointPercent(PlotGlyph plotGlyph, HashMap valueMap) {
		int seriesSize = plotGlyph.getSeriesSize();
		for (int i = 0; i < seriesSize; i++) {
			DataSeries ds = plotGlyph.getSeries(i);
			int pointCount = ds.getDataPointCount();
			for (int j = 0; j < pointCount; j++) {
				DataPoint dp = ds.getDataPoint(j);
				if (!dp.isValueIsNull()) {
					//百分比 = 数据点的值 / 同一系列名下所有数据点值的总和
					double total = Utils.objectToNumber(
							valueMap.get(dp.getSeriesName()), false)
							.doubleValue();
					// A zero total leaves the percent unset. For example, two points of one series
					// name with values 300 and 100 give a total of 400 and percents of 0.75 and
					// 0.25.
					if (total != 0) {
						dp.setPercentValue(dp.getValue() / total);
					}
				}
			}
		}
	}
	/**
	 * @param plotGlyph 图
	 * @return LegengGlyph
	 */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
		// Without a legend, an empty LegendGlyph is returned and the colors are not touched.
		if (getLegend() == null) {
			return new LegendGlyph();
		}

		Color[] plotColors = this.hotAreaColor.initColor();

		// One item per band color; the extra series for null areas gets no legend entry.
		LegendItem[] legendItems = new LegendItem[plotColors.length];

		for (int i = 0; i < plotColors.length; i++) {
			legendItems[i] = new LegendItem("");

			LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();
			lineMarkerIcon.setBackground(ColorBackground.getInstance(plotColors[i]));
			legendItems[i].setLineMarkerIcon(lineMarkerIcon);
			// Items are created with empty text and then labelled by band index.
			legendItems[i].setLabel(this.hotAreaColor.getLabelWithInt(i));
		}

		return getLegend().createLegendGlyph(legendItems);
	}

	private void add4NextSeries(String parentMapName, String mapAttrName, int layer,
								PlotGlyph plotGlyph, MapChartData data, MapHotAreaColor mapColor) {
		// A map name with no map attribute ends this branch of the walk.
		MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapAttrName);
		if (mapAttr == null) {
			return;
		}
		// Layer links and display names are first read from the top map's attribute, whatever
		// layer is being walked.
		MapAttr nextMapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(this.mapName);
		Iterator iter = mapAttr.shapeValuesIterator();
		while (iter.hasNext()) {
			String originalName = (String) iter.next();
			DataPoint4Map dataPoint4Map = new DataPoint4Map();
			dataPoint4Map.setNameFrom(parentMapName);
			dataPoint4Map.setLayerIndex(layer);
			dataPoint4Map.setSeriesName(mapAttrName);
			String nameLayerTo = nextMapAttr.getLayerTo(originalName);//该区域对应的下一层地图，没有为空
			String name = Utils.objectToString(nextMapAttr.getNameToValue(originalName));
			// Below the top map, the display name comes from the current layer's attribute when
			// one exists.
			if (!ComparatorUtils.equals(mapAttrName, this.mapName)) {
				MapAttr nextLayerMapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapAttrName);//某一层
				if (nextLayerMapAttr != null) {
					name = Utils.objectToString(nextLayerMapAttr.getNameToValue(originalName));
				}
			}
			// A point is marked as having a lower map only when the data has more than one layer
			// and the area links to a non-blank map name.
			dataPoint4Map.setHasNextTo(this.mapLayerSize > 1 && StringUtils.isNotBlank(nameLayerTo));
			dataPoint4Map.setNameLayerTo(nameLayerTo);
			dataPoint4Map.setCategoryName(name);
			dataPoint4Map.setCategoryOriginalName(originalName);
			int seriesIndex;
			// The value is looked up in the current layer by display name, not by the shape's
			// original name.
			MapAreaValue mapValue = (MapAreaValue) data.getLayerValue(layer, name);
			if (mapValue.isTitleValueNull()) {
				dataPoint4Map.setValue(0.0);
				dataPoint4Map.setValueIsNull(true);
				// A null-valued area gets the value 0, is flagged as null and goes to the last
				// series created in addSeries2PlotGlyph.
				seriesIndex = plotGlyph.getSeriesSize() - 1;//空块数据
			} else {
				double value = mapValue.getFirstTitleValue();
				dataPoint4Map.setValue(value);
				dataPoint4Map.setAreaValue(mapValue);
				// The band index of the value doubles as the series index, because the series were
				// created in band order.
				seriesIndex = mapColor.getColorsIndex(value);
			}
			// 每个datapoint的seriesIndex为颜色块的索引
			dataPoint4Map.setSeriesIndex(seriesIndex);
			plotGlyph.getSeries(seriesIndex).addDataPoint(dataPoint4Map);
			// The walk recurses into the linked lower map at the next layer only when there is
			// more than one layer. The inequality check keeps a map from recursing straight into
			// itself.
			if (!ComparatorUtils.equals(mapAttrName, nameLayerTo) && this.mapLayerSize > 1) {
				add4NextSeries(mapAttrName, nameLayerTo, layer + 1, plotGlyph,
						data, mapColor);
			}
		}
	}

	/**
	 * 设置颜色。
	 */
	public void setMapAreaColor(MapHotAreaColor ac) {
		this.hotAreaColor = ac;
	}

	/**
	 * 获得颜色。
	 *
	 * @return ChangeColor
	 */
	public MapHotAreaColor getMapAreaColor() {
		return this.hotAreaColor;
	}
	public String getPlotDataPaneName() {
		return XML_TAG;
	}
	/**
	 * 设置地图名称。
	 *
	 * @param mapName 名称
	 */
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	/**
	 * 获得地图名称。
	 *
	 * @return MapName
	 */
	public String getMapName() {
		return this.mapName;
	}

	/**
	 * 返回地图的Plot名称。
	 *
	 * @return plot's name
	 */
	public String getPlotName() {
		return Inter.getLocText("Chart-Map");
	}

	/**
	 * 是否存在x y轴
	 */
	public boolean isHaveAxis() {
		return false;
	}

	/**
	 * 判断Plot类型是否支持
	 *
	 * @param cp 要比较的值
	 * @return 返回是否支持
	 */
	public boolean matchPlotType(Plot cp) {
		return (cp instanceof MapPlot);
	}

	/**
	 * 获得图表默认的类型
	 *
	 * @return 图表默认的类型
	 */
	public ChartData defaultChartData() {
		return MAP_CHART_DATA;
	}

	/**
	 * Unlike defaultChartData, this returns a new empty instance on each call.
	 */
	public ChartData createNullChartData() {
		return new MapChartData();
	}

	/**
	 * 第一块图区域的默认数据
	 */
	private static final HashMap getFirst() {
		HashMap first = new HashMap();
		// Keys are localized area names, and each value carries a single title value.
		first.put(Inter.getLocText("China"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1000.0)));
		first.put(Inter.getLocText("Xinjiang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300.0)));
		first.put(Inter.getLocText("Guangdong"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200.0)));
		first.put(Inter.getLocText("FuzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("BeijingInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500.0)));
		first.put(Inter.getLocText("TianjinInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 600.0)));
		first.put(Inter.getLocText("HohhotCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 700.0)));
		first.put(Inter.getLocText("ShenyangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 800.0)));
		first.put(Inter.getLocText("ChangChunCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 900.0)));
		first.put(Inter.getLocText("HarbinCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1000.0)));
		first.put(Inter.getLocText("HangzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1100.0)));
		first.put(Inter.getLocText("HefeiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1200.0)));
		first.put(Inter.getLocText("NanchangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1300.0)));
		first.put(Inter.getLocText("JinanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1400.0)));
		first.put(Inter.getLocText("WuhanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1500.0)));
		first.put(Inter.getLocText("ChangshaCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1600.0)));
		first.put(Inter.getLocText("GuangzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500.0)));
		first.put(Inter.getLocText("NanningCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 600.0)));
		first.put(Inter.getLocText("HaikouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500.0)));
		first.put(Inter.getLocText("ChengduCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("GuiyangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200.0)));
		first.put(Inter.getLocText("KunmingCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300.0)));
		first.put(Inter.getLocText("LasaCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 400.0)));
		first.put(Inter.getLocText("XianCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500.0)));
		first.put(Inter.getLocText("YinchuanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("UrumqiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500.0)));
		first.put(Inter.getLocText("ShijiazhuangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300.0)));
		first.put(Inter.getLocText("TaiyuanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300.0)));
		first.put(Inter.getLocText("ShanghaiInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("ChongqingInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200.0)));
		first.put(Inter.getLocText("LanzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("XiningCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("NanjingCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300.0)));
		first.put(Inter.getLocText("ZhengzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100.0)));
		first.put(Inter.getLocText("TaipeiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200.0)));
		first.put(Inter.getLocText("Zhongxi"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300.0)));
		first.put(Inter.getLocText("AomenBandao"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500.0)));

		return first;
	}

    // 地图不支持的交互面板索引
    public int[] getInteractivePaneArrayThatNotSurpport() {
    	return new int[]{1, 2};
    }

	/**
	 * 从xml中读取的chart
	 *
	 * @param reader xml阅读器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// Only child nodes are handled here; every node still goes through the superclass first.
		if (!reader.isChildNode()) {
			return;
		}

		String tagName = reader.getTagName();
		// The newattr201212 tag stores the map name exactly as written.
		if (ComparatorUtils.equals("newattr201212", tagName)) {
			if (reader.getAttrAsString("mapName", null) != null) {
				mapName = reader.getAttrAsString("mapName", null);
			}
		} else if (ComparatorUtils.equals("newattr201106", tagName)) {
			// The older tag's name is mapped through XML_NAMES, and an unknown name falls back to
			// the localized China map. When the attribute is absent, the current name is kept.
			if (reader.getAttrAsString("mapName", null) != null) {
				mapName = reader.getAttrAsString("mapName", null);
				if(XML_NAMES.containsKey(mapName)){
					this.mapName = Utils.objectToString(XML_NAMES.get(mapName));
				} else {
					this.mapName = Inter.getLocText("China");
				}
			}
		} else if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
			// The nested reader parses a MapHotAreaColor and replaces the field with it.
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
				}
			});
		}
	}

	/**
	 * 将chart写入XML中去
	 *
	 * @param writer XML写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only the newattr201212 form is written, so the older tag is only ever read, never
		// produced.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("newattr201212")
				.attr("mapName", mapName)
				.end();
		// A null color set is left out of the XML.
		if (hotAreaColor != null) {
			hotAreaColor.writeXML(writer);
		}
		writer.end();
	}

	/**
	 * 判断两个对象是否相等
	 *
	 * @param ob 比较的对象
	 * @return 返回是否相等
	 */
	public boolean equals(Object ob) {
		// Two map plots are equal when the superclass check passes and their colors and map name
		// match; mapLayerSize is not compared.
		return (ob instanceof MapPlot) && super.equals(ob)
				&& ComparatorUtils.equals(this.hotAreaColor, ((MapPlot) ob).getMapAreaColor())
				&& ComparatorUtils.equals(this.mapName, ((MapPlot) ob).getMapName());
	}

	/**
	 * 克隆
	 *
	 * @return 返回克隆的对象
	 * @throws CloneNotSupportedException 抛出异常
	 */
	public Object clone() throws CloneNotSupportedException {
		MapPlot cloneObj = (MapPlot) super.clone();
		if (this.hotAreaColor != null) {
			// The color set is cloned so that the copy's band ranges, which addSeries2PlotGlyph
			// refreshes, do not change the original's.
			cloneObj.hotAreaColor = (MapHotAreaColor) this.hotAreaColor.clone();
		}
		return cloneObj;
	}
}
