/*
 * Holds top-N limits for categories and series, four discard flags and two optional Present
 * objects. createTopChartData applies them to a ChartData, and they are persisted as one "Top" XML
 * element with nested present elements. The class is abstract and leaves FilterDefinition's
 * formula-modification and dependence methods to subclasses. equals and clone both cover all eight
 * settings, so a new field must be added to writeXML, readXML, equals and clone together.
 */
package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public abstract class TopDefinition implements FilterDefinition {

	private static final long serialVersionUID = -5885206855199818370L;
	/**
	 * The -1 default matches readXML's fallback when an attribute is missing. A new instance and
	 * one read from XML without that attribute therefore compare equal.
	 */
	private int topSeries = -1;
	private int topCate = -1;
	private boolean isDiscardOtherCate = false;
	private boolean isDiscardOtherSeries = false;
	private boolean isDiscardNullCate = false;
	private boolean isDiscardNullSeries = false;
	private Present categoryPresent = null;
	private Present seriesPresent = null;
	
	/*
	 * 设置top的系列
	 */
	public void setTopSeries(int topSeries){
		this.topSeries = topSeries;
	}
	
	/*
	 * 获取top的系列
	 */
	public int getTopSeries(){
		return this.topSeries;
	}
	
	/*
	 * 设置top的分类
	 */
	public void setTopCate(int topCate){
		this.topCate = topCate;
	}
	
	/*
	 * 获取top的分类
	 */
	public int getTopCate(){
		return this.topCate;
	}
	
	/*
	 * 设置是否舍去其他类别
	 */
	public void setDiscardOtherCate(boolean isDiscardOtherCate){
		this.isDiscardOtherCate = isDiscardOtherCate;
	}
	
	/*
	 * 是否舍去其他类别
	 */
	public boolean isDiscardOtherCate(){
		return this.isDiscardOtherCate;
	}
	
	/*
	 * 设置是否舍去其他系列
	 */
	public void setDiscardOtherSeries(boolean isDiscardOtherSeries){
		this.isDiscardOtherSeries = isDiscardOtherSeries;
	}
	
	/*
	 * 是否舍去其他系列
	 */
	public boolean isDiscardOtherSeries(){
		return this.isDiscardOtherSeries;
	}
	
	/**
	 * Fixed at 0 in this class; no field backs it.
	 */
	public int getMoreCateSize(){
		return 0;
	}
	
	/**
	 * 设置系列的形态
	 * @param seriesPresent 系列形态
	 */
	public void setSeriesPresent(Present seriesPresent){
		this.seriesPresent = seriesPresent;
	}
	
	public Present getSeriesPresent(){
		return this.seriesPresent;
	}
	
	public void setCategoryPresent(Present categoryPresent){
		this.categoryPresent = categoryPresent;
	}
	
	public Present getCategoryPresent(){
		return this.categoryPresent;
	}
	
	public boolean isDiscardNullCate(){
		return this.isDiscardNullCate;
	}
	
	public void setDiscardNullCate(boolean isDiscardNullCate){
		this.isDiscardNullCate = isDiscardNullCate;
	}
	
	public boolean isDiscardNullSeries(){
		return this.isDiscardNullSeries;
	}
	
	public void setDiscardNullSeries(boolean isDiscardNullSeries){
		this.isDiscardNullSeries = isDiscardNullSeries;
	}
	
	/**
	 * Returns the same instance it was given after three calls on it, or null when given null. The
	 * order is fixed: huge-data handling, then the discard and top limits, then the presents with
	 * the Calculator.
	 */
	public ChartData createTopChartData(ChartData cd, Calculator ca){
		if (cd != null) {

			cd.dealHugeData();

			//limit系列
			cd.dealDiscard(topCate, topSeries, isDiscardOtherCate, isDiscardOtherSeries, isDiscardNullCate, isDiscardNullSeries);
		
			cd.dealPresent(categoryPresent, seriesPresent, ca);
		}
		return cd;
	}
	
	/**
	 * topSeries is written under the attribute name "topValue", and readXML reads that same name.
	 * Renaming it on only one side would break round-tripping. The presents are written only when
	 * non-null.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Top")
				.attr("topCate", this.topCate)
				.attr("topValue", this.topSeries)
				.attr("isDiscardOtherCate", this.isDiscardOtherCate)
				.attr("isDiscardOtherSeries", this.isDiscardOtherSeries)
				.attr("isDiscardNullCate", this.isDiscardNullCate)
				.attr("isDiscardNullSeries", this.isDiscardNullSeries);
		if (this.categoryPresent != null){
			GeneralXMLTools.writeXMLable(writer, this.categoryPresent, "CategoryPresent");
		}
		if (this.seriesPresent != null){
			GeneralXMLTools.writeXMLable(writer, this.seriesPresent, "SeriesPresent");
		}
		writer.end();
	}
	
	/**
	 * Only a child node named "Top" is handled; other tags are ignored. Missing attributes fall
	 * back to the same defaults the fields start with. Presents that are absent from the element
	 * are not reset, so they keep any value this object already had.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if (tagName.equals("Top")){
				this.topCate = reader.getAttrAsInt("topCate", -1);
				this.topSeries = reader.getAttrAsInt("topValue", -1);
				this.isDiscardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate", false);
				this.isDiscardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries", false);
				this.isDiscardNullCate = reader.getAttrAsBoolean("isDiscardNullCate", false);
				this.isDiscardNullSeries = reader.getAttrAsBoolean("isDiscardNullSeries", false);
				// The nested reader visits the children of "Top" and restores each Present through
				// its setter.
				reader.readXMLObject(new XMLReadable(){

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()){
							String tagName = reader.getTagName();
							if (tagName.equals("CategoryPresent")){
								setCategoryPresent((Present)GeneralXMLTools.readXMLable(reader));
								
							}else if (tagName.equals("SeriesPresent")){
								setSeriesPresent((Present)GeneralXMLTools.readXMLable(reader));
							}
						}
					}
					
				});
			}
		}
	}
	
	/**
	 * An instance of any TopDefinition subclass with the same eight settings is equal, whatever
	 * other state the subclass holds.
	 */
	public boolean equals(Object object){
		return (object instanceof TopDefinition)
			   && ComparatorUtils.equals(((TopDefinition)object).getSeriesPresent(),
					   					 this.getSeriesPresent())
			   && ComparatorUtils.equals(((TopDefinition)object).getCategoryPresent(),
						   				 this.getCategoryPresent())
			   && ((TopDefinition)object).topCate == this.topCate
			   && ((TopDefinition)object).topSeries == this.topSeries
			   && ((TopDefinition)object).isDiscardOtherCate == this.isDiscardOtherCate
			   && ((TopDefinition)object).isDiscardOtherSeries == this.isDiscardOtherSeries
			   && ((TopDefinition)object).isDiscardNullCate == this.isDiscardNullCate
			   && ((TopDefinition)object).isDiscardNullSeries == this.isDiscardNullSeries;
	}
	
	/**
	 * super.clone copies the ints and booleans. The Present references are then replaced with the
	 * results of their own clone(), so the copy does not hold the original's Present objects.
	 */
	public Object clone() throws CloneNotSupportedException{
		TopDefinition topDefinition = (TopDefinition)super.clone();
		if (this.getCategoryPresent() != null){
			topDefinition.setCategoryPresent((Present)this.categoryPresent.clone());
		}
		if (this.getSeriesPresent() != null){
			topDefinition.setSeriesPresent((Present)this.seriesPresent.clone());
		}
		return topDefinition;
	}
}
