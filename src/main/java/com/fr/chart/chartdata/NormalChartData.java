/*
 * Holds a chart's bound data as three parallel structures: category labels, series labels, and a
 * value grid indexed [series][category]. The label getters and getDataValue return an empty string
 * or null for most out-of-range indices instead of throwing. dealDiscard, dealPresent and
 * dealHugeData rewrite the stored state in place. dealDiscard and dealHugeData rebuild the
 * affected arrays from working lists and assign them at the end. The display lists read by
 * getSeriesPresentLabel and refilled by dealPresent come from the inherited TopChartData state.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.NormalData;
import com.fr.base.present.Present;
import com.fr.data.util.function.AverageFunction;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通常情况下图表的绑定数据.
 */
public class NormalChartData extends TopChartData implements NormalData {
	public static final String XML_TAG = "ReportChartData";

	private Object[] category_array = null;
	private Object[] series_array = null;
	/**
	 * Raw values with the outer index as series and the inner index as category. Rows need not
	 * have equal lengths, because getDataObject checks each row's own length.
	 */
	private Object[][] series_value_2D = null;

	private Object[] secondCates; // 第二个分类字段
	private Object[] thirdCates; // 第三个分类字段

	/**
	 * 构造函数
	 */
	public NormalChartData() {

	}
	
	/**
	 * Same as the no-argument constructor followed by initsData. The setters store the given
	 * arrays by reference.
	 */
	public NormalChartData(Object[] categorys, Object[] series, Object[][] seriesValues){
		initsData(categorys, series, seriesValues);
	}
	
	/**
	 * 设置内部数据.
	 *
	 * @param categorys     分类
	 * @param series        图例
	 * @param seriesValues  表格内
	 */
	public void initsData(Object[] categorys, Object[] series, Object[][] seriesValues){
		this.setCategory_array(categorys);
		this.setSeries_array(series);
		this.setSeries_value_2D(seriesValues);
	}

	/**
	 * Returns 分类名称标签的原始值的值.(如果有过滤,则过滤之后的.).
	 *
	 * @param i 分类名称标签索引.
	 *
	 * @return 分类名称标签的原始值的值.
	 */
	public Object getCategoryOriginalLabel(int i) {
		// Only the upper bound is checked here, whereas getSeriesOriginalLabel also checks for a
		// negative index. A missing array or a too-large index yields the empty string.
		if (getCategory_array() != null && getCategory_array().length > i) {
			return getCategory_array()[i];
		}
		
		return "";
	}
	
	
	/**
	 * Returns 分类名称标签个数.
	 *
	 * @return 分类名称标签个数.
	 */
	public int getCategoryLabelCount() {
		return getCategory_array() == null ? 0 : getCategory_array().length;
	}

	/**
	 * Returns 图例个数.
	 *
	 * @return 图例个数.
	 */
	public int getSeriesCount() {
		return getSeries_array() == null ? 0 : getSeries_array().length;
	}

	/**
	 * Returns 图例名称标签的展示值.
	 *
	 * @param i 图例名称索引.
	 *
	 * @return 图例的展示值.
	 */
	public Object getSeriesPresentLabel(int i) {
	    // A display label wins when dealPresent has filled the inherited list at this index;
	    // otherwise the raw series value is returned.
	    if(seriesPresentList!=null  && i<seriesPresentList.size() && i>=0){
	        return seriesPresentList.get(i);
	    }

		return getSeriesOriginalLabel(i);
	}
	
	/**
	 * Returns 图例名称标签的原始值.(如果有过滤,则过滤之后的.)
	 *
	 * @param i 图例名称索引.
	 *
	 * @return 图例名称标签的原始值.
	 */
	public Object getSeriesOriginalLabel(int i) {
		if (getSeries_array() != null && getSeries_array().length > i && i >= 0) {
			return getSeries_array()[i];
		}
		
		return "";
	}
	

