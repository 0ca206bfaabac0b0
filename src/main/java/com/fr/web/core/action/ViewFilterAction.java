/*
 * Handles "view_dofilter", which applies or clears the filter of one expand box on an analysis
 * sheet. The request's box is matched to its FilterCell array stored in the session under
 * filterInfoKey. With "islist" set, "info" is a JSON array of selected filter indices; otherwise
 * it is a JSON object whose optional "compare" condition filters values. Row or column filter
 * marks on the sheet are shared counters: each mode first takes away this box's previous
 * contribution, then adds the new one, so several boxes can hide the same row or column
 * independently. The sheet is then recalculated and the affected indices are returned as "sidxs".
 */
package com.fr.web.core.action;

import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.FilterInfo;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.expand.ExpandBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewFilterAction extends AnalysisBoxHelper implements ActionCMD {

    public String getCMD() {
        return "view_dofilter";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception {

    	ReportSessionIDInfor reportInformation = (ReportSessionIDInfor) (ReportSessionRegistry.getSessionInfor(sessionID));
        if (reportInformation == null) {
        	// An expired or unknown session gets the error handler's page instead of the JSON
        	// reply.
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \""+sessionID+"\" time out.");
        	return;
        }
        ExpandBox beb = this.getSelectedBEB(req, reportInformation);
        AnalysisRWorkSheet report = (AnalysisRWorkSheet) reportInformation
                .getReport2Show(Integer.parseInt(req.getParameter("reportIndex")));
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (beb == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            Map cellCtrl = (Map) reportInformation.getAttribute(filterInfoKey);
            if (cellCtrl == null) {
                jo.put("error", "Wrong Submit Info!");
                
            } else {
                FilterCell[] filters = (FilterCell[]) cellCtrl.get(beb);
                ColumnRow bebKey = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
                
				if (filters == null) {
                    jo.put("error", "Wrong Submit Info!");
                }  else {
                	// Boolean.valueOf is true only for "true", ignoring case. A missing parameter
                	// selects compare mode.
                	boolean bFrom = Boolean.valueOf(req.getParameter("islist"));
                	
                	String info = WebUtils.getHTTPRequestParameter(req, "info");
                	if (bFrom) {								
                		//恢复筛选结果,src去除beb标记数
                		boolean alongRow = beb.getSortType() == 0;
                		int[] src = alongRow ? report.getRowFilterMarks() : report.getColumnFilterMarks();
                		if (src != null) {
                			int n = alongRow ? report.getRowCount() : report.getColumnCount();
                			int[] temp = new int[n];
                			// Undoes every currently applied (dirty) filter of this box. temp gets
                			// 1 for each row or column those filters covered, and that coverage is
                			// subtracted from the shared counts. For example, a row hidden by this
                			// box and one other goes from 2 to 1 and stays hidden.
                			this.doFilterOperator(filters, beb, temp, alongRow, false);
	                		for (int i = 0; i < temp.length; i++) {
	                			if (temp[i] == 1) {
	                				src[i]--;
	                			}
	                		}
                		}
                		//应用新的筛选结果, 目标dest更新原筛选标记
                		int[] dest = new int[alongRow ? report.getRowCount() : report.getColumnCount()];
                		JSONArray selectJa = null;

                		// Blank info leaves dest all zero, so the box ends with nothing filtered.
                		if (StringUtils.isNotBlank(info)) {
                			selectJa = new JSONArray(info);
                			// Each selected value is an index into filters. An index outside the
                			// array throws.
                			int[] selected = new int[selectJa.length()];
                			for (int i = 0; i < selectJa.length(); i++) {
                				selected[i] = selectJa.getInt(i);
                			}
	                    	this.doSelectedFilter(filters, beb, dest, selected, alongRow, false);
                		} 

                		// When the axis has no marks yet, dest itself becomes the sheet's shared
                		// array. This is valid because every other box contributes zero.
                		if (src == null) {
                			src = dest;
                			if (alongRow) {
                				report.setRowFilterMarks(src);
                			} else {
                				report.setColumnFilterMarks(src);
                			}
                		} else {
		                	for (int i = 0; i < dest.length; i++) {
		                		if (dest[i] == 1) {
		                			src[i]++;
		                		}
		                	}
                		}
                		//clear filterInfo
                		FilterInfo fi = report.getFilterInfo(bebKey);
                		if (fi != null) {
                			// List mode clears any compare condition stored for this box, so the
                			// two modes never apply together.
                			fi.setCompare(null);
                		}
                		
                		jo.put("success", true);
                	} else {
                		//塞FilterInfo
                		Compare c = null;
                		// A missing "compare" key, or blank info, leaves c null, which clears the
                		// condition and the filter.
                		if (StringUtils.isNotBlank(info)) {
                			JSONObject selectJo = new JSONObject(info);
                			Object objCompare = selectJo.opt("compare");
                			if (objCompare != null) {
                				c = new Compare();
                				c.parseJSON(selectJo.getJSONObject("compare"));
                			}
                		}
                		
                		FilterInfo fi = report.getFilterInfo(bebKey);
            			if (fi == null) {
            				fi = new FilterInfo();
            				report.addFilterInfo(bebKey, fi);
            			}
            			fi.setCompare(c);
                		
						//恢复筛选结果,src去除beb标记数
						boolean alongRow = beb.getSortType() == 0;
						int[] src = alongRow ? report.getRowFilterMarks() : report.getColumnFilterMarks();
						if (src != null) {
							int n = alongRow ? report.getRowCount() : report.getColumnCount();
							int[] temp = new int[n];
							//doFilterOperator已经重置dirty,src减去的是已经应用了filter的数据
							this.doFilterOperator(filters, beb, temp, alongRow, true);
							for (int i = 0; i < temp.length; i++) {
								if (temp[i] == 1) {
									src[i]--;
								}
							}
						}
						//重新计算fl_state并重算引用,只有非空,才重算(切换到空,在上一句已经恢复默认值)
						if (c != null && filters.length > 0 && filters[0].getValue() instanceof PlaceholderValue) {
							recalculateSpecialCells(beb, report, reportInformation.getParameterMap4Execute());
						}
												
						//这里dest应用compare的筛选结果,并累加共享筛选标记
						int[] dest = new int[alongRow ? report.getRowCount() : report.getColumnCount()];
						applyCompareFilter(filters, beb, dest, c, alongRow);
	            		if (src == null) {
	            			src = dest;
	                    	if (alongRow) {
	                    		report.setRowFilterMarks(src);
	                    	} else {
	                    		report.setColumnFilterMarks(src);
	                    	}
	            		} else {
	            			// With no condition, applyCompareFilter left dest empty, so there is
	            			// nothing to add.
	            			if (c != null) {
	                        	for (int i = 0; i < dest.length; i++) {
		                    		if (dest[i] == 1) {
		                    			src[i]++;
		                    		}
		                    	}
	            			}
	            		}
	                    jo.put("success", true);
                	}
                	//deal bebrelations col
                	IntList sidxs = report.recalculate4Filter(reportInformation.getParameterMap4Execute(), report);
                	
                	JSONArray sidxsJa = new JSONArray();
            		for (int i = 0; i < sidxs.size(); i++) {
            			sidxsJa.put(sidxs.get(i));
            		}
            		jo.put("sidxs", sidxsJa);
                }
            }
        }
        
        jo.write(writer);
        writer.flush();
        writer.close();
    }

	private void recalculateSpecialCells(ExpandBox beb,
			AnalysisRWorkSheet report, Map parameterMap) {
		report.recalculateSpecialCells(parameterMap, new FilterRecalcCallback(beb));
	}

	/**
	 * Marks, in filts, every row or column covered by a filter value that fails the condition, and
	 * flags those filters dirty so the next request can undo them. NullValue is compared as null
	 * and placeholders by their wrapped value. For example, with a condition ">10", a value of 5
	 * fails, so all its cells and their child box cells are marked.
	 */
	private void applyCompareFilter(FilterCell[] filters, ExpandBox beb, int[] filts, Compare c, boolean alongRow) {
		if (c == null) {
			return;
		}
		for (int i = 0; i < filters.length; i++) {
            Object value = filters[i].getValue();
            if (value == NullValue.INSTANCE) {
                value = null;
            }
            if (value instanceof PlaceholderValue) {
            	value = ((PlaceholderValue)value).getValue();
            }
			if (!c.eval(value)) {
				AnalyCellElement[] filterCells = filters[i].getElements();
				for (int j = 0; j < filterCells.length; j++) {
					AnalyCellElement ce = filterCells[j];
					// (-1,-1) means an empty range. markFilterState widens it to the span of the
					// cell and its descendants, and the loop marks the half-open range from..to.
					FT rect = new FT(-1, -1);
					markFilterState(ce, rect, beb, alongRow, true, false);
					for (int k = rect.from; k < rect.to; k++) {
						filts[k] = 1;		//属于筛选区域的行(或列)
					}//k end
				}//j end
				filters[i].setDirty(true);
			}
		}//i end
	}
	
	/**
	 * Raises or lowers a cell's filter count and flags whether this box filters it, then recurses
	 * through child box cells. Along the way it widens rect over each cell's row span, or column
	 * span when filtering along columns. For example, a cell at row 3 with rowSpan 2 gives [3,5),
	 * and a child at row 5 with span 1 widens it to [3,6).
	 */
	private void markFilterState(AnalyCellElement ce, FT rect, ExpandBox beb, boolean alongRow, boolean filtering, boolean clear) {
		int fl_state = ce.getFlState();
		if (filtering) {
			ce.setFlState(fl_state + 1);
			if (ce.getBoxElement().getBEB() == beb) {	
				ce.setSelfFilter(true);
			}
		} else {
			// The count is never lowered below zero, so undoing a filter that was never applied
			// leaves it at 0.
			if (fl_state != 0) {
				ce.setFlState(fl_state - 1);
			}
			if (ce.getBoxElement().getBEB() == beb) {
				ce.setSelfFilter(false);
			}
			if (clear && ce.getValue() instanceof Formula) {
				((Formula)ce.getValue()).setResult(null);
			}
		}
		if (!alongRow) {
			if (rect.from == -1 || rect.from > ce.getColumn()) {
				rect.from = ce.getColumn();
			}
			if (rect.to == -1 || rect.to < ce.getColumn() + ce.getColumnSpan()) {
				rect.to = ce.getColumn() + ce.getColumnSpan();
			}
		} else {
			if (rect.from == -1 || rect.from > ce.getRow()) {
				rect.from = ce.getRow();
			}
			if (rect.to == -1 || rect.to < ce.getRow() + ce.getRowSpan()) {
				rect.to = ce.getRow() + ce.getRowSpan();
			}
		}
		for (int i = 0; i < ce.getSonBoxCESize(); i++) {
			markFilterState(ce.getSonBoxCE(i), rect, beb, alongRow, filtering, clear);
		}
	}


	// 撤销已筛选单元格的筛选标记并重置dirty
    private void doFilterOperator(FilterCell[] filters, ExpandBox beb, int[] filts, boolean alongRow, boolean clear) {
    	for (int i = 0; i < filters.length; i++) {
    		// Only dirty filters are undone, meaning those applied by an earlier request. Each is
    		// reset so it is not undone twice.
    		if (filters[i].isDirty()) {
    			markFilterStates(filters[i].getElements(), beb, filts, alongRow, false, clear);
    			filters[i].setDirty(false);
    		}
		}//i end
	}
    
    // 对选中的筛选值应用筛选标记
    private void doSelectedFilter(FilterCell[] filters, ExpandBox beb, int[] filts, int[] selecteds, boolean alongRow, boolean clear) {
    	for (int i = 0; i < selecteds.length; i++) {
    		AnalyCellElement[] filterCells = filters[selecteds[i]].getElements();
    		markFilterStates(filterCells, beb, filts, alongRow, true, clear);
    		// Marked dirty so that the next request's doFilterOperator call removes exactly these
    		// selections.
    		filters[selecteds[i]].setDirty(true);
    	}//i end filter phrase end
    }
    
    private void markFilterStates(AnalyCellElement[] ces, ExpandBox beb, int[] filts, boolean alongRow, boolean filtering, boolean clear) {
    	for (int i = 0; i < ces.length; i++) {
    		AnalyCellElement ce = ces[i];
    		FT rect = new FT(-1, -1);
			markFilterState(ce, rect, beb, alongRow, filtering, clear);
			// Every row or column touched by any of the given cells is marked 1. Overlaps are not
			// counted twice within one call.
			for (int j = rect.from; j < rect.to; j++) {
				filts[j] = 1;		//属于筛选区域的行(或列)
			}//j end
		}
    }
}
