/*
 * Abstract base for table-based chart definitions that derive category labels from one category
 * column plus up to two extra category columns. initAllCateLabels reads the distinct values of
 * each level from a DataModel and fills the transient column indices and label arrays.
 * getCategoryIndex relies on those fields to map a table row to a slot in the flattened category
 * list, so it must run after initAllCateLabels on the same model. The category name and the extra
 * category list are stored in XML and take part in equals and clone.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过表和列定义显示数据 Normal形指正常的单类别轴图形
 */
public abstract class NormalTableDataDefinition extends TableDataDefinition {
	
	private static final long serialVersionUID = -1211079023903447407L;
	/**
	 * Set by initAllCateLabels for each model; being transient, these are not kept across
	 * serialization.
	 */
	protected transient int firstLabelCol; // 分类字段中，一类的列号
	protected transient int secondCol; // 分类中，二类的列号
	protected transient int thirdCol; // 分类中，三类的列号
	protected transient Object[] categoryLabels; // 一类分类标签
	protected transient Object[] secondLabels; // 二类分类标签
	protected transient Object[] thirdLabels; // 三类分类标签
	protected Object NULL = new Object();
	
	private String categoryName ;
	// 分类扩充
	private ArrayList moreCateLabels;
	
	public  NormalTableDataDefinition(){
		moreCateLabels = new ArrayList();
	}
	
	/**
	 * 将column中的名为columnName的列的非重复值加入到arrayList中
	 * @param model 表的model
	 * @param arrayList 是分类列表的List
	 * @param columnName 需添加的列
	 * @return 列号
	 * @throws TableDataException
	 */
	protected int add2ColumnListWithName(DataModel model, List arrayList, String columnName) throws TableDataException {
    	// -1 means the name matched no column, and the name itself is then added as the only
    	// label.
    	int returnValue =DataUtils.getColumnIndexByName(model, columnName);
    	if (returnValue != -1) {
    		// Distinct values of the column, appended in the order getDistinctValues returns them.
    		Object[] obs = BaseUtils.getDistinctValues(model,returnValue);
    		arrayList.addAll(Arrays.asList(obs));
    	} else {
    		arrayList.add(columnName);
    	}
    	
    	return returnValue;
    }
	/**
	 * 初始化所有分类
	 * @param model  数据model
	 * 过程： 1、 生成各层的所有可能值数组
	 * 		 2、生成总的所有分类数组，按乘积计算
	 */
	protected void initAllCateLabels(DataModel model) throws TableDataException {
		ArrayList arrayForCategory = new ArrayList();
		
		// 一类分类
		firstLabelCol = add2ColumnListWithName(model, arrayForCategory, getCategoryName());
		Object[] objectsForFirst = arrayForCategory.toArray();
		
		// 2类分类
		ArrayList arrayForSecond = new ArrayList();
		// A second or third level is read only when the extra category list has an entry at index
		// 0 or 1.
		if(getMoreCateWithIndex(0) != null) {
			secondCol = add2ColumnListWithName(model, arrayForSecond, Utils.objectToString(getMoreCateWithIndex(0)));
		}
		secondLabels = arrayForSecond.toArray(new Object[arrayForSecond.size()]);
		
		// 3类分类
		ArrayList arrayForThird = new ArrayList();
		if(getMoreCateWithIndex(1) != null) {
			thirdCol = add2ColumnListWithName(model, arrayForThird, Utils.objectToString(getMoreCateWithIndex(1)));
		}
		thirdLabels = arrayForThird.toArray(new Object[arrayForThird.size()]);
		
		
		int newLength = objectsForFirst.length;
		// An empty level counts as one. For example, 3 first-level values, 2 second-level values
		// and no third level give 3 * 2 * 1 = 6 labels.
		newLength *= (secondLabels != null ? secondLabels.length : 1) > 0 ? (secondLabels != null ? secondLabels.length : 1) : 1;
		newLength *= (thirdLabels != null ? thirdLabels.length : 1) > 0 ? (thirdLabels != null ? thirdLabels.length : 1) : 1;

		categoryLabels = new Object[newLength];
		for(int i = 0; i < newLength; i++){
			// First-level values repeat cyclically: with A, B, C and 6 slots the array is A, B, C,
			// A, B, C.
			categoryLabels[i] = objectsForFirst[i % objectsForFirst.length];
		}
	}
	
	
	/**
	 * 根据每行的各层值来计算每个原始分类在总分类中的索引值   
	 * @param model 数据model
	 * @param i 行号
	 * @return 在总分类中的索引值
	 */
	protected int getCategoryIndex(DataModel model, int i) throws TableDataException{
		// A value not found in its label array maps to index 0.
		int i1 = check4IndexInObjects(model.getValueAt(i, firstLabelCol), categoryLabels);
		int i2 = check4IndexInObjects(model.getValueAt(i, secondCol), secondLabels);
		int i3 = check4IndexInObjects(model.getValueAt(i, thirdCol), thirdLabels);
		
		int countForFirst = categoryLabels == null ? 1 : categoryLabels.length;
		int countForSecond = secondLabels == null ? 1 : secondLabels.length;
		int countForThird = thirdLabels == null ? 1 : thirdLabels.length;
		
		// A third level of length 0 takes the second branch. With 3 first values, 2 second values
		// and no third, countForFirst is 6. A row with B and the second second-level value then
		// gives 1 + 1 * (6 / 2) = 4, and categoryLabels[4] is B.
		if(countForThird > 0){
			return i1 + (i3) * countForFirst / countForThird  + i2 * (countForFirst / countForThird / countForSecond);
		} else {
			return i1 + (countForSecond > 0 ? i2 * (countForFirst / countForSecond) : 0);
		}
		
	}
	
