package com.fr.report.analysis.core;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.core.action.AnalyCellInfo;

import java.util.Collections;
import java.util.List;

/**
 * 自定义排序
 * 
 * 使用CellAndIndexCustomComparator 进行比较
 */
public class AnalysisRegSort extends AnalysisSort {
	/**
	 * 使用CellAndIndexCustomComparator时，这个字段做为自定义比较时的条件
	 */
	private String reg;

	/**
	 * 构造函数，供json调用
	 * 
	 * @param jo
	 *            JSONObject 保存字段的json
	 * @throws Exception
	 *             忽略
	 */
	protected AnalysisRegSort(JSONObject jo) throws Exception {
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
		jo.put("reg", getReg());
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
		// reg is read without a has() check, unlike reportIndex.
		setReg(jo.getString("reg"));
	}

	public String getReg() {
		return reg;
	}

	public void setReg(String reg) {
		this.reg = reg;
	}

    /**
     * 对列表li排序
     * 
     * @param li
     *            排序目标
     */
	@Override
	public void sort(List li) {
		// A new comparator is built on each call, so it always uses the current reg.
		Collections.sort(li, new CellAndIndexCustomComparator(reg));
	}
	
	@Override
	protected int getType() {
		// Type code written by createJSON for this sort.
		return  1;
	}
	
	
	/**
	 * 自定义比较器
	 */
	private class CellAndIndexCustomComparator extends CustomRegComparator {
		
		/**
		 * 构造函数
		 * 
		 * @param reg
		 *            String 正则表达式，用来查找d中的目标
		 */
		public CellAndIndexCustomComparator(String reg) {
			super(reg);
		}

		/**
		 * 比较函数，d1中保存的是AnalyCellInfo，d2中也是
		 */
		public int compare(Object d1, Object d2) {
			if (d1 instanceof AnalyCellInfo && d2 instanceof AnalyCellInfo) {
				//取得AnalyCellInfo 里真实的值
				Object a = getCellValue(d1);
				Object b = getCellValue(d2);
				//调用自定义的比较方法来进行比较
				return super.compare(a, b);
			}
			// Pairs that are not both AnalyCellInfo compare as equal and keep their order under
			// the stable sort.
			return 0;
		}
	}
}
