/*
 * Contract for an object that renders a chart. It builds a JSON configuration for a paint size and
 * the session Repository, and makes an image through toFloatImage. It carries an ID, reports its
 * size and the widget parameters it depends on, and keeps named glyphs that can be read back by
 * index. refreshWithNewPaint takes another painter to update from.
 */
package com.fr.base.chart;

import com.fr.base.Painter;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.image.BufferedImage;

/*
 * 图表的画图器
 */
public interface BaseChartPainter extends Painter{
	
	public static final String XML_TAG = "CP";

	/**
	 * 创建图表的JSON配置信息
	 * @param currentRep		当前会话repository
	 * @param paintWidth		绘制图片的宽度
	 * @param paintHeight		绘制图片的高度
	 * @return					返回的json配置
	 */	
	public JSONObject createJSONConfig(Repository currentRep, int paintWidth, int paintHeight);
	public void setID(String id);
	
	//生成图片
	public BufferedImage toFloatImage(int printWidth, int printHeight, int widthRealHeightRatio);
	
	//获取依赖的控件参数
	public String[] getWidgetDependenced();
	
	public int getWidth();
	public int getHeight();
	
	public String getID();
	
	public int getGlyphCount();
	
	public String getGlyphName(int index);
	
	/** 
	 * 用于画的时候特殊处理
	 */
	public Object getGlyph(int index);
	
	/**
	 * 添加一个名字对应的glyph
	 */
	public void addNamedGlyph(String name, Object glyph);
	
	public void refreshWithNewPaint(BaseChartPainter newPainter);
	
	public void setSelectedIndex(int index);
}
