/*
 * Contract for a drawable chart unit. It is drawn onto a Graphics at a zoom, positioned with
 * setBounds and rendered to an Image of a given size. It is exported as a Map for web output from
 * parameter cell names, the window size and the session Repository.
 */
package com.fr.base.chart;

import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.RectangularShape;
import java.util.Map;

/*
 * 制图单元。
 * 一个图表插件实现一部分功能，这些功能在该接口中定义
 */
public interface BaseChartGlyph extends Glyph{

	public Map toJSONMap(String []parameterCellNames, double windowWidth, double windowHeight, Repository currentRep);
	
	public void draw(Graphics g, int zoom);
	
	public void setBounds(RectangularShape rectangularShape);
	
	public Image toImage(int width, int height, int zoomLevel);	// zoomLevel 是图表在尺寸等比例缩放时的倍数
	
	public boolean isRoundBorder();
	
	public void setUseChangeChart(boolean useChangeChart);
	
}
