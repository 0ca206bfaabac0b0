/*
 * Stores the series list and the extra category labels of a report-based chart data definition,
 * and moves them to and from XML. readXML handles one child node per call: Series and
 * ReportMoreCate children are read directly, and any other tag goes to comVersion652 for the older
 * layouts. writeXML wraps both lists and the inherited content in one NormalReportDataDefinition
 * element. modDefinitionFormulaString, equals and clone each cover both lists along with the
 * inherited state.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.chartdata.BaseNormalReportDefinition;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;

/**
 * series中的ReportDataDefinition
 */
public class NormalReportDataDefinition extends ReportDataDefinition implements BaseNormalReportDefinition {

	private static final long serialVersionUID = 3751980558296506586L;
	public static final String XML_TAG = "NormalReportDataDefinition";
	
	/**
	 * Series definitions in insertion order; the legacy SeriesList layout adds SeriesEntry objects
	 * here too.
	 */
	private ArrayList seriesList;
	/**
	 * Extra category labels, read and written as generic objects.
	 */
	private ArrayList moreCateLabels;

	public NormalReportDataDefinition(){
		seriesList = new ArrayList();
		moreCateLabels = new ArrayList();
	}
	
	/**
	 * 添加系列定义.
	 * @param obj 系列定义
	 */
	public void add(Object obj) {
		seriesList.add(obj);
	}
	public Object get(int idx){
		return seriesList.get(idx);
	}
	public int size(){
		return seriesList.size();
	}
	
	public void addAll(Collection collection) {
		seriesList.addAll( collection );
	}
	
	/**
	 *返回moreCate的大小
	 * 
	 */
	public int getMoreCateSize(){
		return moreCateLabels.size();
	}
	
    /**
     *添加多分类信息名称.
     *
     */
	public void addMoreCate(Object obj){
		moreCateLabels.add(obj);
	}
	
    /**
     * 根据移动索引名称.
     * @param  i 给定的索引名称值.
     *
     * @return 某一moreCate的列名
     */
    public Object getMoreCateWithIndex(int i){
    	// An index at or past the end gives null rather than throwing.
    	return i < moreCateLabels.size() ? moreCateLabels.get(i) : null;
    }
    
    /**
     *清除多分类名信息内容.
     */
    public void clearMoreCate(){
    	moreCateLabels.clear();
    }
	
	
	/**
	 * 读取xml
	 * @param reader xml reader
	 */
	public void readXML(XMLableReader reader) {
		// The inherited fields are read first. The branches below only append, so reading the same
		// content twice adds duplicates.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if (tagName.equals("Series")) {
				reader.readXMLObject( new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "SeriesDefinition".equals(reader.getTagName())) {
							NormalReportDataDefinition.this.add(reader.readXMLObject(new SeriesDefinition()));
						}
					}
				});
				
			} else if (ComparatorUtils.equals("ReportMoreCate", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					
					@Override
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
							// Each O child becomes one extra category entry, in document order.
							addMoreCate(BaseXMLUtils.readObject(reader));
						}
					}
				});
			} else {
				comVersion652(reader, tagName);
			}
		}
	}
	
	/**
	 * 兼容性652以前的代码
	 * @param reader reader
	 * @param tagName 节点名
	 */
	private void comVersion652(XMLableReader reader, String tagName) {
		if (ComparatorUtils.equals(tagName, "SeriesDefinition")) {
			SeriesDefinition seriesDefinition = new SeriesDefinition();
			String seName;
			// The name and value attributes are optional. An absent one leaves the
			// SeriesDefinition default; a present one is converted by string2FormulaStr before it
			// is stored.
			if ( (seName = reader.getAttrAsString("name", null)) != null) {
				seriesDefinition.setSeriesName(ChartUtils.string2FormulaStr(seName));
			}
			String seValue;
			if ( (seValue = reader.getAttrAsString("value", null)) != null) {
				seriesDefinition.setValue(ChartUtils.string2FormulaStr(seValue));
			}
			
			this.seriesList.add(seriesDefinition);
			
		} else if(ComparatorUtils.equals(tagName, "SeriesList")) {
			reader.readXMLObject(new XMLReadable() {
				
				@Override
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "SeriesEntry".equals(reader.getTagName())) {
						NormalReportDataDefinition.this.add(reader.readXMLObject(new SeriesEntry()));
					}
				}
			});
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// An empty list produces no Series or ReportMoreCate element at all.
		if (!seriesList.isEmpty()) {
			writer.startTAG("Series");
			// Each element is cast to SeriesDefinition for writing.
			for(int i=0; i<this.size(); i++){
				((SeriesDefinition)this.get(i)).writeXML(writer);
			}
			writer.end(); 
		}
		// 分类扩充
		if (!moreCateLabels.isEmpty()) {
			writer.startTAG("ReportMoreCate");
			for (int i = 0, len = moreCateLabels.size(); i < len; i++) {
				BaseXMLUtils.writeObject(writer, moreCateLabels.get(i));
			}
			writer.end();
		}
		
		// The inherited content is nested inside this element, after the two lists.
		super.writeXML(writer); 
		
		writer.end(); 
	}

	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod_colum_row) {
		super.modDefinitionFormulaString(mod_colum_row); 
		if(!seriesList.isEmpty()){
			int size = seriesList.size();
			for(int i=0;i<size;i++){
				SeriesDefinition seriesDef = (SeriesDefinition)seriesList.get(i);
				// Each series name and value, and below each extra category label, is passed to
				// mod_object so the inherited adjustment covers them too.
				mod_colum_row.mod_object(seriesDef.getSeriesName());
				mod_colum_row.mod_object(seriesDef.getValue());
			}
		}
		// 分类扩充
		if (!moreCateLabels.isEmpty()) {
			int len = moreCateLabels.size();
			for (int i = 0; i < len; i ++) {
				mod_colum_row.mod_object(moreCateLabels.get(i));
			}
		}
	}
	
	public boolean equals(Object obj){
		return obj instanceof NormalReportDataDefinition
				&& ComparatorUtils.equals(((NormalReportDataDefinition)obj).seriesList,this.seriesList) 
				&& ComparatorUtils.equals(((NormalReportDataDefinition)obj).moreCateLabels,this.moreCateLabels) // 分类扩充
				&& super.equals(obj);
	}
	
	public Object clone() throws CloneNotSupportedException{
		NormalReportDataDefinition ndd = (NormalReportDataDefinition)super.clone();
		// ArrayList.clone is shallow: the copy gets its own lists, but the series and label
		// objects stay shared with the original.
		ndd.seriesList = (ArrayList)seriesList.clone();
		// 分类扩充
		ndd.moreCateLabels = (ArrayList)moreCateLabels.clone();
		
		return ndd;
	}
}