	/**
	 * Linear search using ComparatorUtils.equals that returns the first match; no match, or an
	 * empty array, gives 0.
	 */
	private int check4IndexInObjects (Object d, Object[] objects){
		for(int i = 0; i < objects.length; i++){
			if(ComparatorUtils.equals(d, objects[i])){
				return i;
			}
		}
		
		return 0;
	}
	
	protected Object[] getMoreLabelWithIndex(DataModel model, int i) throws TableDataException{
		int moreCateSize = getMoreCateSize();
		// Builds the label list of every level up to i and returns only the one for level i. An i
		// at or past the extra category count gives an empty array.
		for(int j = 0; j < moreCateSize; j++) {
			ArrayList arrayForCategory = new ArrayList();
			add2ColumnListWithName(model, arrayForCategory, Utils.objectToString(getMoreCateWithIndex(j)));
			if(j == i){
				return arrayForCategory.toArray(new Object[arrayForCategory.size()]);
			}
		}
		
		return new Object[0];
	}

	/**
	 * 设置分类字段
	 * 
	 */
	public void setCategoryName(String newvalue) {
		categoryName = newvalue;
	}

	/**
	 * @return 返回分类字段
	 */
	public String getCategoryName() {
		return categoryName;
	}


    /**
     *添加多分类信息名称.
     *
     */
	public void addMoreCate(String newValue){
		moreCateLabels.add(newValue);
	}
	
	/**
	 *返回moreCate的大小
	 * 
	 */
	public int getMoreCateSize(){
		return moreCateLabels.size();
	}
	
    /**
     * 根据移动索引名称.
     * @param  i 给定的索引名称值.
     *
     * @return 某一moreCate的列名
     */
	public Object getMoreCateWithIndex(int i){
		// An index at or past the end gives null.
		return i < moreCateLabels.size() ? moreCateLabels.get(i) : null;
	}
    
    /**
     *清除多分类名信息内容.
     */
	public void clearMoreCate(){
		moreCateLabels.clear();
	}
	
	
		
	public void writeXML(XMLPrintWriter w){
		super.writeXML(w);
		// A null category name writes no CategoryName element.
		if(this.getCategoryName() != null){
			w.startTAG("CategoryName").attr("value", getCategoryName()).end();
		}	
		
		if (!moreCateLabels.isEmpty()) {
			w.startTAG("TableMoreCate");
			for(int i=0, len=this.moreCateLabels.size(); i<len; ++i){
				w.startTAG("oneMoreCate");
				// Each entry is written as its string form, so non-string entries come back as
				// strings after reading.
				w.attr("cateName", Utils.objectToString(moreCateLabels.get(i)));
				w.end();
			}
			w.end();
		}
	}

	/**
	 * 读取xml
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(ComparatorUtils.equals("CategoryName", tagName)) {
				String categoryAttr;
				if( (categoryAttr = reader.getAttrAsString("value", null)) != null) {
					this.setCategoryName (categoryAttr);
				}
			} else if (ComparatorUtils.equals("TableMoreCate", tagName)) {
				// Clearing first keeps repeated reads of this tag from appending to earlier
				// entries.
				clearMoreCate();
				reader.readXMLObject( new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// Child tags other than oneMoreCate are ignored; a missing cateName
						// attribute still adds an entry, holding the given default.
						if ( ComparatorUtils.equals("oneMoreCate", reader.getTagName()) ) {
							String attr = reader.getAttrAsString("cateName", "");
							addMoreCate(attr);
						}
					}
				});
			}
		}
	}
	
	public boolean equals(Object obj){
		return obj instanceof NormalTableDataDefinition
				&& ComparatorUtils.equals(((NormalTableDataDefinition)obj).categoryName,this.categoryName) 
				&& ComparatorUtils.equals(((NormalTableDataDefinition)obj).moreCateLabels,this.moreCateLabels) // 分类扩充
				&& super.equals(obj);
	}

	public Object clone() throws CloneNotSupportedException{
		NormalTableDataDefinition ndd = (NormalTableDataDefinition)super.clone();
		// 分类扩充
		ndd.moreCateLabels = (ArrayList)moreCateLabels.clone();
		return ndd;
	}
}
