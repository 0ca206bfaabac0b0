/*
 * Groups the cells of an expanded analysis report under the result cells they belong to.
 * createResultBoxMap keys an empty ListHolder by every result cell of an expand box's son boxes.
 * findLeadBoxPath records the left/up parent steps that lead from a box to its lead box.
 * collectBoxes replays those steps from each detail cell to reach its lead cell, measures the rows
 * and columns covered by that cell and its son box cells, and appends an AnalyCellInfo to the
 * matching holder while lowering the holder's limit to the smallest start seen. getSelectedBEB
 * resolves the analysable box a request points at.
 */
package com.fr.web.core.action;

import com.fr.cache.list.IntList;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.expand.BoxElement;
import com.fr.report.core.expand.ExpandBox;
import com.fr.report.core.expand.NeighborCell;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AnalysisBoxHelper {
    protected final String filterInfoKey = "fr_analy_filterinfo";
    protected final String defSortKey = "fr_analy_defsort";
    protected final Object trueValue = new Boolean(true);

    //将格子整理到相应的List中
    protected void collectBoxes(Iterator detailCEIt, boolean isTop, Map resultCEAnalyCERef, NeighborCell parentNC, IntList leadPath,
          ListHolder ceList) {
        // Only detail cells whose up neighbour (for a top header) or left neighbour (otherwise) is
        // parentNC are taken; null entries are skipped.
        while(detailCEIt.hasNext()) {
            AnalyCellElement detailCE = (AnalyCellElement)detailCEIt.next();
            if(detailCE == null)
                continue;

            NeighborCell detailParentNC = isTop ? detailCE.getUpNE() : detailCE.getLeftNE();
            if(detailParentNC == parentNC) {
                AnalyCellElement leadCE = walkPath(detailCE, leadPath);
                // A supplied ceList receives every cell. Otherwise the holder is looked up by the
                // lead cell's left neighbour for a top header or its up neighbour otherwise, and a
                // cell whose neighbour is not a key of the map is dropped.
                ListHolder curList = ceList != null ? ceList
                    : (ListHolder)resultCEAnalyCERef.get(isTop ? leadCE.getLeftNE() : leadCE.getUpNE());
                if(curList != null) {
                    // -1 marks an unset bound, which expandBounds replaces on the first cell it
                    // visits.
                    FT colRange = new FT(-1,-1);
                    FT rowRange = new FT(-1,-1);
                    List dataCEList = new ArrayList(8);
                    expandBounds(leadCE, rowRange, colRange, dataCEList);
                    curList.getItems().add(new AnalyCellInfo(detailCE, dataCEList, rowRange, colRange));
                    // A top header uses the row range, other headers the column range. For
                    // example, a limit of 5 followed by a range starting at 3 leaves the limit at
                    // 3.
                    FT rectangle = isTop?rowRange:colRange;
                    if(rectangle.from < curList.getLimit())
                        curList.setLimit(rectangle.from);
                }
            }
        }
    }

    /**
     * Depth first, root before its son box cells, this widens both ranges to cover every visited
     * cell and appends each one to dataCEList. The end bounds are one past the last index: column
     * 2 with span 3 gives to = 5.
     */
    private void expandBounds(AnalyCellElement root, FT rowRange, FT colRange, List dataCEList) {
        if(colRange.from == -1 || colRange.from > root.getColumn())
            colRange.from = root.getColumn();
        if(colRange.to == -1 || colRange.to < (root.getColumn() + root.getColumnSpan()))
            colRange.to = root.getColumn() + root.getColumnSpan();
        if(rowRange.from == -1 || rowRange.from > root.getRow())
            rowRange.from = root.getRow();
        if(rowRange.to == -1 || rowRange.to < (root.getRow() + root.getRowSpan()))
            rowRange.to = root.getRow() + root.getRowSpan();
        dataCEList.add(root);
        for(int i = 0; i < root.getSonBoxCESize(); i++) {
            expandBounds(root.getSonBoxCE(i), rowRange, colRange, dataCEList);
        }
    }

    //从展开盒子的结果盒子获取Map
    protected Map createResultBoxMap(ExpandBox eb) {
         // Keys are the result cell objects themselves; collectBoxes later finds the same holders
         // by looking up neighbour cells.
         Map resultCEAnalyCERef = new HashMap();
         BoxElement[] sonBoxes = eb.getSonBoxElement();
         if(!ArrayUtils.isEmpty(sonBoxes)) {
            for(int i = 0; i < sonBoxes.length; i++) {
                BoxElement bcell = sonBoxes[i];
                if(bcell == null)
                    continue;
                Iterator ceIt = bcell.getResultBoxIterator();
                while(ceIt.hasNext()) {
                    AnalyCellElement ce = (AnalyCellElement)ceIt.next();
                    if(ce == null)
                        continue;
                    resultCEAnalyCERef.put(ce, new ListHolder());
                }
            }
        }
        return resultCEAnalyCERef;
    }

    //找到LeadExPandBox的路径
    protected IntList findLeadBoxPath(ExpandBox eb, ExpandBox leadEB) {
        IntList path = new IntList();
        if(searchLeadPath(eb, leadEB, path, 0)) {
            return path;
        }
        // Thrown when no chain of left and up parents from eb reaches leadEB.
        throw new RuntimeException("LEADBOX do not match the current one!");
    }

    /**
     * Writes 0 for a left-parent step or 1 for an up-parent step at index level, trying left
     * before up. Because add inserts at that index, entries from a failed branch shift right and
     * are trimmed once leadEB is found. For example, a failed left branch gives [0]; the up step
     * then gives [1,0], and a match at level 1 trims this to [1]. An empty path means eb is
     * already leadEB.
     */
    private boolean searchLeadPath(ExpandBox eb, ExpandBox leadEB, IntList path, int level) {
        if(eb != leadEB) {
            if(eb.getLeftParBEB() != null) {
                path.add(level, 0);
                if(searchLeadPath(eb.getLeftParBEB(), leadEB, path, level + 1))
                    return true;
            }
            if(eb.getUpParBEB() != null) {
                path.add(level, 1);
                if(searchLeadPath(eb.getUpParBEB(), leadEB, path, level + 1))
                    return true;
            }
            return false;
        } else {
            for(int i = path.size() - 1; i >= level; i--) {
                path.remove(i);
            }
            return true;
        }
    }

    //按照路径走
    protected AnalyCellElement walkPath(AnalyCellElement leadAnalyCE, IntList path) {
        // Replays a findLeadBoxPath result: 0 steps to the left neighbour, any other value to the
        // up neighbour. An empty path returns the input cell.
        for(int i = 0; i < path.size(); i++) {
            if(path.get(i) == 0)
                leadAnalyCE = (AnalyCellElement)leadAnalyCE.getLeftNE();
            else
                leadAnalyCE = (AnalyCellElement)leadAnalyCE.getUpNE();
        }
        return leadAnalyCE;
    }

    /**
     * Reads the col, row and reportIndex parameters; Integer.parseInt throws if any of them is
     * missing or not a number. The box is returned only if it has an ad hoc group column name or
     * an analysis type of 1 or 2; otherwise the result is null.
     */
    protected ExpandBox getSelectedBEB(HttpServletRequest req, ReportSessionIDInfor sessionInfo) {
        int col = Integer.parseInt(req.getParameter("col"));
        int row = Integer.parseInt(req.getParameter("row"));
        AnalysisRWorkSheet report = (AnalysisRWorkSheet)sessionInfo.getReport2Show(Integer.parseInt(req.getParameter("reportIndex")));
        ExpandBox beb = report.getBEB(col, row);
        if(beb.getColName4ADHOCGroup() != null)
            return beb;
        if(beb.getAnalysisType() > 0 && beb.getAnalysisType() <= 2)
        	return beb;
        return null;
    }
}