	/**
	 * 指定位置的值.
	 *
	 * @param row 行.
	 * @param col 列.
	 *
	 * @return 指定单元格中的数据对象
	 */
	public Number getValueAt(int row, int col) {
		// The arguments are passed in (series, category) order: row picks a series and col picks a
		// category.
		return getDataValue(row, col);
	}
	
	public void setCategory_array(Object[] category_array){
		this.category_array = category_array;
	}
	
	public Object[] getCategory_array(){
		return this.category_array;
	}

	/**
	 * 设置分类
	 * 
	 * @param secondCates
	 *            分类
	 */
	public void setSecondCates(Object[] secondCates) {
		this.secondCates = secondCates;
	}
	
	/**
	 * 取得分类标签
	 * 
	 * @return 分类
	 */
	public Object[] getSecondCates() {
		return this.secondCates;
	}
	
	/**
	 * 设置分类
	 * 
	 * @param thirdCates 分类
	 */
	public void setThirdCates(Object[] thirdCates) {
		this.thirdCates = thirdCates;
	}

	/**
	 * 取得分类标签
	 * 
	 * @return 分类
	 */
	public Object[] getThirdCates() {
		return this.thirdCates;
	}
	
	public void setSeries_array(Object[] series_array){
		this.series_array = series_array;
	}
	
	public Object[] getSeries_array(){
		return this.series_array;
	}
	
	public void setSeries_value_2D(Object[][] series_value_2D){
		this.series_value_2D = series_value_2D;
	}
	
	/**
	 * 返回数据.
	 *
	 * @return 二维数据
	 */
	public Object[][] getSeries_value_2D() {
		return this.series_value_2D;
	}
	
	/**
	 * 取得内置数据的第sIndex,coIndex位置的数据 
	 * 有可能是null
	 * @param seriesIndex  图例
	 * @param categorysIndex  分类
	 * @return  数据也可以为null
	 */
    public Number getDataValue(int seriesIndex, int categorysIndex){
    	// Gives null for an out-of-range cell, a null cell, an infinite number, or a value that
    	// cannot be read as a number.
    	return dealDataObject2Number(getDataObject(seriesIndex, categorysIndex));
	}
    
    
    private Object getDataObject(int seriesIndex, int categorysIndex){
    	Object value = null;
    	
    	// With no grid at all the result is null rather than an exception.
    	if(getSeries_value_2D() != null){
		    if (getSeries_value_2D().length <= seriesIndex || seriesIndex < 0){
		        return null;
      		}
		    
		    Object[] series = getSeries_value_2D()[seriesIndex];
		    // Short rows are allowed; a category index past this row's end reads as a missing
		    // value.
		    if(series.length <= categorysIndex){
		    	return null;
		    }
		    
		    value = series[categorysIndex];
    	}
    	
    	return value;
    }
    
    private Number dealDataObject2Number(Object obj){
    	// Only positive and negative infinity are turned into null here; NaN passes through as a
    	// number.
    	if(obj instanceof java.lang.Number){
    		Number number = (Number)obj;
        	if(new Double(number.doubleValue()).isInfinite()) {
        		return null;
        	} else {
        		return number;
        	}
    	} else if(obj == null) {
    		return null;
        } else {
        	// Non-numeric objects get two chances: first the library converter, then
        	// Double.valueOf on their string form. A NumberFormatException from the second falls
        	// through to the final null.
        	Number number = Utils.objectToNumber(obj, true);
        	if(number != null) {
        		return number;
        	}
        	
        	try {
	        	return Double.valueOf(Utils.objectToString(obj));
        	} catch (NumberFormatException ex) {
        		
        	}
        }
        
        return null;
    }
    

