/*
 * Handles the "view_sort" command for an analysis sheet held in a report session. It reads the
 * clicked cell, sort kind and direction from the request, builds an AnalysisSort, reorders the
 * cells in that cell's expansion block, and writes "success" or "failure". sortSheet groups result
 * boxes by their lead context through createResultBoxMap and collectBoxes from AnalysisBoxHelper,
 * and then sorts each group. It then moves every cell by the offset its new position gives, and
 * carries row heights or column widths, mapping entries and filter marks along to the new indexes.
 */
package com.fr.web.core.action;

import com.fr.cache.list.IntList;
import org.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.core.AnalysisSort;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.expand.BoxElement;
import com.fr.report.core.box.BoxExpandBlock;
import com.fr.report.core.box.NeighbourElement;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 对数据进行排序的Action.
 */
public class SortReportAction extends AnalysisBoxHelper implements ActionCMD {
    public SortReportAction() {
    }

    public String getCMD() {
        return "view_sort";
    }

    public void actionCMD(HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse, String sessionID) throws Exception {

        // A missing session entry is reported through the error handler as a timeout, and nothing
        // else is written.
        ReportSessionIDInfor impl = (ReportSessionIDInfor) ReportSessionRegistry.getInfor(sessionID);
        if (impl == null) {
            ErrorHandlerHelper.getErrorHandler().error(httpServletRequest, httpServletResponse, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(httpServletResponse);

        // Exceptions from applySortAction, such as a NumberFormatException for a missing or
        // non-numeric parameter, propagate out of actionCMD instead of producing "failure".
        writer.write(applySortAction(httpServletRequest, impl) ? "success" : "failure"); // 写回客户端时是成功还是失败

        writer.flush();
        writer.close();
    }

    /**
     * 根据请求参数对单元格所在区域排序
     *
     * @param request 请求
     * @param impl    session信息
     * @return 是否成功设置排序
     * @throws Exception 异常
     */
    private boolean applySortAction(HttpServletRequest request, ReportSessionIDInfor impl) throws Exception {
        // st, dir, col, row and reportIndex are all required integers; col and row are the x and y
        // of the clicked cell.
        int sortType = Integer.parseInt(request.getParameter("st"));
        int sort = Integer.parseInt(request.getParameter("dir"));
        int x = Integer.parseInt(request.getParameter("col"));
        int y = Integer.parseInt(request.getParameter("row"));
        int reportIndex = Integer.parseInt(request.getParameter("reportIndex"));

        String reg = WebUtils.getHTTPRequestParameter(request, "reg");
        // The cast requires the sheet at reportIndex to be an analysis sheet.
        AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) impl.getReport2Show(reportIndex);
        AnalyCellElement analyCellElement = sheet.getAnalyCellElement(x, y);

        BoxExpandBlock box = analyCellElement.getBoxElement().getBEB();

        JSONObject json = new JSONObject();
        json.put("reportIndex", reportIndex);
        // A non-null reg selects a type-1 sort using that value, otherwise a type-0 sort using the
        // numeric sortType; dir is set in both cases.
        if (reg != null) {
            json.put("reg", reg);
            json.put("type", 1);
        } else {
            json.put("type", 0);
            json.put("sortType", sortType);
        }
        json.put("dir", sort);
        AnalysisSort analysisSort = AnalysisSort.parse(json);

        //满足条件的才可以进行排序
        int analysisType = box.getAnalysisType();
        // Blocks with an analysis type of zero or below are not sortable and give failure.
        if (analysisType <= 0) {
            return false;
        }
        //块的排序类型和方向决定按行还是按列排序
        if (box.getSortType() == 0 || (box.getSortType() == 2 && sort == 0)) {
            return sortSheet(sheet, analyCellElement, analysisSort, true);
        } else if (box.getSortType() == 1 || (box.getSortType() == 2 && sort == 1)) {
            return sortSheet(sheet, analyCellElement, analysisSort, false);
        }
        return true;
    }

    /**
     * 对sheet表内部各个单元格的分析数据进行排序，并同步行高列宽
     *
     * @param sheet sheet表
     * @param analyCellElement                当前位置的单元格
     * @param analysisSort                    排序对象
     * @param needContext                     true 按行排序(左领头)，false 按列排序(上领头)
     * @return 是否成功设置排序
     */
    private boolean sortSheet(AnalysisRWorkSheet sheet, AnalyCellElement analyCellElement, AnalysisSort analysisSort, boolean needContext) {
        BoxExpandBlock box = analyCellElement.getBoxElement().getBEB();
        // Row sorting needs the left lead block and column sorting the upper one; without it there
        // is no context to group by, so the sort fails.
        BoxExpandBlock leadBlock = needContext ? box.getLeftLeadBEB() : box.getUpLeadBEB();

        if (leadBlock == null) {
            return false;
        }
        //领头兄弟表格，上下文标准
        NeighbourElement leadNe = needContext ? leadBlock.getSonBoxElement()[0].getLeftNE() : leadBlock.getSonBoxElement()[0].getUpNE();
        //前向兄弟单元格
        NeighbourElement prevNe = needContext ? analyCellElement.getUpNE() : analyCellElement.getLeftNE();
        Map resultBoxMap;
        //没有兄弟表格只有领头单元格
        if (leadNe == null) {
            // With no lead neighbour, all collected boxes go into one ListHolder under a fresh
            // Object key, forming a single group that is sorted as a whole.
            resultBoxMap = new HashMap(1);
            ListHolder lh = new ListHolder();
            resultBoxMap.put(new Object(), lh);//只有一个分组，用新对象作为key
            IntList resultBoxPath = findLeadBoxPath(box, leadBlock);
            BoxElement[] sonBoxElements = box.getSonBoxElement();
            for (int i = 0; i < sonBoxElements.length; i++) {
                BoxElement sonBoxElement = sonBoxElements[i];
                if (sonBoxElement != null) {
                    collectBoxes(sonBoxElement.getResultBoxIterator(), needContext, resultBoxMap, prevNe, resultBoxPath, lh);
                }
            }
        } else {
            IntList resultBoxPath = findLeadBoxPath(box, leadBlock);
            // Otherwise the groups come from the lead neighbour's block, which must be an
            // AnalyCellElement, and collectBoxes is passed a null holder instead of a single one.
            resultBoxMap = createResultBoxMap(((AnalyCellElement) leadNe).getBoxElement().getBEB());
            BoxElement[] sonBoxElements = box.getSonBoxElement();
            for (int i = 0; i < sonBoxElements.length; i++) {
                BoxElement sonBoxElement = sonBoxElements[i];
                if (sonBoxElement != null) {
                    collectBoxes(sonBoxElement.getResultBoxIterator(), needContext, resultBoxMap, prevNe, resultBoxPath, null);
                }
            }
        }
        // Each group's item list is sorted on its own, before any cell is moved.
        Iterator it = resultBoxMap.keySet().iterator();
        List holders = new ArrayList(resultBoxMap.size());
        while (it.hasNext()) {
            ListHolder holder = (ListHolder) resultBoxMap.get(it.next());
            analysisSort.sort(holder.getItems());
            holders.add(holder);
        }
        // The working arrays span the sheet's whole row or column count and are indexed by the new
        // position.
        int rowOrColumnSize = needContext ? sheet.getRowCount() : sheet.getColumnCount();
        UNIT[] szByOldIdx = new UNIT[rowOrColumnSize];
        // Mapping and filter values are stored plus one, so 0 means no entry for that index and
        // the write-back loop leaves such indexes untouched.
        int[] mappingByOldIdx = new int[rowOrColumnSize];
        int[] mappingArray = needContext ? sheet.getRowMappingArray() : sheet.getColumnMappingArray();
        int[] filterMarks = needContext ? sheet.getRowFilterMarks() : sheet.getColumnFilterMarks();
        int[] fm2 = filterMarks != null ? new int[rowOrColumnSize] : null;
        for (int i = 0; i < holders.size(); i++) {
            ListHolder holder = (ListHolder) holders.get(i);
            List gcs = holder.getItems();
            // getLimit gives the group's first index, and each item is placed at offset. An item
            // spanning rows 7 to 9 (from 7, to 10) placed at offset 4 gets delta -3, its cells
            // move to rows 4 to 6, and offset becomes 7.
            int offset = holder.getLimit();
            for (int j = 0; j < gcs.size(); j++) {
                AnalyCellInfo analyCellInfo = (AnalyCellInfo) gcs.get(j);
                int delta = offset - (needContext ? analyCellInfo.getPrimaryFt().from : analyCellInfo.getSecondaryFt().from);
                List cells = analyCellInfo.getList();
                for (int k = 0; k < cells.size(); k++) {
                    AnalyCellElement cell = (AnalyCellElement) cells.get(k);
                    // A cell is removed before its row or column changes and added back
                    // afterwards, so the sheet files it under its new position.
                    sheet.removeCellElement(cell);
                    if (needContext) {
                        cell.setRow(cell.getRow() + delta);
                    } else {
                        cell.setColumn(cell.getColumn() + delta);
                    }
                    sheet.addCellElement(cell, true);
                }
                FT ft = needContext ? analyCellInfo.getPrimaryFt() : analyCellInfo.getSecondaryFt();
                for (int r = ft.from; r < ft.to; r++) {
                    // Sizes, mapping and filter marks are read at the old index r and stored under
                    // r + delta; nothing is written back until every group is placed, so no read
                    // sees an already moved value.
                    szByOldIdx[r + delta] = needContext ? sheet.getRealRowHeight(r) : sheet.getRealColumnWidth(r);
                    mappingByOldIdx[r + delta] = mappingArray[r] + 1;
                    if (filterMarks != null) {
                        fm2[r + delta] = filterMarks[r] + 1;
                    }
                }
                offset += ft.to - ft.from;
            }
        }
        // Only indexes that received a moved item are written back; all others keep their height
        // or width, mapping and filter mark.
        for (int r = 0; r < szByOldIdx.length; r++) {
            if (szByOldIdx[r] != null) {
                if (needContext) {
                    sheet.setRowHeight(r, szByOldIdx[r]);
                } else {
                    sheet.setColumnWidth(r, szByOldIdx[r]);
                }
            }
            if (mappingByOldIdx[r] > 0) {
                mappingArray[r] = mappingByOldIdx[r] - 1;
            }
            if (fm2 != null && fm2[r] > 0) {
                filterMarks[r] = fm2[r] - 1;
            }
        }
        return true;
    }
}
