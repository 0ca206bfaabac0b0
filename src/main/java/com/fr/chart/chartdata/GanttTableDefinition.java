/*
 * Turns a table data model into Gantt chart data using seven configured column names.
 * createChartData takes the distinct values of the step and item columns as the axes. For each of
 * the five time and progress columns, addValueInColunmWithName then gathers the matching cells per
 * item and step. The names are saved as attributes of one "GanttTable201109" tag and take part in
 * equals. A TableDataException yields a placeholder BubbleChartData filled with empty strings.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;

public class GanttTableDefinition extends TableDataDefinition {
	
	private static final long serialVersionUID = 155109949321147813L;	
	public final static String XML_TAG = "GanttTableDefinition";
	private String stepString;//分步值列名
	private String planStart;//计划开始列名
	private String planEnd;//计划结束列名
	private String realStart;//实际开始列名
	private String realEnd;//实际结束列名
	private String progress;//进度列名
	private String item;//计划项列名
	
	public ChartData createChartData(DataModel data) {
		ArrayList stepArray = new ArrayList();
		ArrayList itemArray = new ArrayList();
		ArrayList planStartArray = new ArrayList();
		ArrayList planEndArray = new ArrayList();
		ArrayList realStartArray = new ArrayList();
		ArrayList realEndArray = new ArrayList();
		ArrayList progressArray = new ArrayList();
		//活动依次执行的值
		try {
			// A result of -1 is treated as no such column. In that case the configured step string
			// itself becomes the single step value.
			int step = DataUtils.getColumnIndexByName(data, stepString);
			// 分步值对应的列
			if (step != -1) {
				stepArray.addAll(Arrays.asList(BaseUtils.getDistinctValues(data,
						step)));
			} else {
				stepArray.add(stepString);
			}
			// Without an item column, itemArray stays empty. addValueInColunmWithName then builds
			// one list across all steps instead of one list per item.
			int item = DataUtils.getColumnIndexByName(data, this.item);
			// 相同活动包含几个进行中的任务
			if (item != -1) {
				itemArray.addAll(Arrays.asList(BaseUtils.getDistinctValues(data,
						item)));
			}
			// Each call appends to its result array one list per item, or one list when there are
			// no items. Since every call uses the same items, the five arrays always come out the
			// same length.
			addValueInColunmWithName(stepArray, itemArray,
					data, planStartArray, step, item, DataUtils
							.getColumnIndexByName(data, this.planStart));

			addValueInColunmWithName(stepArray, itemArray,
					data, planEndArray, step, item, DataUtils
							.getColumnIndexByName(data, this.planEnd));
			
			addValueInColunmWithName(stepArray, itemArray,
					data, realStartArray, step, item, DataUtils
							.getColumnIndexByName(data, this.realStart));
			
			addValueInColunmWithName(stepArray, itemArray,
					data, realEndArray, step, item, DataUtils
							.getColumnIndexByName(data, this.realEnd));
			
			addValueInColunmWithName(stepArray, itemArray,
					data, progressArray, step, item, DataUtils
							.getColumnIndexByName(data, this.progress));
			//返回结果
			return new GanttChartData(stepArray.toArray(),BaseUtils.list2Array2D(planStartArray), 
					BaseUtils.list2Array2D(planEndArray),BaseUtils.list2Array2D(realStartArray),
					BaseUtils.list2Array2D(realEndArray), BaseUtils.list2Array2D(progressArray), 
					itemArray.toArray());
		} catch (TableDataException exp) {
			// Any table read failure returns a BubbleChartData of empty strings instead of Gantt
			// data.
			return new BubbleChartData(new String[] { "" },new String[][] { { "" } }, 
					new String[][] { { "" } },new String[][] { { "" } });
		}
	}

	/**
	 * For each item, walks the steps in order and, for each step, scans every row. It keeps the
	 * value at colunmIndex from rows whose step and item cells both match. Example: items [A,B],
	 * steps [s1,s2], rows (s2,A,x),(s1,A,y),(s1,B,z) give [[y,x],[z]]. Cost grows as items × steps
	 * × rows.
	 */
	private void addValueInColunmWithName(ArrayList stepArray,
			ArrayList itemArray,
			DataModel data, ArrayList resultArray, int step, int item,
			int colunmIndex) throws TableDataException {
		if (!itemArray.isEmpty()) {
			for (int j = 0; j < itemArray.size(); j++) {
				ArrayList valueArray = new ArrayList();
				Object itemValue = itemArray.get(j);
				for (int i = 0; i < stepArray.size(); i++) {
					Object stepValue = stepArray.get(i);
					for (int k = 0; k < data.getRowCount(); k++) {
						if (ComparatorUtils.equals(stepValue, data.getValueAt(
								k, step))
								&& ComparatorUtils.equals(itemValue, data
										.getValueAt(k, item))) {
							valueArray.add(data.getValueAt(k, colunmIndex));
						}
					}
				}
				resultArray.add(valueArray);
			}
		} else {
			// With no items, one list gathers matching values over all steps and the item column
			// is not checked.
			ArrayList valueArray = new ArrayList();
			for (int i = 0; i < stepArray.size(); i++) {
				Object stepValue = stepArray.get(i);
				for (int k = 0; k < data.getRowCount(); k++) {
					if (ComparatorUtils.equals(stepValue, data.getValueAt(
							k, step))) {
						valueArray.add(data.getValueAt(k, colunmIndex));
					}
				}
			}
			resultArray.add(valueArray);
		}
	}
	
	public void setStepString(String stepString) {
		this.stepString = stepString;
	}	

	public String getStepString() {
		return stepString;
	}
	
	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}
	
	public String getPlanStart() {
		return planStart;
	}
	
	public void setPlanEnd(String planEnd) {
		this.planEnd = planEnd;
	}
	
	public String getPlanEnd() {
		return planEnd;
	}

	public void setRealStart(String realStart) {
		this.realStart = realStart;
	}
	
	public String getRealStart() {
		return realStart;
	}
	
	public void setRealEnd(String realEnd) {
		this.realEnd = realEnd;
	}

	public String getRealEnd() {
		return realEnd;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getProgress() {
		return progress;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItem() {
		return item;
	}

	/**
	 * Column names come only from the "GanttTable201109" child. Any attribute missing there
	 * becomes null through the default passed to getAttrAsString.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();

			if ("GanttTable201109".equals(name)) {
				this.setStepString(reader.getAttrAsString("stepString", null));
				this.setPlanStart(reader.getAttrAsString("planStart", null));
				this.setPlanEnd(reader.getAttrAsString("planEnd", null));
				this.setRealStart(reader.getAttrAsString("realStart", null));
				this.setRealEnd(reader.getAttrAsString("realEnd", null));
				this.setProgress(reader.getAttrAsString("progress", null));
				this.setItem(reader.getAttrAsString("item", null));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Base content is written inside XML_TAG before the Gantt child tag, which holds all seven
		// column names as attributes.
		super.writeXML(writer);
		writer.startTAG("GanttTable201109").attr("stepString", this.stepString)
				.attr("planStart", this.planStart).attr("planEnd", this.planEnd)
				.attr("realStart", this.realStart).attr("realEnd", this.realEnd)
				.attr("progress", this.progress).attr("item", this.item)
				.end();
		writer.end();
	}

	/**
	 * Two definitions are equal only when all seven column names match and the base equals agrees
	 * too.
	 */
	public boolean equals(Object obj) {
		return obj instanceof GanttTableDefinition
				&& ComparatorUtils.equals(stepString,
						((GanttTableDefinition) obj).stepString)
				&& ComparatorUtils.equals(planStart,
						((GanttTableDefinition) obj).planStart)
				&& ComparatorUtils.equals(planEnd,
						((GanttTableDefinition) obj).planEnd)
				&& ComparatorUtils.equals(realStart,
						((GanttTableDefinition) obj).realStart)
				&& ComparatorUtils.equals(realEnd,
						((GanttTableDefinition) obj).realEnd)
				&& ComparatorUtils.equals(progress,
						((GanttTableDefinition) obj).progress)
				&& ComparatorUtils.equals(item,
						((GanttTableDefinition) obj).item)
				&& super.equals(obj);
	}

	/**
	 * Nothing is copied beyond what super.clone does. The seven fields are immutable Strings, so
	 * sharing them does not link the copies.
	 */
	public Object clone() throws CloneNotSupportedException {
		return (GanttTableDefinition) super.clone();
	}
	
	

}
