/*
 * Splits a result report into printable pages according to the paper size. The constructor takes
 * the report's column widths and row heights; collectBreaks gathers the manual page breaks and the
 * no-break positions from cell attributes, and dealWithPageInforByPaperSize finds how many rows
 * and columns the report covers, floating elements included, before handing the counts to the
 * subclass. generatePages then pairs every row band with every column band from the subclass's FT
 * lists, building one ReportPage per pair and numbering them in the report's page order.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.page.PaperSettingProvider;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.page.ClippedECPage;
import com.fr.page.PG;
import com.fr.page.ReportPage;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

/**
 * 按纸张大小把报表分成若干页
 */
public abstract class PageGenerator extends PG {

    protected ResultECReport showReport;

    //记录当前报表的各列宽的信息
    protected DynamicUnitList columnWidthList;
    //记录当前报表的各行高的信息
    protected DynamicUnitList rowHeightList;


    public PageGenerator(ResultECReport showReport,
                         PaperSettingProvider paperSettings) {
        super(showReport, paperSettings);
        this.showReport = showReport;
        //对应的设置列宽和行高的list
        this.columnWidthList = ReportHelper.getColumnWidthList(showReport);
        this.rowHeightList = ReportHelper.getRowHeightList(showReport);
    }

    /**
     * collect breaks
     *
     * @param columnBreaks      列方向的分页位置
     * @param rowBreaks         行方向的分页位置
     * @param horPageUnbreakInf 报表不能在水平方向分页的序号
     * @param verPageUnbreakInf 报表不能在垂直方向分页的序号
     */
    protected void collectBreaks(IntList columnBreaks, IntList rowBreaks,
                                 IntList horPageUnbreakInf, IntList verPageUnbreakInf) {

        //在这里把报表上单元格设置的分页线全部收集起来
        //列的分页位置记录在columnBreaks，行的分页位置记录在rowBreaks

        //记录单元格不能分页的信息，以免以后分页的时候可能会将一个单元格分成两半
        Iterator it = showReport.cellIterator();
        while (it.hasNext()) {
            CellElement cellElement = (CellElement) it.next();
            CellPageAttr pageAttr = cellElement.getCellPageAttr();
            // A cell with no page attribute, or one equal to the default, adds nothing.
            if (pageAttr == null || pageAttr.equals(CellPageAttr.DEFAULT_CELLPAGEATTR)) {
                continue;
            }
            // For an unbreakable cell only its inner boundaries are recorded: a cell at row 3 with
            // rowSpan 3 covers rows 3 to 5 and adds 4 and 5, and a span of 1 adds nothing. Its
            // break flags are then ignored.
            if (!pageAttr.isCanBreakOnPaginate()) {
                //记录分页的时候不能截断的单元格信息
                int startRow = cellElement.getRow() + 1, endRow = cellElement.getRow() + cellElement.getRowSpan();
                for (; startRow < endRow; startRow++) {
                    verPageUnbreakInf.add(startRow);
                }

                int startCol = cellElement.getColumn() + 1, endCol = cellElement.getColumn() + cellElement.getColumnSpan();
                for (; startCol < endCol; startCol++) {
                    horPageUnbreakInf.add(startCol);
                }
                continue;
            }

            int index = -1;
            // A break after a cell falls at column + span, e.g. column 2 with span 2 gives 4; the
            // lists are not de-duplicated, so cells sharing an edge add the same index twice.
            if (pageAttr.isPageAfterColumn() && (index = cellElement.getColumn() + cellElement.getColumnSpan()) > 0) {
                columnBreaks.add(index);
            }
            // A break before column 0 is dropped because the index must be positive.
            if (pageAttr.isPageBeforeColumn() && (index = cellElement.getColumn()) > 0) {
                columnBreaks.add(index);
            }
            // Same rules as for columns: after-row uses row + rowSpan, before-row uses the row
            // itself.
            if (pageAttr.isPageAfterRow() && (index = cellElement.getRow() + cellElement.getRowSpan()) > 0) {
                rowBreaks.add(index);
            }
            if (pageAttr.isPageBeforeRow() && (index = cellElement.getRow()) > 0) {
                rowBreaks.add(index);
            }

        }
    }