	/**
	 * 丢弃.
	 *
	 * @param categoryDiscard         分类分割
	 * @param seriesDiscard           图例分割
	 * @param hasCategoryDiscard      有分类分割
	 * @param hasSeriesDiscard        有图例分割
	 * @param dropEmptyCategory       去除没有数据的分类
	 * @param dropEmptySeries         去除没有数据的系列
	 */
	public void dealDiscard(int categoryDiscard, int seriesDiscard,
			boolean hasCategoryDiscard, boolean hasSeriesDiscard,
			boolean dropEmptyCategory, boolean dropEmptySeries) {
        // With nothing to drop and both discard indices at -1, the arrays are left untouched and
        // all the copying below is skipped.
        if(!dropEmptyCategory && !dropEmptySeries && categoryDiscard==-1 && seriesDiscard==-1){
            return;
        }

		// Working copies as resizable lists; the fields are replaced only at the very end.
		List<Object> category_list = new ArrayList<Object>(Arrays.asList(this.category_array));
		List<Object> series_list = new ArrayList<Object>(Arrays.asList(this.series_array));
		List series_oblist = new ArrayList();

		// Flags start true ("empty") and are cleared by any numeric cell. For example, rows
		// [null,null] and [3,null] leave series 0 empty and series 1 non-empty, category 0
		// non-empty and category 1 empty.
		boolean[] nullCategorys = new boolean[category_list.size()];
		Arrays.fill(nullCategorys, true);
		boolean[] nullSeries = new boolean[series_list.size()];
		Arrays.fill(nullSeries, true);
		
		//对数据进行处理过滤
		for (int i = 0; i < this.series_value_2D.length; i++) {
			series_oblist.add(new ArrayList<Object>());
			
			for (int j = 0; j < this.series_value_2D[i].length; j++) {
				((List) series_oblist.get(i)).add(this.series_value_2D[i][j]);
				
                boolean goOn = Utils.objectToNumber(this.series_value_2D[i][j], true) == null;

					// Value rows beyond the series label count, and columns beyond the category
					// count, are still copied but do not affect the flags.
					if(i < nullSeries.length){
						nullSeries[i] = nullSeries[i] && goOn;
					}
					
					if(j < nullCategorys.length){
						nullCategorys[j] = nullCategorys[j] && goOn;
					}
			}
		}
		
		// Flags refer to the original positions, because they are computed before anything is
		// removed; removal runs back to front so those positions stay valid.
		removeNullCateAndNullSeries(dropEmptyCategory, dropEmptySeries, nullCategorys, nullSeries, series_oblist, series_list, category_list);

		// Discard handling runs after empty removal, so the inherited helpers receive the already
		// shrunken lists.
		dealDiscardOther2DValue(categoryDiscard, seriesDiscard, hasCategoryDiscard, hasSeriesDiscard, series_oblist);

		dealDiscardOtherList(seriesDiscard, hasSeriesDiscard, series_list, true);
		dealDiscardOtherList(categoryDiscard, hasCategoryDiscard, category_list, true);

		// Turns each row list into an array in place; removing and re-adding at the same index
		// keeps the row order.
		for (int i = 0; i < series_oblist.size(); i++) {
			series_oblist.add(i, ((List) series_oblist.remove(i)).toArray());
		}
		
		this.category_array = category_list.toArray();
		this.series_array = series_list.toArray();
		// All three arrays are reassigned together, so labels and grid stay aligned.
		this.series_value_2D = (Object[][]) series_oblist.toArray(new Object[series_oblist.size()][]);
	}

    /**
     * 描述: 对空数据对分类和系列进行处理
     * @param dropEmptyCategory
     * @param dropEmptySeries
     * @param nullCategorys
     * @param nullSeries
     * @param series_oblist
     * @param series_list
     * @param category_list
     * @see com.fr.chart.chartdata.NormalChartData#dealDiscard(int, int, boolean, boolean, boolean, boolean)
     */
    private void removeNullCateAndNullSeries(boolean dropEmptyCategory,boolean dropEmptySeries, boolean[] nullCategorys, boolean[] nullSeries, List<List<Object>> series_oblist, List<Object> series_list, List<Object> category_list) {
        //处理空的系列
        if(dropEmptySeries){
            for(int i = nullSeries.length-1; i >= 0; i--){//由于list会随着删除项自动移动，所以索引从后往前
                if(nullSeries[i]){
                    series_list.remove(i);
                    series_oblist.remove(i);
                }
            }
        }
        //处理空的分类
        if(dropEmptyCategory){
            for(int i = nullCategorys.length-1; i >= 0; i--){
                if(nullCategorys[i]){//由于list会随着删除项自动移动，所以索引从后往前
                    category_list.remove(i);
                    // Series rows were dropped first, so only the remaining rows lose column i;
                    // every row must lose it to keep the grid aligned with category_list.
                    for(int j = 0; j < series_oblist.size(); j++){
                        series_oblist.get(j).remove(i);
                    }
                }
            }
        }
    }

