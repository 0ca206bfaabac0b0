/*
 * Holds the settings of a chart trend line: an equation code, a polynomial degree, a
 * moving-average period, a display name and a line style. readXML fills the fields from an Attr
 * element and a nested LineStyleInfo element. writeXML emits those two inside a TrendLine element,
 * and toJSONObject exports the same values. clone and equals cover all five fields, so a copy
 * compares equal to its source.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 走势线
 * 
 */
public class TrendLine implements XMLable {

	private static final long serialVersionUID = -993509754275088848L;
	/**
	 * The defaults here match the fallbacks in readXML (2, 1 and 6), so a missing attribute leaves
	 * the same value a new instance has.
	 */
	private int moveAverage = 2;
	private int equation = 1;
	/**
	 * There is no setter, so square changes only through readXML or clone.
	 */
	private int square = 6;
	private LineStyleInfo lineStyleInfo = new LineStyleInfo();
	/**
	 * The default name is the localized text for the Chart_TrendLine key, looked up when the
	 * object is built.
	 */
	private String trendLineName = Inter.getLocText("Chart_TrendLine");
	
	public TrendLine() {
		
	}
	
	public TrendLine(int equation) {
		setEquation(equation);
	}
	
	/**
	 * 设置走势方程
	 * @param equation
	 */
	public void setEquation(int equation) {
		this.equation = equation;
	}

	/**
	 * 获取走势方程
	 * @return
	 */
	public int getEquation() {
		return equation;
	}
	
	/**
	 * 获取多项式次数
	 * @return
	 */
	public int getSquare() {
		return this.square;
	}
	
	/**
	 * 设置平均移动周期
	 * @param moveAverage
	 */
	public void setMoveAverage(int moveAverage) {
		this.moveAverage = moveAverage;
	}
	
	/**
	 * 获取平均移动周期
	 * @return
	 */
	public int getMoveAverage() {
		return this.moveAverage;
	}
	
	/**
	 * 设置趋势线名字
	 * @param name
	 */
	public void setTrendLineName(String name) {
		this.trendLineName = name;
	}
	
	/**
	 * 获取趋势线名字
	 * @return
	 */
	public String getTrendLineName() {
		return this.trendLineName;
	}
	
	/**
	 * 设置线的格式
	 * @param lineStyleInfo
	 */
	public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
		this.lineStyleInfo = lineStyleInfo;
	}
	
	/**
	 * 获取线的格式
	 * @return
	 */
	public LineStyleInfo getLineStyleInfo() {
		return this.lineStyleInfo;
	}
	
	public Object clone() {
		// Copies every field, but the LineStyleInfo reference is passed as is, so the copy and the
		// source hold the same style object.
		TrendLine trendline = new TrendLine(this.equation);
		trendline.square = this.square;
		trendline.setMoveAverage(this.moveAverage);
		trendline.setTrendLineName(this.trendLineName);
		trendline.setLineStyleInfo(this.getLineStyleInfo());
		
		return trendline;
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The style is read from a LineStyleInfo element nested inside a LineStyleInfo child
            // element, and the anonymous reader acts only on that inner tag.
            if (tagName.equals("LineStyleInfo")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("LineStyleInfo")) {
                            setLineStyleInfo((LineStyleInfo)reader.readXMLObject(new LineStyleInfo()));
                        }
                    }
                });
            } else if (tagName.equals("Attr")) {
            	this.square = reader.getAttrAsInt("square", 6);               
                this.equation = reader.getAttrAsInt("equation", 1);
                this.setMoveAverage(reader.getAttrAsInt("moveAverage", 2));
                
                // The name is replaced only when the attribute is present, so an Attr element
                // without trendLineName keeps the current name.
                if (reader.getAttrAsString("trendLineName", null) != null) {
                	this.setTrendLineName(reader.getAttrAsString("trendLineName", 
                			Inter.getLocText("Chart_TrendLine")));
                }
            }
        }
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TrendLine");
		writer.startTAG("Attr").attr("equation", this.equation).attr("square", this.square)
		.attr("trendLineName", this.trendLineName).attr("moveAverage", this.getMoveAverage()).end();
		LineStyleInfo lineFormat = this.getLineStyleInfo();
		lineFormat.writeXML(writer);
		writer.end();
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("equation", this.equation);
		jo.put("square", this.square);
		jo.put("moveAverage", this.getMoveAverage());
		jo.put("trendLineName", this.trendLineName);
		// A null style is left out of the JSON rather than written as a key.
		if (this.lineStyleInfo != null)
			jo.put("lineStyleInfo", this.lineStyleInfo.toJSONObject());
		
		return jo;
	}
	
	public boolean equals(Object obj) {
		// All five fields must match: the name and style go through ComparatorUtils.equals, and
		// the three ints through plain ==.
		return obj instanceof TrendLine
			&& ComparatorUtils.equals(((TrendLine)obj).trendLineName, this.trendLineName)
			&& ComparatorUtils.equals(((TrendLine)obj).lineStyleInfo, this.lineStyleInfo)
			&& ((TrendLine)obj).square == this.square
			&& ((TrendLine)obj).moveAverage == this.moveAverage
			&& ((TrendLine)obj).equation == this.equation;
	}
	
}
