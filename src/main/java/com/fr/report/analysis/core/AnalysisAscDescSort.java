/*
 * Sorts a list of AnalyCellInfo by cell value, ascending or descending. The direction is kept in
 * sortType, which is written to and read from JSON alongside the base fields, with type code 0.
 * sort builds a fresh comparator from sortType on each call and hands it to Collections.sort.
 */
package com.fr.report.analysis.core;

import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.core.action.AnalyCellInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 升序、降序排序
 * 
 * 使用CellAndIndexASComparator来进行比较
 */
public class AnalysisAscDescSort extends AnalysisSort {
	/**
	 * 使用CellAndIndexASComparator时，这个字段决定升序，还是降序
	 */
	private int sortType;

	/**
	 * 构造函数，供json调用
	 * 
	 * @param jo
	 *            JSONObject 保存字段的json
	 * @throws Exception
	 *             忽略
	 */
	protected AnalysisAscDescSort(JSONObject jo) throws Exception {
		parseJSON(jo);
	}
	
    /**
     * 创建成JSON, 持久化
     * 
     * @return 创建的json对象
     * @throws JSONException
     *             忽略
     */
	@Override
	public JSONObject createJSON() throws JSONException {
		JSONObject jo = super.createJSON();
		jo.put("sortType", sortType);
		return jo;
	}

    /**
     * 解析JSON
     * 
     * @param jo
     *            待解析的JSON
     * @throws JSONException
     *             忽略
     */
	@Override
	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// org.json's getInt throws when "sortType" is absent, so unlike reportIndex this key is
		// required.
		sortType = jo.getInt("sortType");
	}
	
    /**
     * 对列表li排序
     * 
     * @param li
     */
	@Override
	public void sort(List li) {
		// sortType 0 means ascending; any other value, for example 1, sorts descending.
		Collections.sort(li, new CellAndIndexASComparator(sortType==0));
	}

	@Override
	protected int getType() {
		return 0;

	}

	/**
	 * 升序降序比较器
	 */
	private class CellAndIndexASComparator implements Comparator {
		
		//升序，还是降序
		private boolean asc;

		/**
		 * 构造函数
		 * @param asc boolean 升序，还是降序
		 */
		public CellAndIndexASComparator(boolean asc) {
			this.asc = asc;
		}

		/**
		 * 比较函数，d1中保存的是AnalyCellInfo，d2中也是
		 */
		public int compare(Object d1, Object d2) {
			// If either side is not an AnalyCellInfo the pair compares equal, and the stable
			// Collections.sort leaves those entries in their original relative order.
			if (d1 instanceof AnalyCellInfo && d2 instanceof AnalyCellInfo) {
				Object a = getCellValue(d1);
				Object b = getCellValue(d2);
				int result = ComparatorUtils.compare(a, b);
				if (asc) {
					return result;
				} else {
					// Negation flips the order: if comparing values 3 and 5 gives a negative
					// number, it becomes positive, so 5 sorts before 3.
					return 0 - result;
				}
			}
			return 0;
		}
	}
}
