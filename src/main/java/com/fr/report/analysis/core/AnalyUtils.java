/*
 * Renders floating elements as HTML and re-runs the result formulas of report cells.
 * writeFloatElement turns each floating element into an absolutely positioned div, wrapped in a
 * clickable span when it has hyperlinks, and returns the grown extent. recalculate pushes a
 * parameter namespace and a simple-cell namespace onto the calculator and gives it fresh work
 * lists. It then passes each live cell's ResultFormula to the adapter, and finally removes both
 * namespaces and resets the calculator's result-formula state. The two methods share no state.
 */
package com.fr.report.analysis.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.js.NameJavaScriptGroup;
import org.json.JSONException;
import com.fr.report.Report;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.expand.ValueCell;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnalyUtils {

	//把悬浮元素写入sheetDom，返回所占的最大宽度和高度
	public static int[] writeFloatElement(Iterator iel, int maxWidth, int maxHeight,
			Tag sheetDom, int xOffset, int yOffset, Repository rep) {
		// Every element of iel must be a FloatElement. The returned pair is the largest right and
		// bottom extent, which never drops below the maxWidth and maxHeight passed in.
		while (iel.hasNext()) {
			FloatElement el = (FloatElement) iel.next();
			Tag parent = null;
			NameJavaScriptGroup njsg = el.getNameHyperlinkGroup();
			// Only elements with at least one hyperlink get a span wrapper; its onclick calls
			// FR.doHyperlink with the JSON from writeJSLinkContent, falling back to "{}" (with the
			// error logged) if serialization fails.
			if (njsg != null && njsg.size() > 0) {
				parent = new Tag("span");
				String tmp = "{}";
				try {
					tmp = BaseUtils.writeJSLinkContent(njsg, rep);
				} catch (JSONException e1) {
					FRContext.getLogger().error(e1.getMessage(), e1);
				}
				parent.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,").append(tmp).append(")").toString());
				parent.css("cursor","pointer");
			}

			int x = el.getLeftDistance().toPixI(rep.getResolution());
			int y = el.getTopDistance().toPixI(rep.getResolution());
			// Width and height get one extra pixel. For example, x=10 and a width of 50 give w=51,
			// which pushes maxWidth to at least 61. xOffset is not part of the extent.
			int w = el.getWidth().toPixI(rep.getResolution()) + 1;
			int h = el.getHeight().toPixI(rep.getResolution()) + 1;
			maxWidth = Math.max(maxWidth, x + w);
			maxHeight = Math.max(maxHeight, y + h);
			Tag elingDom = new Tag("div");
			// With a span, the div nests inside it and the span is what goes into sheetDom;
			// without one the div itself is attached.
			if (parent != null) {
				parent.sub(elingDom);
			} else {
				parent = elingDom;
			}
			sheetDom.sub(parent);

			elingDom.css("overflow", "hidden");
			elingDom.css("position", "absolute");
			// The offsets shift only the CSS position; the extent returned to the caller is
			// measured without them.
			elingDom.css("left", new StringBuffer().append(xOffset + x).append("px").toString());
			elingDom.css("top", new StringBuffer().append(yOffset + y).append("px").toString());
			elingDom.css("width", new StringBuffer().append(w).append("px").toString());
			elingDom.css("height", new StringBuffer().append(h).append("px").toString());
			elingDom
					.sub(el.toTag(rep));
		}
		return new int[] { maxWidth, maxHeight };
	}
	
	/**
	 * Passes false, so already executed formulas are skipped and the returned list is always
	 * empty.
	 */
	public static List recalculate(AnalyCellElementExecuteAdapter executeAdapter, Report sheet, Calculator calculator, Map params, Iterator iel){
		return recalculate(executeAdapter, sheet, calculator, params, iel, false);
	}

	public static List recalculate(AnalyCellElementExecuteAdapter executeAdapter, Report sheet, Calculator calculator, Map params, Iterator iel, boolean calculateResultFormula ) {
		ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(params);
		// The parameter namespace goes on first and the simple-cell namespace on top of it; both
		// are removed again after the loop.
		calculator.pushNameSpace(nameSpace);
		// Each call replaces these calculator attributes with new empty lists, so nothing
		// collected by an earlier run carries over.
		calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
		calculator.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList());		
		calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
		List cellExpandedList = new ArrayList();
		while (iel.hasNext()) {
			ResultCellElement crd = (ResultCellElement) iel.next();	
			// ValueCells flagged as deleted are skipped entirely; cells whose value is not a
			// ResultFormula are passed over without work.
			if(crd instanceof ValueCell){
				if(((ValueCell) crd).isDel()){
					continue;
				}
			}
			Object value = crd.getValue();
			if (value instanceof ResultFormula){
				ResultFormula rfm = (ResultFormula)value;
				// In this mode every formula is re-run even if executed before. The simple-cell
				// namespace is lifted only while exStatement evaluates the formula text at the
				// cell's column and row, then restored, and the cell is collected for the return
				// value.
				if (calculateResultFormula){
					calculator.removeNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
					String oldTransferFm = calculator.exStatement(ColumnRow.valueOf(crd.getColumn(), crd.getRow()), rfm.getContent());
					calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
					rfm.setTransferContent(oldTransferFm);
					cellExpandedList.add(crd);	
				} else if(rfm.isExecuted()){
					continue;
				}
				// setExecuted afterwards lets a later call with calculateResultFormula false skip
				// this formula.
				executeAdapter.executeCellElementResultFormula(calculator, rfm,sheet, sheet.getBook(), crd);
				rfm.setExecuted();
			}
		}
		calculator.removeNameSpace(nameSpace);
		calculator.removeNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
		ScriptUtils.resetResultFormulaState(calculator);	
		return cellExpandedList;
	}
}