    /**
     * deal with page information by paper size
     *
     * @param paperWidth  the width of paper
     * @param paperHeight the height of paper
     */
    protected void dealWithPageInforByPaperSize(UNIT paperWidth, UNIT paperHeight) {
        //报表需要的行列数应该是包括了单元元素和浮动元素的
        int colCount = 0, rowCount = 0;

        Iterator it = showReport.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            Object[] coordinate = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport, fe);
            // coordinate[0] holds the zero-based last column and row the float reaches, so +1
            // turns it into a count: a float ending at column 7 needs 8 columns.
            colCount = Math.max(colCount, ((Point) coordinate[0]).x + 1);
            rowCount = Math.max(rowCount, ((Point) coordinate[0]).y + 1);
        }

        //这里再加入表格的列和行
        colCount = Math.max(colCount, showReport.getColumnCount());
        rowCount = Math.max(rowCount, showReport.getRowCount());

        calcPageCount(rowCount, colCount, paperWidth, paperHeight);

    }

    /**
     * 计算总共有多少页
     *
     * @param rowCount    行数
     * @param columnCount 列数
     * @param paperWidth  纸的宽度
     * @param paperHeight 纸的高度
     */
    protected abstract void calcPageCount(int rowCount, int columnCount,
                                          UNIT paperWidth, UNIT paperHeight);


    /**
     * 生成报表页面
     */
    protected void generatePages() {

        //获得分页信息FT
        List columnFTs = get_page_column_ft_LL();
        List rowFTs = get_page_row_ft_LL();

        int index = 0;
        // For 2 row bands and 2 column bands, top-to-bottom numbers (row 0, col 0)=0, (row 1, col
        // 0)=1, (row 0, col 1)=2, (row 1, col 1)=3; the default order runs across first, giving
        // (row 0, col 1)=1 and (row 1, col 0)=2.
        switch (reportSettings.getPageOrder()) {
            case ReportSettings.PAGE_ORDER_TOP_TO_BOTTOM: {
                for (int columnIndex = 0, columnMax = columnFTs.size(); columnIndex < columnMax; columnIndex++) {
                    for (int rowIndex = 0, rowMax = rowFTs.size(); rowIndex < rowMax; rowIndex++) {
                        dealWithReportPage((List) rowFTs.get(rowIndex), (List) columnFTs.get(columnIndex), index,
                                columnIndex, rowIndex);
                        index++;
                    }
                }
                break;
            }
            default: {
                for (int rowIndex = 0, rowMax = rowFTs.size(); rowIndex < rowMax; rowIndex++) {
                    for (int columnIndex = 0, columnMax = columnFTs.size(); columnIndex < columnMax; columnIndex++) {
                        dealWithReportPage((List) rowFTs.get(rowIndex), (List) columnFTs.get(columnIndex), index,
                                columnIndex, rowIndex);
                        index++;
                    }
                }
            }

        }

        FRContext.getLogger().info(Inter.getLocText("INFO-Page_is_Generated"));
    }

    /**
     * 拿到分页的列的FT信息
     *
     * @return FT的List.
     */
    protected abstract List get_page_column_ft_LL();

    /**
     * 拿到分页的行信息
     *
     * @return FT的List
     */
    protected abstract List get_page_row_ft_LL();


    /**
     * Each page gets its own clone of the report settings with the current paper setting, so the
     * shared settings are not changed. If cloning fails, the error is logged and no page is added
     * for this index, though the caller still counts it.
     */
    private void dealWithReportPage(List rowFTList, List columnFTList,
                                    int index, int columnIndex, int rowIndex) {
        try {
            ReportSettings cloneRS = (ReportSettings) reportSettings.clone();
            cloneRS.setPaperSetting(paperSetting);
            ReportPage rp = new ReportPage(showReport, 1, columnIndex,
                    rowIndex, cloneRS);
            // The row band's and column band's FT lists become the arrays that decide which part
            // of the report this clipped page shows.
            ClippedECPage cp = new ClippedECPage(showReport, showReport, 1,
                    paperSetting, (FT[]) rowFTList.toArray(new FT[rowFTList.size()]),
                    (FT[]) columnFTList.toArray(new FT[columnFTList.size()]),
                    columnIndex, rowIndex);

            rp.addClippedPage(cp);

            //添加页面
            addReportPage2List(rp, index);
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

}
