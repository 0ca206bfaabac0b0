/*
 * Base of the report analysis algorithms, persisted through JSON. createJSON writes reportIndex
 * plus the subclass's getType code, and parseJSON reads reportIndex back. getCellValue extracts
 * comparable values for subclasses.
 */
package com.fr.report.analysis.core;

import com.fr.base.Formula;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.json.TransJSON;
import com.fr.web.core.action.AnalyCellInfo;

/**
 * 
 * 所有分析算法的基类，用来对分析过的报表决定一种分析方式
 * 
 * Analysis 通过createJSON和parseJSON进行持久化
 * 
 */
public abstract class Analysis implements TransJSON{

	private int reportIndex;
	
	//创建成JSON, 持久化
	@Override
	public JSONObject createJSON() throws JSONException {
		return new JSONObject().put("reportIndex", reportIndex).put("type", getType());
	}
	
	//解析JSON
	@Override
	public void parseJSON(JSONObject jo) throws JSONException {
		// A missing key leaves reportIndex unchanged, which is 0 on a freshly built instance.
		if (jo.has("reportIndex")) {
			reportIndex = jo.getInt("reportIndex");
		}
	}	
	
	//取出d中的数值（这里需要特殊处理公式的情况
	protected Object getCellValue(Object d){
		// d must be an AnalyCellInfo; a Formula value is replaced by its computed result so
		// sorting compares results, not formula objects.
		AnalyCellInfo cdi = (AnalyCellInfo)d;
		Object v = cdi.getCellElement().getValue();
		if (v instanceof Formula){
			v = ((Formula)v).getResult();
		}
		return v;
	}
	
	protected abstract int getType();

}