	/**
	 * 展示化
	 *
	 * @param categoryPresent    分类present
	 * @param seriesPresent 系列present
	 * @param calculator  计算器
	 */
	public void dealPresent(Present categoryPresent, Present seriesPresent,
			Calculator calculator) {
		// A null present leaves its display list unchanged. Otherwise the list is cleared and
		// rebuilt with one formatted string per original label, in label order.
		if (categoryPresent != null) {
            clearCate();
			for (int k = 0; k < this.getCategoryLabelCount(); k++) {
				this.addCategoryPresent(Utils.objectToString(categoryPresent.present(getCategoryOriginalLabel(k), calculator)));
			}
		}

		if (seriesPresent != null) {
		    clearSeries();
			for (int k = 0; k < this.getSeriesCount(); k++) {
				this.addSeriesPresent(Utils.objectToString(seriesPresent.present(getSeriesOriginalLabel(k),calculator)));
			}
		}
	}

	/**
	 * 处理大数据的补充方法
	 */
	public void dealHugeData() {
		// Fewer than 1000 categories are left as they are.
		if (category_array.length < 1000) {
			return;
		}
		
		// Bucket size chosen so that at most 1000 points remain. For example, 2500 categories give
		// pointUnit 3: buckets end at indices 2, 5, …, 2498, plus a final one-element bucket at
		// 2499, giving 834 points.
		int pointUnit = (int) Math.ceil(category_array.length/1000.0);//1000作为一个常量
		
		AverageFunction af = new AverageFunction();
		List<Object> category_list = new ArrayList<Object>();
		List series_oblist = new ArrayList();
		for (int i = 0; i < series_array.length; i++) {
			series_oblist.add(new ArrayList<Object>());
			af.reset();
			// A single null or empty-string cell makes the whole bucket's point null instead of
			// the average.
			boolean hasNull = false;
			for (int j = 0; j < category_array.length; j++) {
				af.addData(series_value_2D[i][j]);
				if (Utils.isNull(series_value_2D[i][j]) || StringUtils.isEmpty(Utils.objectToString(series_value_2D[i][j]))) {
					hasNull = true;
				}
				
				// A bucket closes after every pointUnit cells and also at the last category, so a
				// trailing partial bucket is kept.
				if (j == category_array.length - 1 || (j + 1) % pointUnit == 0) {
					if (hasNull) {
						((List) series_oblist.get(i)).add(null);
					} else {
						((List) series_oblist.get(i)).add(af.getResult());
					}
					af.reset();
					hasNull = false;
				}
				
			}
		}
		// Each bucket is labelled by its last category, using the same closing rule as the value
		// loop so labels and points match one to one.
		for (int i = 0; i < category_array.length; i++) {
			if (i == category_array.length - 1 || (i + 1) % pointUnit == 0) {
				category_list.add(category_array[i]);
			}
		}
		
		for (int i = 0; i < series_oblist.size(); i++) {
			series_oblist.add(i, ((List) series_oblist.remove(i)).toArray());
		}
		
		this.category_array = category_list.toArray();
		// series_array is not touched; only the categories and the grid shrink.
		this.series_value_2D = (Object[][]) series_oblist.toArray(new Object[series_oblist.size()][]);
	}

}
